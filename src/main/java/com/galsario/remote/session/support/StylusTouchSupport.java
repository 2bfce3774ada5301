/*
 * Lets the shared MotionHandler take mouse button and drag events from touch input on API 14 and
 * later. Events it does not consume are forwarded to the touch delegate.
 */
package com.galsario.remote.session.support;

import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StylusTouchSupport extends TouchDelegate {
    private static final Logger log = LoggerFactory.getLogger("ST-View");

    public StylusTouchSupport(View.OnTouchListener delegate)
    {
        super(delegate);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        boolean ret = false;
        MotionHandler motionHandler = MotionHandler.getInstance();
        // Below API 14 every event goes straight to the delegate.
        if (Build.VERSION.SDK_INT >= 14) {
            ret = motionHandler.handleButtonEvent(motionEvent);
        }
        return ret || super.onTouch(view, motionEvent);
    }
}
