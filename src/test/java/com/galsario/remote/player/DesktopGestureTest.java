package com.galsario.remote.player;

import static com.galsario.remote.player.SessionScreen.later;
import static com.galsario.remote.player.SessionScreen.mouse;
import static com.galsario.remote.player.SessionScreen.mouseInput;
import static com.galsario.remote.player.SessionScreen.touch;
import static com.galsario.remote.player.SessionScreen.touch2;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.galsario.remote.player.SessionEventHandler.TouchMode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import java.util.Arrays;

/**
 * Gesture mode on a 640x400 landscape phone screen: the 1280x800 desktop fits at ratio 0.5, so a
 * screen point (x, y) is the remote point (2x, 2y) until the user zooms.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w640dp-h400dp-land-mdpi")
public class DesktopGestureTest {
    private DesktopActivity activity;
    private DesktopLayoutRoot root;

    @Before
    public void open() {
        activity = SessionScreen.start(TouchMode.GESTURE_MODE).get();
        root = (DesktopLayoutRoot) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private void send(MotionEvent e) {
        root.getGesturePad().getDispatchTouchListener().onTouch(root, e);
        e.recycle();
    }

    private void tap(float x, float y) {
        long t = SystemClock.uptimeMillis();
        send(touch(t, MotionEvent.ACTION_DOWN, x, y));
        send(touch(t, MotionEvent.ACTION_UP, x, y));
    }

    private void drag(float x, float y, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        send(touch(t, MotionEvent.ACTION_DOWN, x, y));
        send(touch(t, MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2));
        send(touch(t, MotionEvent.ACTION_MOVE, x + dx, y + dy));
        send(touch(t, MotionEvent.ACTION_UP, x + dx, y + dy));
    }

    private void pinch(float cx, float cy, float fromHalf, float toHalf) {
        long t = SystemClock.uptimeMillis();
        send(touch(t, MotionEvent.ACTION_DOWN, cx - fromHalf, cy));
        send(touch2(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - fromHalf, cy, cx + fromHalf, cy));
        send(touch2(t, MotionEvent.ACTION_MOVE, cx - (fromHalf + toHalf) / 2, cy, cx + (fromHalf + toHalf) / 2, cy));
        send(touch2(t, MotionEvent.ACTION_MOVE, cx - toHalf, cy, cx + toHalf, cy));
        send(touch2(t, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - toHalf, cy, cx + toHalf, cy));
        send(touch(t, MotionEvent.ACTION_UP, cx - toHalf, cy));
    }

    /** A left click at the remote point, within a pixel (the zoom offsets are whole pixels). */
    private static void assertClickNear(int x, int y) {
        assertEquals(2, mouseInput().size());
        for (int i = 0; i < 2; i++) {
            String[] f = mouseInput().get(i).split(" ");
            long packed = Long.parseLong(f[2]);
            assertEquals(5 + i, Integer.parseInt(f[1]));
            assertEquals(x, packed & 0xFFFF, 1);
            assertEquals(y, packed >> 16, 1);
        }
    }

    @Test
    public void opensWithTheRemoteDesktopSize() {
        View video = root.getChildAt(0);
        assertTrue(video.getClass().getSimpleName(), video instanceof android.view.TextureView
                || video instanceof android.view.SurfaceView);

        tap(639, 399);
        later(400);

        assertEquals(Arrays.asList(mouse(5, 1278, 798), mouse(6, 1278, 798)), mouseInput());
    }

    @Test
    public void tapLongPressAndDoubleTapClickAtTheRemotePoint() {
        tap(100, 50);
        later(400);
        assertEquals(Arrays.asList(mouse(5, 200, 100), mouse(6, 200, 100)), mouseInput());

        SessionScreen.idle();
        stubs.engine.Engine.input.clear();
        long t = SystemClock.uptimeMillis();
        send(touch(t, MotionEvent.ACTION_DOWN, 10, 20));
        later(1000);
        send(touch(t, MotionEvent.ACTION_UP, 10, 20));
        assertEquals(Arrays.asList(mouse(8, 20, 40), mouse(9, 20, 40)), mouseInput());

        stubs.engine.Engine.input.clear();
        tap(300, 200);
        later(50);
        tap(300, 200);
        later(400);
        assertEquals(Arrays.asList(mouse(5, 600, 400), mouse(6, 600, 400), mouse(5, 600, 400), mouse(6, 600, 400)),
                mouseInput());
    }

    @Test
    public void doubleTapDragDragsWithTheLeftButton() {
        tap(100, 100);
        later(50);
        drag(100, 100, 60, 0);

        assertEquals(Arrays.asList(mouse(5, 200, 200), mouse(10, 260, 200), mouse(10, 320, 200), mouse(6, 320, 200)),
                mouseInput());
    }

    @Test
    public void twoFingerScrollSendsTheWheel() {
        long t = SystemClock.uptimeMillis();
        send(touch(t, MotionEvent.ACTION_DOWN, 300, 100));
        send(touch2(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 300, 100, 340, 100));
        send(touch2(t, MotionEvent.ACTION_MOVE, 300, 140, 340, 140));
        send(touch2(t, MotionEvent.ACTION_MOVE, 300, 170, 340, 170));
        assertEquals(0, mouseInput().size());
        send(touch2(t, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 300, 170, 340, 170));
        send(touch(t, MotionEvent.ACTION_UP, 300, 170));

        // fingers going down: one vertical wheel of the swipe's travel, as the fingers lift
        assertEquals(Arrays.asList("mouse 11 0 0 " + (70 << 16)), mouseInput());
    }

    @Test
    public void pinchZoomsAtTheFingersAndDragPans() {
        pinch(320, 200, 50, 100);
        // scale 2 adds log2(2) * 1.5 to the ratio 0.5: the desktop shows at 2.0 around (320, 200)
        tap(320, 200);
        later(400);
        assertClickNear(640, 400);

        stubs.engine.Engine.input.clear();
        drag(320, 200, -100, -50);
        tap(320, 200);
        later(400);
        assertClickNear(690, 425);
    }
}
