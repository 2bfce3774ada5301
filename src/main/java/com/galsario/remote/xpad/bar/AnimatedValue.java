/*
 * Steps an integer toward a target at a signed rate per millisecond of animation time; animateTo
 * sets the goal and each later advance call moves the value until it arrives.
 */
package com.galsario.remote.xpad.bar;

import android.view.animation.AnimationUtils;

public class AnimatedValue {
    private long startTime;
    private int target;
    private float speed;
    boolean finished = true;
    private int value;

    public int getValue() {
        return value;
    }

    public boolean advance() {
        if ((finished) || (speed == 0.0F)) {
            return false;
        }
        long prevTime = startTime;
        startTime = AnimationUtils.currentAnimationTimeMillis();
        int elapsed = (int) (startTime - prevTime);
        int step = (int) (elapsed * speed);
        // Too little time for one unit: keep the old start so time accumulates, e.g. speed 0.1
        // over 4 ms gives step 0.
        if (step == 0) {
            startTime = prevTime;
        }
        value = (value + step);
        // Overshoot is clamped to the target.
        if (((speed > 0.0F) && (value >= target)) || ((speed < 0.0F) && (value <= target))) {
            value = target;
            finished = true;
        }
        return true;
    }

    public void animateTo(int t, float s) {
        target = t;
        if (s == 0.0F) {
            value = t;
            finished = true;
            return;
        }
        target = t;
        speed = s;
        if (value != t) {
            finished = false;
            startTime = AnimationUtils.currentAnimationTimeMillis();
        }
    }

    public boolean isFinished() {
        return finished;
    }
}
