/*
 * Twelve-button mapping with L2 and R2 as buttons 6 and 7 and SELECT at 8, plus three packed axis
 * pairs for the left stick, hat and Z with RZ; unlike SecondaryMapper it sends no trigger axes.
 */
package com.galsario.remote.xpad.inputmap;

import android.view.KeyEvent;
import android.view.MotionEvent;

public class StandardMapper extends JoystickMapper {

    public StandardMapper() {
        putKeyMapping(KeyEvent.KEYCODE_BUTTON_A, KEY_INDEX_0);
        putKeyMapping(KeyEvent.KEYCODE_BUTTON_B, KEY_INDEX_1);
        putKeyMapping(KeyEvent.KEYCODE_BUTTON_X, KEY_INDEX_2);
        putKeyMapping(KeyEvent.KEYCODE_BUTTON_Y, KEY_INDEX_3);
        putKeyMapping(KeyEvent.KEYCODE_BUTTON_L1, KEY_INDEX_4);
        putKeyMapping(KeyEvent.KEYCODE_BUTTON_R1, KEY_INDEX_5);
        putKeyMapping(KeyEvent.KEYCODE_BUTTON_L2, KEY_INDEX_6);
        putKeyMapping(KeyEvent.KEYCODE_BUTTON_R2, KEY_INDEX_7);
        putKeyMapping(KeyEvent.KEYCODE_BUTTON_SELECT, KEY_INDEX_8);
        putKeyMapping(KeyEvent.KEYCODE_BUTTON_START, KEY_INDEX_9);
        putKeyMapping(KeyEvent.KEYCODE_BUTTON_THUMBL, KEY_INDEX_10);
        putKeyMapping(KeyEvent.KEYCODE_BUTTON_THUMBR, KEY_INDEX_11);

        // Each sample sends these pairs in this order, each only when its packed value has
        // changed.
        addAxisMapping(new DualAxisMapping(JOYSTICK_EVENT_2, MotionEvent.AXIS_X, MotionEvent.AXIS_Y));
        addAxisMapping(new DualAxisMapping(JOYSTICK_EVENT_1, MotionEvent.AXIS_HAT_X,
                MotionEvent.AXIS_HAT_Y));
        addAxisMapping(new DualAxisMapping(JOYSTICK_EVENT_8, MotionEvent.AXIS_Z, MotionEvent.AXIS_RZ));
    }
}
