/*
 * Abstract serializable base for device descriptions, holding the list of actions a device
 * produces and its repeat policy. Subclasses name their kind through getDeviceType. The copy
 * constructor copies the policy values into a new policy and each action into a new list, so edits
 * to the copy do not reach the source's policy or list.
 */
package com.galsario.remote.xpad.profile.dao;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public abstract class DeviceInfo implements Serializable {
    private static final long serialVersionUID = 4516071707098631440L;

    public List<ActionInfo> mActionList;
    /**
     * Final, so setRepeatPolicy and RepeatPolicy.update change this one object in place; anyone
     * holding it from getRepeatPolicy sees the change.
     */
    public final RepeatPolicy mRepeat;

    public static enum RepeatMode {
        NONE, ALL, DOWN
    }

    public static class RepeatPolicy implements Serializable {
        private static final long serialVersionUID = 1L;

        public int nInitialDelay;
        public int nRepeatDelay;
        public RepeatMode eMode;

        /**
         * Defaults: initial delay 200, repeat delay 50, repeating off.
         */
        public RepeatPolicy() {
            nInitialDelay = 200;
            nRepeatDelay = 50;
            eMode = RepeatMode.NONE;
        }

        public void update(RepeatPolicy repeat) {
            nInitialDelay = repeat.nInitialDelay;
            nRepeatDelay = repeat.nRepeatDelay;
            eMode = repeat.eMode;
        }

        /**
         * Any mode other than NONE needs a non-zero repeat delay; ALL or DOWN with delay 0 throws,
         * NONE with delay 0 passes. A null mode makes the switch throw NullPointerException.
         */
        public void validate() throws IllegalArgumentException {
            switch (eMode) {
            case NONE:
                break;
            default:
                if (nRepeatDelay == 0)
                    throw new IllegalArgumentException("validation failed");
                break;
            }
        }
    }

    public enum DeviceType {
        BUTTON, JOYSTICK, SCROLLBAR, SCROLLWHEEL, GESTURE, NUMERICKEYPAD, TRACKPOINT
    };

    public DeviceInfo() {
        mRepeat = new RepeatPolicy();
    }

    public DeviceInfo(DeviceInfo device_spec) {
        // Builds a fresh policy instead of sharing the source's, then copies its three values.
        mRepeat = new RepeatPolicy();
        RepeatPolicy repeat = device_spec.getRepeatPolicy();
        setRepeatPolicy(repeat.eMode, repeat.nInitialDelay, repeat.nRepeatDelay);
        // getActionList never returns null, so fromActionList always gets a list.
        mActionList = fromActionList(device_spec.getActionList());
    }

    public List<ActionInfo> getActionList() {
        // Creates the list on first read, covering instances whose list was never set.
        if (mActionList == null) {
            mActionList = new ArrayList<ActionInfo>();
        }
        return mActionList;
    }

    public RepeatPolicy getRepeatPolicy() {
        return mRepeat;
    }

    public abstract DeviceType getDeviceType();

    public void setRepeatPolicy(RepeatMode repeat_mode, int nItialDelay, int nRepeatDelay) {
        mRepeat.eMode = repeat_mode;
        mRepeat.nInitialDelay = nItialDelay;
        mRepeat.nRepeatDelay = nRepeatDelay;
    }

    /**
     * Copies each action through ActionInfo's copy constructor into a new list with matching
     * capacity.
     */
    protected List<ActionInfo> fromActionList(List<ActionInfo> action_list) {
        List<ActionInfo> clone_list = new ArrayList<ActionInfo>(action_list.size());
        for (ActionInfo action : action_list) {
            clone_list.add(new ActionInfo(action));
        }
        return clone_list;
    }
}
