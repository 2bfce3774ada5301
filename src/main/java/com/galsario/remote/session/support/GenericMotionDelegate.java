/*
 * Base class for chained generic-motion listeners: each event is forwarded to an optional
 * delegate, and subclasses call it for events they do not consume.
 */
package com.galsario.remote.session.support;

import android.view.MotionEvent;
import android.view.View;

public class GenericMotionDelegate implements View.OnGenericMotionListener {
    private View.OnGenericMotionListener delegate;

    public GenericMotionDelegate() {

    }

    public GenericMotionDelegate(View.OnGenericMotionListener delegate) {
        setDelegate(delegate);
    }

    public void setDelegate(View.OnGenericMotionListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public boolean onGenericMotion(View view, MotionEvent motionEvent) {
        // With no delegate set, the event is reported as not consumed.
        return ((delegate != null) ? delegate.onGenericMotion(view, motionEvent) : false);
    }
}
