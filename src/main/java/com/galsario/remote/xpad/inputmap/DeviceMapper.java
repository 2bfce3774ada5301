/*
 * Routes joystick key and motion events to a separate mapper per input device id, so several pads
 * can be handled at once. The motion dispatcher creates a SecondaryMapper the first time a device
 * sends a joystick move; the key dispatcher only reuses a mapper that already exists and caches
 * one key listener per device. Each new mapper is given this object's slot table, so all devices
 * draw slot numbers from one sequence. Events that no device listener consumes fall through to the
 * delegation passed to the create methods.
 */
package com.galsario.remote.xpad.inputmap;

import android.util.SparseArray;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnGenericMotionListener;
import android.view.View.OnKeyListener;

import com.galsario.remote.session.support.GenericMotionDelegate;
import com.galsario.remote.session.support.KeyDelegate;

import java.util.List;

public class DeviceMapper extends JoystickMapper {
    /**
     * Device id to mapper; an entry may be null when the device could not be resolved, and such
     * entries are retried on the next event.
     */
    private final SparseArray<JoystickMapper> deviceMappers = new SparseArray<JoystickMapper>();
    /**
     * Device id to the key listener built from that device's mapper, kept so its pressed-button
     * bitmap survives between key events.
     */
    private final SparseArray<OnKeyListener> keyListeners = new SparseArray<OnKeyListener>();

    @Override
    public OnGenericMotionListener createGenericMotionListener() {
        return createGenericMotionListener(null);
    }

    @Override
    public OnGenericMotionListener createGenericMotionListener(OnGenericMotionListener delegation) {
        return new MotionDispatcher(delegation);
    }

    @Override
    public OnKeyListener createKeyListener() {
        return createKeyListener(null);
    }

    @Override
    public OnKeyListener createKeyListener(OnKeyListener delegation) {
        return new KeyDispatcher(delegation);
    }

    /**
     * Collects the axis ids of the device's motion ranges whose source includes the joystick
     * class, in the order getMotionRanges returns them.
     */
    private static class DeviceAxes {
        private final InputDevice device;
        private final int[] axes;

        public DeviceAxes(InputDevice device) {
            this.device = device;

            List<InputDevice.MotionRange> ranges = device.getMotionRanges();
            // First pass only counts matching ranges so the array can be sized exactly before the
            // second pass fills it.
            int axisCount = 0;
            for (InputDevice.MotionRange range : ranges) {
                if ((range.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) != 0)
                    axisCount++;
            }

            axes = new int[axisCount];

            int index = 0;
            for (InputDevice.MotionRange range : ranges) {
                if ((range.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) != 0) {
                    axes[index] = range.getAxis();
                    index++;
                }
            }
        }

        public InputDevice getDevice() {
            return this.device;
        }

        public int getAxisCount() {
            return axes.length;
        }

        public int getAxis(int index) {
            return axes[index];
        }
    } // DeviceAxes

    private class KeyDispatcher extends KeyDelegate {
        public KeyDispatcher(OnKeyListener delegation) {
            super(delegation);
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            int deviceId = event.getDeviceId();
            JoystickMapper mapper = deviceMappers.get(deviceId);
            OnKeyListener listener = keyListeners.get(deviceId);
            // A key listener is built only once a motion event has registered a mapper for the
            // device; keys from a device that has not moved a stick yet go straight to the
            // delegation.
            if (listener == null && mapper != null) {
                listener = mapper.createKeyListener();
                keyListeners.put(deviceId, listener);
            }
            boolean processed = (listener == null) ? false : listener.onKey(v,
                    keyCode, event);

            // Keys the device listener does not claim are offered to the delegation through the
            // base delegate.
            return processed || super.onKey(v, keyCode, event);
        }
    }

    private class MotionDispatcher extends GenericMotionDelegate {
        public MotionDispatcher(OnGenericMotionListener delegation) {
            super(delegation);
        }

        @Override
        public boolean onGenericMotion(View v, MotionEvent event) {
            boolean result = false;
            // Only joystick-class ACTION_MOVE events are routed to device mappers; everything else
            // goes to the delegation.
            final boolean processed = ((event.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) != 0
                    && event.getAction() == MotionEvent.ACTION_MOVE);

            if (processed) {
                int deviceId = event.getDeviceId();
                JoystickMapper mapper = deviceMappers.get(deviceId);
                if (mapper == null) {
                    InputDevice device = event.getDevice();
                    // A device that cannot be resolved gets no mapper, and the null stored for it
                    // makes the next event try again.
                    DeviceAxes deviceAxes = (device == null) ? null : new DeviceAxes(device);
                    mapper = (deviceAxes == null) ? null : new SecondaryMapper();
                    if (mapper != null) {
                        // Every device's mapper takes its slot from this one table, so pads differ.
                        mapper.deviceSlots = deviceSlots;
                    }
                    deviceMappers.put(deviceId, mapper);
                }

                // A new listener is built for every event, so the axis values it remembers start
                // empty each time.
                result = (mapper == null) ? false : mapper.createGenericMotionListener().onGenericMotion(v, event);
            }

            return result || super.onGenericMotion(v, event);
        }
    }
}
