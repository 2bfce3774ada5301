/*
 * Translates Android gamepad input into native joystick events sent through JNILib. Subclasses
 * fill the key map and axis mappings in their constructors. KeyListener keeps a bitmap of pressed
 * button indexes and sends the whole bitmap as JOYSTICK_EVENT_0 on each mapped key change.
 * MotionListener runs every axis mapping over each historical sample and then the current one,
 * sending a value only when it differs from the last one sent for that index. Both tag events with
 * a slot number assigned per device id in order of first use, and unclaimed events fall to the
 * delegation listener.
 */
package com.galsario.remote.xpad.inputmap;

import android.os.Build;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnGenericMotionListener;
import android.view.View.OnKeyListener;

import com.galsario.remote.JNILib;
import com.galsario.remote.session.support.GenericMotionDelegate;
import com.galsario.remote.session.support.KeyDelegate;
import com.galsario.remote.utils.InputEventHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JoystickMapper {
    private static final Logger log = LoggerFactory.getLogger("ST-View");

    /**
     * OR'ed into every JOYSTICK_EVENT code; the KEY_INDEX values below are bit positions in the
     * pressed-button bitmap, not event codes.
     */
    public static final int SOURCE_FLAG = 0x40000000;

    public static final int KEY_INDEX_0 = 0x00;
    public static final int KEY_INDEX_1 = 0x01;
    public static final int KEY_INDEX_2 = 0x02;
    public static final int KEY_INDEX_3 = 0x03;
    public static final int KEY_INDEX_4 = 0x04;
    public static final int KEY_INDEX_5 = 0x05;
    public static final int KEY_INDEX_6 = 0x06;
    public static final int KEY_INDEX_7 = 0x07;
    public static final int KEY_INDEX_8 = 0x08;
    public static final int KEY_INDEX_9 = 0x09;
    public static final int KEY_INDEX_10 = 0x0a;
    public static final int KEY_INDEX_11 = 0x0b;
    public static final int KEY_INDEX_12 = 0x0c;
    public static final int KEY_INDEX_13 = 0x0d;
    public static final int KEY_INDEX_14 = 0x0e;
    public static final int KEY_INDEX_15 = 0x0f;

    public static final int JOYSTICK_EVENT_0 = SOURCE_FLAG | 0x4001;
    public static final int JOYSTICK_EVENT_1 = SOURCE_FLAG | 0x4002;
    public static final int JOYSTICK_EVENT_2 = SOURCE_FLAG | 0x4003;
    public static final int JOYSTICK_EVENT_3 = SOURCE_FLAG | 0x4004;
    public static final int JOYSTICK_EVENT_4 = SOURCE_FLAG | 0x4005;
    public static final int JOYSTICK_EVENT_5 = SOURCE_FLAG | 0x4006;
    public static final int JOYSTICK_EVENT_6 = SOURCE_FLAG | 0x4007;
    public static final int JOYSTICK_EVENT_7 = SOURCE_FLAG | 0x4008;
    public static final int JOYSTICK_EVENT_8 = SOURCE_FLAG | 0x4009;
    public static final int JOYSTICK_EVENT_9 = SOURCE_FLAG | 0x400a;

    /**
     * Android key code to bit position in the pressed-button bitmap; keys absent here send
     * nothing.
     */
    private final Map<Integer, Integer> keyIndexMap = new HashMap<Integer, Integer>();
    /**
     * Package-private and reassignable so DeviceMapper can hand one shared table to every
     * per-device mapper.
     */
    SparseIntArray deviceSlots = new SparseIntArray();
    /**
     * Applied in insertion order for every sample, which is also the order the native events are
     * sent.
     */
    private final List<AxisMapping> axisMappings = new ArrayList<AxisMapping>();

    public OnGenericMotionListener createGenericMotionListener() {
        return createGenericMotionListener(null);
    }

    public OnGenericMotionListener createGenericMotionListener(OnGenericMotionListener delegation) {
        return new MotionListener(delegation);
    }

    public OnKeyListener createKeyListener() {
        return createKeyListener(null);
    }

    public OnKeyListener createKeyListener(OnKeyListener delegation) {
        return new KeyListener(delegation);
    }

    protected void putKeyMapping(int keyCode, Integer keyIndex) {
        keyIndexMap.put(keyCode, keyIndex);
    }

    protected void addAxisMapping(AxisMapping mapping) {
        axisMappings.add(mapping);
    }

    /**
     * Assigns slots in order of first appearance, so the first device seen is slot 0, the next
     * slot 1, and so on.
     */
    private int getDeviceSlot(int deviceId) {
        // stored slots carry 0xff00 so that 0 means "not assigned yet"
        int slot = deviceSlots.get(deviceId);
        // A new device gets the table size OR'ed with 0xff00, e.g. with one device already stored
        // the second gets 0xff01 and slot 1; only the low 8 bits are returned, so slots run 0 to
        // 255.
        if (slot == 0) {
            slot = 0xff00 | deviceSlots.size();
            deviceSlots.append(deviceId, slot);
        }

        return (slot & 0xff);
    }

    /**
     * Accepts an event whose source reports the joystick or gamepad flag as tested by
     * InputEventHelper.hasFlag.
     */
    private boolean isGamepadSource(int source) {
        return InputEventHelper.hasFlag(source, InputDevice.SOURCE_JOYSTICK)
                || InputEventHelper.hasFlag(source, InputDevice.SOURCE_GAMEPAD);
    }

    private class KeyListener extends KeyDelegate {
        private int pressedButtons = 0; // bitmap of the key indexes

        public KeyListener(OnKeyListener delegation) {
            super(delegation);
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // KeyEvent.isGamepadButton exists only from API 12, so on older versions every key
            // passes to the delegation.
            boolean processed = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1
                    ? false
                    : isGamepadSource(event.getSource()) && KeyEvent.isGamepadButton(keyCode);
            if (processed) {
                // A gamepad button without a mapping still counts as processed, so it is consumed
                // without sending anything.
                if (keyIndexMap.containsKey(keyCode)) {
                    final int keyIndex = keyIndexMap.get(keyCode);
                    // Each change resends the whole bitmap, e.g. A (bit 0) held while X (bit 2)
                    // goes down sends 5; actions other than down and up resend it unchanged.
                    switch (event.getAction()) {
                        case KeyEvent.ACTION_DOWN:
                            pressedButtons |= (1 << keyIndex);
                            break;

                        case KeyEvent.ACTION_UP:
                            pressedButtons &= ~(1 << keyIndex);
                            break;
                    }

                    int deviceSlot = getDeviceSlot(event.getDeviceId());
                    JNILib.nativeSendJoystickEvent(JOYSTICK_EVENT_0, pressedButtons, deviceSlot);
                }
            }

            return processed || super.onKey(v, keyCode, event);
        }
    } // KeyListener

    private class MotionListener extends GenericMotionDelegate {
        /**
         * Last value sent per JOYSTICK_EVENT index, so an unchanged axis pair is not sent again.
         */
        private SparseArray<Integer> lastAxisValues = new SparseArray<Integer>(5);
        private InputDevice lastDevice;

        public MotionListener(OnGenericMotionListener delegation) {
            super(delegation);
        }

        /**
         * A historyPos of -1 selects the current sample instead of a historical one.
         */
        private void processHistory(MotionEvent event, int historyPos, int deviceSlot) {
            for (AxisMapping mapping : axisMappings) {
                int axisValue = mapping.computeValue(event, historyPos);
                sendAxisIfChanged(mapping.getIndex(), axisValue, deviceSlot);
            } // end of for loop
        }

        private void sendAxisIfChanged(int index, int axisValue, int deviceSlot) {
            Integer lastValue = lastAxisValues.get(index);
            // The first value for an index is always sent, since nothing has been stored for it
            // yet.
            if (lastValue == null || axisValue != lastValue.intValue()) {
                lastAxisValues.put(index, axisValue);
                JNILib.nativeSendJoystickEvent(index, axisValue, deviceSlot);
            }
        }

        @Override
        public boolean onGenericMotion(View v, MotionEvent event) {
            boolean processed = false;
            if ((event.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) != 0
                    && event.getAction() == MotionEvent.ACTION_MOVE) {
                // Returns false without asking the delegation when the event's device cannot be
                // resolved.
                if (lastDevice == null || lastDevice.getId() != event.getDeviceId()) {
                    lastDevice = event.getDevice();
                    if (lastDevice == null) return false;
                }

                int deviceSlot = getDeviceSlot(event.getDeviceId());
                final int historySize = event.getHistorySize();
                // Historical samples are processed oldest first and the current one last, so
                // native events arrive in time order.
                for (int i = 0; i < historySize; i++)
                    processHistory(event, i, deviceSlot);

                processHistory(event, -1, deviceSlot);
                processed = true;
            }

            return processed || super.onGenericMotion(v, event);
        }
    } // MotionListener

    /**
     * Base for turning one or two Android axes into the value sent under the JOYSTICK_EVENT index
     * it carries.
     */
    public abstract class AxisMapping {
        private int index;

        public AxisMapping(int index) {
            this.index = index;
        }

        protected int getIndex() {
            return index;
        }

        /**
         * Removes the dead zone and scales to ±32767, e.g. flat 0.1, max 1.0 and value 0.55 give
         * 0.45 / 0.9 * 32767 = 16383; values within flat, a missing range or any exception give 0.
         */
        protected int getCenteredAxis(MotionEvent event, InputDevice device, int axisCode,
                int historyPos) {
            try {
                final InputDevice.MotionRange range = device.getMotionRange(axisCode,
                        event.getSource());
                if (range != null) {
                    final float flat = range.getFlat();
                    final float value = historyPos < 0 ? event.getAxisValue(axisCode)
                            : event.getHistoricalAxisValue(axisCode, historyPos);
                    if (Math.abs(value) > flat)
                        return (value >= 0) ? (int) ((value - flat) / (range.getMax() - flat)
                                * Short.MAX_VALUE) : (int) ((value + flat) / (range.getMin() + flat)
                                * -Short.MAX_VALUE);
                }
            } catch (Exception ex) {
                log.error("AxisMapping::getCenteredAxis", ex);
            }

            return 0;
        }

        public abstract int computeValue(MotionEvent event, int historyPos);
    } // AxisMapping

    public class SingleAxisMapping extends AxisMapping {
        private int axisCode;

        public SingleAxisMapping(int index, int axisCode) {
            super(index);
            this.axisCode = axisCode;
        }

        @Override
        public int computeValue(MotionEvent event, int historyPos) {
            int value = getCenteredAxis(event, event.getDevice(), axisCode, historyPos);
            // Keeps the low 16 bits, so a negative value is sent as its 16-bit pattern, e.g.
            // -16383 becomes 0xC001.
            return (value & 0xffff);
        }
    } // SingleAxisMapping

    public class DualAxisMapping extends AxisMapping {
        private int xAxisCode, yAxisCode;

        public DualAxisMapping(int index, int xAxisCode, int yAxisCode) {
            super(index);
            this.xAxisCode = xAxisCode;
            this.yAxisCode = yAxisCode;
        }

        @Override
        public int computeValue(MotionEvent event, int historyPos) {
            InputDevice device = event.getDevice();
            int x = getCenteredAxis(event, device, xAxisCode, historyPos);
            int y = getCenteredAxis(event, device, yAxisCode, historyPos);
            // Packs y into the high 16 bits and x into the low 16, e.g. x 100 and y -1 give
            // 0xFFFF0064.
            return ((y << 16) & 0xffff0000) | (x & 0xffff);
        }
    } // DualAxisMapping
}
