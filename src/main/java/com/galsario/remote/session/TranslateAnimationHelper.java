/*
 * TranslateAnimation for a given target view that lasts 300 ms. When it ends, the animation is
 * cleared and the view is laid out again at the offset position. Only the view-based constructor
 * sets the target, the deltas and the end listener.
 */
package com.galsario.remote.session;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Translate animation that moves the target view to its end position when finished.
 */
public class TranslateAnimationHelper extends TranslateAnimation {
    private View target;

    private int deltaX;
    private int deltaY;


    public TranslateAnimationHelper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TranslateAnimationHelper(View target, float fromXDelta, float toXDelta, float fromYDelta, float toYDelta) {
        super(fromXDelta, toXDelta, fromYDelta, toYDelta);
        this.target = target;
        // The deltas are truncated to whole pixels. Example: from 0 to 120.7 moves the view by
        // 120.
        this.deltaX = (int) (toXDelta - fromXDelta);
        this.deltaY = (int) (toYDelta - fromYDelta);

        setAnimationListener(animationListener);
        setDuration(300L);
    }

    @Override
    public void start() {
        // start() runs the animation on the stored target rather than relying on a caller to
        // attach it.
        target.startAnimation(this);
    }

    private AnimationListener animationListener = new AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            int l, t, r, b;
            l = target.getLeft() + deltaX;
            t = target.getTop() + deltaY;
            r = l + target.getWidth();
            b = t + target.getHeight();

            // The animation is cleared before the view is moved, so its end translation is not
            // applied on top of the new position.
            target.clearAnimation();
            target.layout(l, t, r, b);
        }
    };
}
