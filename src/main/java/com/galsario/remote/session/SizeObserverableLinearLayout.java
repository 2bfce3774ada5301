/*
 * LinearLayout that forwards each size change to one optional listener after the normal size
 * handling has run.
 */
package com.galsario.remote.session;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Detecting size-change events by adding an OnSizeChangeListener
 */
public class SizeObserverableLinearLayout extends LinearLayout {
    private OnSizeChangeListener sizeChangeListener;

    public interface OnSizeChangeListener {
        void onSizeChanged2(int w, int h, int oldw, int oldh);
    }

    public SizeObserverableLinearLayout(Context context) {
        this(context, null);
    }

    public SizeObserverableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSizeChangeListener(OnSizeChangeListener listener) {
        sizeChangeListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (sizeChangeListener != null) {
            // The listener receives the same new and old sizes that the framework passed in.
            sizeChangeListener.onSizeChanged2(w, h, oldw, oldh);
        }
    }
}
