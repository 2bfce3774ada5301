package com.galsario.remote.session.support;

import android.view.MotionEvent;
import android.view.View;

/**
 * Base for chained touch listeners, like KeyDelegate for keys. With no delegate it returns false.
 */
public class TouchDelegate implements View.OnTouchListener {
    private View.OnTouchListener delegate;

    public TouchDelegate(View.OnTouchListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return delegate != null && delegate.onTouch(view, event);
    }
}
