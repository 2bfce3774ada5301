/*
 * Base class for chained key listeners: each key event is forwarded to an optional delegate, which
 * subclasses call when they do not consume the key.
 */
package com.galsario.remote.session.support;

import android.view.KeyEvent;
import android.view.View;

public class KeyDelegate implements View.OnKeyListener {
    private View.OnKeyListener delegate;

    public KeyDelegate() {

    }

    public KeyDelegate(View.OnKeyListener delegate) {
        setDelegate(delegate);
    }

    public void setDelegate(View.OnKeyListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        // With no delegate set, the key is reported as not consumed.
        return ( ( delegate != null ) ? delegate.onKey(view, keyCode, event) : false );
    }
}
