package com.galsario.remote.xpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.galsario.enterprise.CACHATTO.R;
import com.galsario.remote.utils.Common;
import com.galsario.remote.xpad.inputmap.JoystickMapper;
import com.galsario.remote.xpad.inputmap.SecondaryMapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.InputDeviceBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.engine.Engine;

/** Playing: pressing the built-in profiles' widgets sends input to the engine (stand-in). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class XPadPlayTest {

    private XPadHarness shownWith(final String profile) {
        XPadHarness h = new XPadHarness(5, activity -> Common.getAppPreferences(activity).edit()
                .putString("GAMEPAD_CURRENT_PROFILE_WIN", profile).commit()).shown();
        Engine.input.clear();
        return h;
    }

    private static View widget(XPadHarness h, String label) {
        ViewGroup layer = (ViewGroup) ((ViewGroup) h.view(R.id.gamepad_frame)).getChildAt(0);
        for (int i = 0; i < layer.getChildCount(); i++) {
            if (label.equals(String.valueOf(layer.getChildAt(i).getContentDescription()))) return layer.getChildAt(i);
        }
        throw new AssertionError("no widget " + label);
    }

    private static List<String> sent() {
        List<String> lines = new ArrayList<String>(Engine.input);
        Engine.input.clear();
        return lines;
    }

    private static void press(View v, float x, float y) {
        XPadHarness.touch(v, MotionEvent.ACTION_DOWN, x, y);
        XPadHarness.touch(v, MotionEvent.ACTION_UP, x, y);
    }

    @Test
    public void browsingToolsButtonsAndScrollBar() {
        XPadHarness h = shownWith("profiles/win/browsing_1378355495001.xml");
        press(widget(h, "Copy"), 10, 10);
        assertEquals(Arrays.asList("key 1 113 -1", "key 1 31 -1", "key 2 31 -1", "key 2 113 -1"), sent());
        press(widget(h, "Left click"), 10, 10);
        assertEquals(Arrays.asList("mousex 5 0 0", "mousex 6 0 0"), sent());
        SeekBar bar = widget(h, "Scroll").findViewById(R.id.seek_bar);
        bar.setProgress(30);
        assertEquals(Arrays.asList("mouse 11 0 0 " + (20 << 16)), sent());
    }

    @Test
    public void gameControlsJoystickTrackpointWheelAndKeypad() {
        XPadHarness h = shownWith("profiles/win/controls_1378355495002.xml");
        View stick = widget(h, "Move");
        assertEquals(160, stick.getWidth());
        XPadHarness.touch(stick, MotionEvent.ACTION_DOWN, 80, 10);
        XPadHarness.touch(stick, MotionEvent.ACTION_MOVE, 150, 80);
        XPadHarness.touch(stick, MotionEvent.ACTION_UP, 150, 80);
        assertEquals(Arrays.asList("key 1 51 -1", "key 2 51 -1", "key 1 32 -1", "key 2 32 -1"), sent());

        press(widget(h, "Jump"), 10, 10);
        assertEquals(Arrays.asList("key 1 62 -1", "key 2 62 -1"), sent());
        press(widget(h, "Zoom"), 10, 10);
        assertEquals(Arrays.asList("mousex 11 0 " + (120 << 16)), sent());

        View look = widget(h, "Look");
        XPadHarness.touch(look, MotionEvent.ACTION_DOWN, 60, 60);
        XPadHarness.touch(look, MotionEvent.ACTION_MOVE, 100, 60);
        XPadHarness.touch(look, MotionEvent.ACTION_UP, 100, 60);
        assertEquals(Arrays.asList("mousex 138 4 0", "mousex 138 0 0"), sent());

        View wheel = widget(h, "Wheel");
        XPadHarness.touch(wheel, MotionEvent.ACTION_DOWN, 40, 100);
        XPadHarness.touch(wheel, MotionEvent.ACTION_MOVE, 40, 50);
        XPadHarness.touch(wheel, MotionEvent.ACTION_UP, 40, 50);
        assertEquals(Arrays.asList("mouse 11 0 0 " + (50 << 16)), sent());

        ViewGroup keypad = (ViewGroup) widget(h, "Keypad");
        press(((ViewGroup) keypad.getChildAt(0)).getChildAt(0), 5, 5);
        assertEquals(Arrays.asList("key 1 14 -1", "key 2 14 -1"), sent());
    }

    @Test
    public void physicalGamepadKeysAndSticksAreMapped() {
        XPadHarness h = new XPadHarness(5);
        InputDevice pad = InputDeviceBuilder.newBuilder().setId(7).setName("pad")
                .setSources(InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK)
                .addMotionRange(MotionEvent.AXIS_X, InputDevice.SOURCE_JOYSTICK, -1f, 1f, 0f, 0f, 0f)
                .addMotionRange(MotionEvent.AXIS_Y, InputDevice.SOURCE_JOYSTICK, -1f, 1f, 0f, 0f, 0f).build();
        JoystickMapper mapper = new SecondaryMapper();
        View.OnKeyListener keys = mapper.createKeyListener();
        long t = SystemClock.uptimeMillis();
        int source = InputDevice.SOURCE_GAMEPAD;
        keys.onKey(h.sessionLayout, KeyEvent.KEYCODE_BUTTON_A, new KeyEvent(t, t, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, 0, 0, 7, 0, 0, source));
        keys.onKey(h.sessionLayout, KeyEvent.KEYCODE_BUTTON_X, new KeyEvent(t, t, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_X, 0, 0, 7, 0, 0, source));
        keys.onKey(h.sessionLayout, KeyEvent.KEYCODE_BUTTON_A, new KeyEvent(t, t, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A, 0, 0, 7, 0, 0, source));
        assertEquals(Arrays.asList("joystick " + JoystickMapper.JOYSTICK_EVENT_0 + " 1 0", "joystick " + JoystickMapper.JOYSTICK_EVENT_0 + " 5 0",
                "joystick " + JoystickMapper.JOYSTICK_EVENT_0 + " 4 0"), sent());

        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords()};
        coords[0].setAxisValue(MotionEvent.AXIS_X, 1f);
        coords[0].setAxisValue(MotionEvent.AXIS_Y, -0.5f);
        MotionEvent stick = MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 1, props, coords, 0, 0, 1f, 1f, 7, 0, InputDevice.SOURCE_JOYSTICK, 0);
        shadowOf(stick).setDevice(pad);
        assertTrue(mapper.createGenericMotionListener().onGenericMotion(h.sessionLayout, stick));
        int packed = ((-16383 << 16) & 0xffff0000) | 32767;
        assertTrue(sent().contains("joystick " + JoystickMapper.JOYSTICK_EVENT_2 + " " + packed + " 0"));
    }
}
