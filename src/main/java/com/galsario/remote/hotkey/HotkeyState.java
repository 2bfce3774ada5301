/*
 * Holds key code arrays and pressed flags per view id in two maps, filled by HotkeyPanel while
 * binding and read and updated by HotkeyDispatcher.
 */
package com.galsario.remote.hotkey;

import java.util.HashMap;
import java.util.Map;

/**
 * Maintains the state of hot keys.
 */
public class HotkeyState {

    private Map<Integer, int[]> keyCodes = new HashMap<>();
    private Map<Integer, Boolean> pressedStates = new HashMap<>();

    /**
     * The platform argument is not stored.
     */
    public HotkeyState(int platform){
    }

    public boolean isPressed(int viewId){
        return pressedStates.get(viewId);
    }

    public void setPressed(int viewId, boolean pressed){
        pressedStates.put(viewId, pressed);
    }

    public int[] getKeyCodes(int viewId){
        return keyCodes.get(viewId);
    }

    public void setKeyCodes(int viewId, int[] codes){
        keyCodes.put(viewId, codes);
    }
}
