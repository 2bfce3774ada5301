/*
 * Mapper that DeviceMapper creates for each joystick device. It maps ten buttons, with BACK at
 * index 6, to bitmap positions and reports four packed axis pairs: left stick, hat, Z with RZ, and
 * the two triggers.
 */
package com.galsario.remote.xpad.inputmap;

import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

public class SecondaryMapper extends JoystickMapper {

    public SecondaryMapper() {
        putKeyMapping(KeyEvent.KEYCODE_BUTTON_A, KEY_INDEX_0);
        putKeyMapping(KeyEvent.KEYCODE_BUTTON_B, KEY_INDEX_1);
        putKeyMapping(KeyEvent.KEYCODE_BUTTON_X, KEY_INDEX_2);
        putKeyMapping(KeyEvent.KEYCODE_BUTTON_Y, KEY_INDEX_3);
        putKeyMapping(KeyEvent.KEYCODE_BUTTON_L1, KEY_INDEX_4);
        putKeyMapping(KeyEvent.KEYCODE_BUTTON_R1, KEY_INDEX_5);
        putKeyMapping(KeyEvent.KEYCODE_BACK, KEY_INDEX_6);
        putKeyMapping(KeyEvent.KEYCODE_BUTTON_START, KEY_INDEX_7);
        putKeyMapping(KeyEvent.KEYCODE_BUTTON_THUMBL, KEY_INDEX_8);
        putKeyMapping(KeyEvent.KEYCODE_BUTTON_THUMBR, KEY_INDEX_9);

        addAxisMapping(new DualAxisMapping(JOYSTICK_EVENT_2, MotionEvent.AXIS_X, MotionEvent.AXIS_Y));
        addAxisMapping(new DualAxisMapping(JOYSTICK_EVENT_1, MotionEvent.AXIS_HAT_X,
                MotionEvent.AXIS_HAT_Y));
        addAxisMapping(new DualAxisMapping(JOYSTICK_EVENT_8, MotionEvent.AXIS_Z,
                MotionEvent.AXIS_RZ));
        // Triggers share one event, left trigger in the low 16 bits and right trigger in the high
        // 16.
        addAxisMapping(new DualAxisMapping(JOYSTICK_EVENT_9, MotionEvent.AXIS_LTRIGGER,
                MotionEvent.AXIS_RTRIGGER));
    }

    /**
     * Sends x minus y of two centered axes without masking, e.g. x 20000 and y 5000 give 15000;
     * since each input lies within ±32767 the result can exceed 16 bits.
     */
    public class DifferenceAxisMapping extends AxisMapping {
        private int xAxisCode, yAxisCode;

        public DifferenceAxisMapping(int index, int xAxisCode, int yAxisCode) {
            super(index);
            this.xAxisCode = xAxisCode;
            this.yAxisCode = yAxisCode;
        }

        @Override
        public int computeValue(MotionEvent event, int historyPos) {
            InputDevice device = event.getDevice();
            int x = getCenteredAxis(event, device, xAxisCode, historyPos);
            int y = getCenteredAxis(event, device, yAxisCode, historyPos);
            return (x - y);
        }
    } // DifferenceAxisMapping
}
