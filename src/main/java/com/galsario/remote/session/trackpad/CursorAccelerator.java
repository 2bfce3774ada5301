/*
 * Measures how fast a touch moves along each axis between move events and turns that into a
 * multiplier for cursor steps. onTouch resets the state on ACTION_DOWN and feeds each ACTION_MOVE
 * into updateTouchState, which records per-axis direction, speed and acceleration.
 * computeAcceleration then reads that shared state to scale a step value, so the listener must see
 * the gesture before computeAcceleration is asked about it. onTouch returns false so the same
 * events still reach other touch handlers.
 */
package com.galsario.remote.session.trackpad;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// Tracks per-axis touch speed and acceleration to scale cursor movement.
public class CursorAccelerator implements View.OnTouchListener {
    private static final Logger logger = LoggerFactory.getLogger("ST-View");

    private PointF lastPoint = new PointF();
    private long lastEventTime = 0;

    /**
     * Change in speed between the last two move events, in pixels per second divided by 1000;
     * negative while slowing down.
     */
    private float accelX = 0.0f;
    private float accelY = 0.0f;

    private float lastSpeedX = 0.0f;
    private float lastSpeedY = 0.0f;

    private MOVEDIRECTION moveDirectionX = MOVEDIRECTION.NOTMOVE;
    private MOVEDIRECTION moveDirectionY = MOVEDIRECTION.NOTMOVE;
    /**
     * True when the latest move's direction on that axis differs from the previous one, including
     * a switch to or from NOTMOVE.
     */
    private boolean directionChangedX = false;
    private boolean directionChangedY = false;

    private float threshold = 0.1f;

    private enum MOVEDIRECTION {
        FORWARD, BACKWARD, NOTMOVE
    }

    public CursorAccelerator(Context context) {

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastPoint.set(event.getX(), event.getY());
                lastEventTime = event.getEventTime();

                // A new gesture starts with no speed history, so the first move's acceleration is
                // its own speed divided by 1000.
                lastSpeedX = lastSpeedY = 0.0f;
                accelX = accelY = 0.0f;
                moveDirectionX = moveDirectionY = MOVEDIRECTION.NOTMOVE;
                break;

            case MotionEvent.ACTION_MOVE:
                updateTouchState(event.getEventTime(), event.getX(), event.getY());
                break;
        }
        return false;
    }

    /**
     * Clamps deceleration to zero so slowing down never shrinks a step below its unaccelerated
     * size.
     */
    private float getPositiveAccelX() {
        return (accelX > 0 ? accelX : 0.0f);
    }

    private float getPositiveAccelY() {
        return (accelY > 0 ? accelY : 0.0f);
    }

    /**
     * Returns originalVal × (1 + factor × positive acceleration) × scale; for example originalVal
     * 10, factor 0.5, accelX 2 and scale 1 give 10 × 2 × 1 = 20. Right after a direction change
     * with |scale| above 0.01, it ignores originalVal and returns 1 or -1 following the sign of
     * scale.
     */
    public float computeAcceleration(float originalVal, float factor, float scale, boolean xAxis) {

        boolean resetAccel;
        float accel;

        // a direction change with a noticeable scale resets to a unit step
        if (xAxis) {
            resetAccel = directionChangedX && ((scale>0.01)||(scale<-0.01));
            accel = getPositiveAccelX();
        } else {
            resetAccel = directionChangedY && ((scale>0.01)||(scale<-0.01));
            accel = getPositiveAccelY();
        }

        if (resetAccel) {
            if (scale > 0)
                accel = 1.0f;
            else
                accel = -1.0f;

            return accel;

        }



        return originalVal * (1.0f + factor*(accel)) * scale;
    }

    private void updateTouchState(long eventTime, float newX, float newY) {
        MOVEDIRECTION tmpMoveDirection;
        float deltaX = 0, deltaY = 0;
        float speedX, speedY;
        float elapsedSeconds;

        // Detect direction on X axis
        deltaX = newX - lastPoint.x;
        if (deltaX > threshold) tmpMoveDirection = MOVEDIRECTION.FORWARD;
        else if (deltaX < -threshold) tmpMoveDirection = MOVEDIRECTION.BACKWARD;
        else tmpMoveDirection = MOVEDIRECTION.NOTMOVE;

        directionChangedX = (tmpMoveDirection != moveDirectionX);
        moveDirectionX = tmpMoveDirection;

        // Speeds use the absolute distance, so acceleration reflects only the change in magnitude.
        deltaX = Math.abs(deltaX);

        // Detect direction on Y axis
        deltaY = newY - lastPoint.y;
        if (deltaY > threshold) tmpMoveDirection = MOVEDIRECTION.FORWARD;
        else if (deltaY < -threshold) tmpMoveDirection = MOVEDIRECTION.BACKWARD;
        else tmpMoveDirection = MOVEDIRECTION.NOTMOVE;

        directionChangedY = (tmpMoveDirection != moveDirectionY);
        moveDirectionY = tmpMoveDirection;

        deltaY = Math.abs(deltaY);

        elapsedSeconds = (float)(eventTime-lastEventTime)/1000.0f;
        if (elapsedSeconds == 0) {
            // treat simultaneous events as one millisecond apart
            elapsedSeconds = 1 / 1000.0f;
        }

        // For example 5 px in 10 ms gives 500 px/s; after a previous speed of 300 px/s, accel
        // becomes (500 - 300) / 1000 = 0.2.
        speedX = deltaX/elapsedSeconds;
        speedY = deltaY/elapsedSeconds;

        accelX = (speedX-lastSpeedX)/1000f;
        accelY = (speedY-lastSpeedY)/1000f;

        lastSpeedX = speedX;
        lastSpeedY = speedY;

        lastEventTime = eventTime;
        lastPoint.set(newX, newY);
    }
}
