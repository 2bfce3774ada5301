package com.galsario.remote.xpad.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Holds one child turned a quarter turn anticlockwise, so a horizontal SeekBar works as a vertical
 * bar whose top is its start: the child is measured with width and height swapped, drawn rotated
 * and given touches mapped into its own frame.
 */
public class RotationView extends FrameLayout {

    public RotationView(Context context) {
        super(context);
    }

    public RotationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View child = getChildCount() > 0 ? getChildAt(0) : null;
        if (child == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        child.measure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(resolveSize(child.getMeasuredHeight(), widthMeasureSpec),
                resolveSize(child.getMeasuredWidth(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View child = getChildCount() > 0 ? getChildAt(0) : null;
        if (child != null) child.layout(0, 0, b - t, r - l);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.save();
        canvas.rotate(90);
        canvas.translate(0, -getWidth());
        super.dispatchDraw(canvas);
        canvas.restore();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        View child = getChildCount() > 0 ? getChildAt(0) : null;
        if (child == null) return super.dispatchTouchEvent(event);
        MotionEvent e = MotionEvent.obtain(event);
        e.setLocation(event.getY(), getWidth() - event.getX());
        boolean handled = child.dispatchTouchEvent(e);
        e.recycle();
        return handled;
    }
}
