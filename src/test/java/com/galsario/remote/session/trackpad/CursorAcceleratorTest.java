package com.galsario.remote.session.trackpad;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CursorAcceleratorTest {
    private final CursorAccelerator accelerator = new CursorAccelerator(RuntimeEnvironment.getApplication());

    private void at(int action, long time, float x, float y) {
        MotionEvent e = MotionEvent.obtain(0, time, action, x, y, 0);
        accelerator.onTouch(null, e);
        e.recycle();
    }

    @Test
    public void speedingUpScalesTheMoveAndSlowingDownDoesNot() {
        at(MotionEvent.ACTION_DOWN, 0, 0, 0);
        at(MotionEvent.ACTION_MOVE, 10, 4, 0);   // 400 px/s: first move is a direction change
        assertEquals(1f, accelerator.computeAcceleration(4, 2, 1, true), 0.0001f);
        at(MotionEvent.ACTION_MOVE, 20, 16, 0);  // 1200 px/s: acceleration 0.8
        assertEquals(12 * (1 + 2 * 0.8f), accelerator.computeAcceleration(12, 2, 1, true), 0.001f);
        at(MotionEvent.ACTION_MOVE, 30, 20, 0);  // 400 px/s: slowing down counts as no acceleration
        assertEquals(4f, accelerator.computeAcceleration(4, 2, 1, true), 0.0001f);
    }

    @Test
    public void turningBackGivesAUnitStepInTheNewDirection() {
        at(MotionEvent.ACTION_DOWN, 0, 50, 50);
        at(MotionEvent.ACTION_MOVE, 10, 60, 50);
        at(MotionEvent.ACTION_MOVE, 20, 70, 50);
        at(MotionEvent.ACTION_MOVE, 30, 40, 50);
        assertEquals(-1f, accelerator.computeAcceleration(-30, 2, -1, true), 0f);
        // the other axis never moved
        assertEquals(0f, accelerator.computeAcceleration(0, 2, 1, false), 0f);
    }
}
