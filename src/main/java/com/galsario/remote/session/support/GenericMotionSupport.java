/*
 * Sends generic motion events to the shared MotionHandler for mouse hover and scroll on API 12 and
 * later. The event reaches the delegate only when the handler did not consume it.
 */
package com.galsario.remote.session.support;

import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GenericMotionSupport extends GenericMotionDelegate {
    private static final Logger log = LoggerFactory.getLogger("ST-View");

    public GenericMotionSupport() {
    }

    public GenericMotionSupport(View.OnGenericMotionListener delegate) {
        super(delegate);
    }

    @Override
    public boolean onGenericMotion(View view, MotionEvent event) {
        boolean ret = false;
        // The process-wide instance is used so that hover and touch events diff against one shared
        // button state.
        MotionHandler motionHandler =  MotionHandler.getInstance();
        if (Build.VERSION.SDK_INT >= 12) {
            ret = motionHandler.handleHover(event);
        }
        return ret || super.onGenericMotion(view, event);
    }
}
