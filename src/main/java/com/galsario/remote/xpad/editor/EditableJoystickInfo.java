/*
 * Edits a joystick through a four-direction key mapping. identifyMapping collects the first event
 * code of each action, keyed by region, and returns the first PredefinedMapping whose codes match.
 * setMapping writes codes back into the actions, and rebuilds one action per cardinal region when
 * the action count differs from the code count. Codes are ordered north, east, south, west, in the
 * same order as CARDINAL_REGIONS.
 */
package com.galsario.remote.xpad.editor;

import android.util.SparseArray;

import com.galsario.remote.xpad.profile.dao.ActionInfo;
import com.galsario.remote.xpad.profile.dao.EventCode;
import com.galsario.remote.xpad.profile.dao.JoystickInfo;

import java.util.List;

public class EditableJoystickInfo extends JoystickInfo {
    private static final long serialVersionUID = 3502945160005769921L;

    /**
     * This order matches the order of codes in each PredefinedMapping and the order in which
     * setMapping rebuilds actions.
     */
    private static final Region[] CARDINAL_REGIONS = {
            Region.NORTH,
            Region.EAST,
            Region.SOUTH,
            Region.WEST,
    };

    public EditableJoystickInfo(JoystickInfo c)
    {
        super(c);
    }
    
    public EditableJoystickInfo() {
        super();
    }
    
    // Returns the predefined mapping matching the current actions, or DPAD if none matches.
    public PredefinedMapping identifyMapping() {
        // SparseArray keeps keys in ascending order, so codes are compared by ascending region
        // value, not action list order; if two actions share a region, the later one wins.
        SparseArray<EventCode> mapping = new SparseArray<EventCode>();
        for(ActionInfo a : mActionList) {
            mapping.put(a.getRegion(), a.getEvents()[0].eCode);
        }
        for(PredefinedMapping m : PredefinedMapping.values()) {
            // Every shown mapping has four codes, so any count other than four distinct regions
            // falls through to DPAD.
            if(m.codes.length != mapping.size())  {
                continue;
            }
            boolean mismatch = false;
            for(int i = 0; i < mapping.size(); i++) {
                if(m.codes[i] != mapping.get(mapping.keyAt(i))) {
                    mismatch = true;
                    break;
                }
            }
            if(!mismatch) {
                return m;
            }
        }
        // No match also returns DPAD, so a custom mapping reports as DPAD.
        return PredefinedMapping.DPAD;
    }

    public void setMapping(PredefinedMapping m) {
        setMapping(m.codes);
    }

    public void setMapping(EventCode[] codes) {
        // Null or fewer than four codes leave the joystick unchanged.
        if(codes == null || codes.length < 4)  {
            return;
        }

        // The array itself is stored; for a PredefinedMapping, that is the constant's own array.
        eventCodes = codes;
        List<ActionInfo> actions = getActionList();
        // Example: 2 actions and 4 codes clear the list and add four actions whose regions are the
        // ordinals of NORTH, EAST, SOUTH and WEST.
        if(actions.size() != codes.length) {
            actions.clear();
            for(Region r : CARDINAL_REGIONS) {
                actions.add(new ActionInfo(r.ordinal(), (ActionInfo.Event) null));
            }
        }

        for(int i = 0; i < codes.length; i++) {
            ActionInfo a = actions.get(i);
            // The event is replaced only when it is missing or its code differs, so a matching
            // event keeps its other data.
            if(a.getEvents()[0] == null || a.getEvents()[0].eCode != codes[i]) {
                a.getEvents()[0] = new ActionInfo.Event(codes[i]);
            }
        }
    }

    public void setMode(JoystickMode eMode) {
        this.eMode = eMode;
    }

    public JoystickInfo getJoystickInfo() {
        return this;
    }
    
    /**
     * Example: WSAD sends W for north, D for east, S for south and A for west.
     */
    public enum PredefinedMapping {
        DPAD(
                EventCode.KEYCODE_UP,
                EventCode.KEYCODE_RIGHT,
                EventCode.KEYCODE_DOWN,
                EventCode.KEYCODE_LEFT
        ),
        WSAD(
                EventCode.KEYCODE_W,
                EventCode.KEYCODE_D,
                EventCode.KEYCODE_S,
                EventCode.KEYCODE_A
        ),
        WSQE(
                EventCode.KEYCODE_W,
                EventCode.KEYCODE_E,
                EventCode.KEYCODE_S,
                EventCode.KEYCODE_Q
        ),
        TGFH(
                EventCode.KEYCODE_T,
                EventCode.KEYCODE_H,
                EventCode.KEYCODE_G,
                EventCode.KEYCODE_F
        ),
        IKJL(
                EventCode.KEYCODE_I,
                EventCode.KEYCODE_L,
                EventCode.KEYCODE_K,
                EventCode.KEYCODE_J
        ),
        NUMPAD(
                EventCode.KEYCODE_NUMPAD_8,
                EventCode.KEYCODE_NUMPAD_6,
                EventCode.KEYCODE_NUMPAD_2,
                EventCode.KEYCODE_NUMPAD_4
        ),
        ZQSD(
                EventCode.KEYCODE_Z,
                EventCode.KEYCODE_D,
                EventCode.KEYCODE_S,
                EventCode.KEYCODE_Q
        ),
        ZQAE(
                EventCode.KEYCODE_Z,
                EventCode.KEYCODE_E,
                EventCode.KEYCODE_Q,
                EventCode.KEYCODE_A
        )

        ;
        public final EventCode[] codes;

        PredefinedMapping(EventCode... codes) {
            this.codes = codes;
        }
    }
}
