package com.galsario.remote.gesture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The recognition rules the whiteboard, session and trackpad gestures rest on. */
@RunWith(RobolectricTestRunner.class)
public class GestureDetectorTest {
    private final List<String> seen = new ArrayList<String>();
    private final GestureDetector detector = new GestureDetector(RuntimeEnvironment.getApplication());
    private long t = SystemClock.uptimeMillis();

    private void touch(int action, float x) {
        detector.onTouch(null, MotionEvent.obtain(t, t, action, x, 100, 0));
    }

    private void wait(int ms) {
        t += ms;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void listen() {
        detector.setOnTapListener(new GestureDetector.OnTapListener() {
            public boolean onSingleTapUp(MotionEvent e) { seen.add("up"); return true; }
            public boolean onSingleTap(MotionEvent e) { seen.add("tap"); return true; }
            public boolean onLongPress(MotionEvent e) { seen.add("long"); return true; }
            public boolean onDrag(MotionEvent e, int dx, int dy) { seen.add("drag " + dx); return true; }
            public boolean onDragEnd(MotionEvent e) { seen.add("end"); return false; }
        });
        detector.setFallbackOnTapListener(new GestureDetector.SimpleOnTapListener() {
            public boolean onDragEnd(MotionEvent e) { seen.add("fallback end"); return true; }
        });
        detector.setOnDoubleTapListener(new GestureDetector.SimpleOnDoubleTapListener() {
            public boolean onDoubleTap(MotionEvent e) { seen.add("double"); return true; }
        });
        detector.setEnabled(false);   // still recognises; only stops claiming the touches
    }

    @Test
    public void tapIsConfirmedWhenNoSecondTapFollows() {
        listen();
        touch(MotionEvent.ACTION_DOWN, 10);
        touch(MotionEvent.ACTION_UP, 10);
        assertEquals("[up]", seen.toString());
        wait(ViewConfiguration.getDoubleTapTimeout() + 10);
        assertEquals("[up, tap]", seen.toString());
        assertFalse(detector.onTouch(null, MotionEvent.obtain(t, t, MotionEvent.ACTION_CANCEL, 0, 0, 0)));
    }

    @Test
    public void doubleTapLongPressAndDrag() {
        listen();
        touch(MotionEvent.ACTION_DOWN, 10);
        touch(MotionEvent.ACTION_UP, 10);
        wait(50);
        touch(MotionEvent.ACTION_DOWN, 12);
        touch(MotionEvent.ACTION_UP, 12);
        wait(ViewConfiguration.getDoubleTapTimeout() + 10);
        assertEquals("[up, double]", seen.toString());

        seen.clear();
        touch(MotionEvent.ACTION_DOWN, 10);
        wait(ViewConfiguration.getLongPressTimeout() + 10);
        touch(MotionEvent.ACTION_UP, 10);
        assertEquals("[long]", seen.toString());

        seen.clear();
        touch(MotionEvent.ACTION_DOWN, 10);
        touch(MotionEvent.ACTION_MOVE, 110);
        touch(MotionEvent.ACTION_UP, 130);
        assertEquals("[drag 100, end, fallback end]", seen.toString());
    }

    @Test
    public void twoFingerTap() {
        final int[] taps = {0};
        detector.setOnFingerTapListener(new MultiGestureDetector.OnFingerTapListener() {
            public void onFingerTap(MotionEvent e) { taps[0]++; }
        });
        MotionEvent.PointerProperties[] p = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        p[1].id = 1;
        MotionEvent.PointerCoords[] c = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        c[1].x = 200;
        touch(MotionEvent.ACTION_DOWN, 0);
        detector.onTouch(null, MotionEvent.obtain(t, t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, p, c, 0, 0, 1, 1, 0, 0, 0, 0));
        detector.onTouch(null, MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, p, c, 0, 0, 1, 1, 0, 0, 0, 0));
        touch(MotionEvent.ACTION_UP, 0);
        assertEquals(1, taps[0]);
    }
}
