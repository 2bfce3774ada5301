/*
 * Converts touch down and up on hotkey views into native keyboard events and tells observers about
 * every state change. dispatchTouch passes the event to handleKeyEvent, which reads and writes
 * pressed flags in the given HotkeyState. It sends key codes through sendKeyCodes or a combined
 * event through InputEventHelper, and calls notifyKeyState for each change. notifyKeyState
 * iterates mObservers inherited from android.database.Observable and casts each entry to
 * java.util.Observer. Shift, Ctrl, Alt/Opt and Cmd latch across touches until a Tab, Del, Esc or
 * keyboard key-up, or an outside call, runs releaseModifiers. The navigation keys report bar
 * container ids, and the observer uses these to switch which bar is visible.
 */
package com.galsario.remote.hotkey;

import android.database.Observable;
import android.view.MotionEvent;

import com.galsario.enterprise.CACHATTO.R;
import com.galsario.remote.JNILib;
import com.galsario.remote.utils.InputEventHelper;

import java.util.Observer;

/**
 * Turns hotkey touches into keyboard events and notifies observers of key state changes.
 */
public class HotkeyDispatcher extends Observable{
    /**
     * Passed as the arg of Observer.update. keyId is either a key view id or a hotkeybar_*
     * container id, and the observer decides whether the flag means a pressed look or visibility.
     */
    public static class KeyStateChange{
        public int keyId;
        public boolean pressed;

        public KeyStateChange(int keyId, boolean pressed) {
            this.keyId = keyId;
            this.pressed = pressed;
        }
    }
    /**
     * The same HotkeyState must be passed on every call, because latched modifiers live only in
     * its pressed flags.
     */
    public void dispatchTouch(HotkeyState hotkeyState, MotionEvent event, int viewId) {
        handleKeyEvent(hotkeyState, event, viewId);
    }

    /**
     * Runs synchronously on the caller's thread, once per registered observer in list order, and
     * passes null as the Observable argument.
     */
    private void notifyKeyState(int keyId, boolean pressed){
        for (Object obs : mObservers) {
            ((Observer) obs).update(null, new KeyStateChange(keyId, pressed));
        }
    }

    /**
     * The codes are looked up once for the touched view. They may be null for keys without codes,
     * and sendKeyCodes then sends nothing.
     */
    private void handleKeyEvent(HotkeyState hotkeyState, MotionEvent event, int viewId){
        final int[] keyCodeList = hotkeyState.getKeyCodes(viewId);
        boolean pressed;

        // Only ACTION_DOWN and ACTION_UP do anything. Move, cancel and pointer actions reach the
        // outer default and change no state.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                switch (viewId) {
                    // These two keys only show as pressed on down. Their event goes out on up
                    // through InputEventHelper rather than through their own key codes.
                    case R.id.key_ctrl_alt_del:
                    case R.id.key_cmd_l:
                        hotkeyState.setPressed(viewId, true);
                        notifyKeyState(viewId, true);
                        break;
                    case R.id.key_shift:
                    case R.id.key_ctrl:
                    case R.id.key_alt_or_opt:
                    case R.id.key_cmd:
                        // Each down toggles the latch. For example, the first Shift down sets the
                        // flag true and sends action 1 for each code; the next Shift down sets it
                        // false and sends action 2. Up is ignored for these keys.
                        pressed = !hotkeyState.isPressed(viewId);
                        hotkeyState.setPressed(viewId, pressed);
                        notifyKeyState(viewId, pressed);
                        // 1 = key down, 2 = key up
                        sendKeyCodes(pressed ? 1 : 2, keyCodeList);
                        break;
                    // No key codes are sent. The up branch tells the panel to hide the keyboard
                    // bar or toggle the settings popup.
                    case R.id.key_settings:
                    case R.id.key_keyboard:
                        notifyKeyState(viewId, true);
                        break;
                    // An ordinary key sends key-down on touch down and key-up in the up branch's
                    // default.
                    default:
                        hotkeyState.setPressed(viewId, true);
                        notifyKeyState(viewId, true);
                        sendKeyCodes(1, keyCodeList);
                        break;
                }
                break;
            case MotionEvent.ACTION_UP:
                switch (viewId) {
                    case R.id.key_ctrl_alt_del:
                        hotkeyState.setPressed(viewId, false);
                        notifyKeyState(viewId, false);
                        // The argument 1 matches the call made after Del when Ctrl and Alt are
                        // both latched. Its meaning is defined by InputEventHelper.
                        InputEventHelper.sendEnterKeyEvent(1, 0);
                        break;
                    case R.id.key_cmd_l:
                        hotkeyState.setPressed(viewId, false);
                        notifyKeyState(viewId, false);
                        InputEventHelper.sendEnterKeyEvent(2, 0);
                        break;
                    case R.id.key_shift:
                    case R.id.key_ctrl:
                    case R.id.key_alt_or_opt:
                    case R.id.key_cmd:
                        break;
                    // Modifiers are released only when Alt is not latched. For example, with Alt
                    // latched, two Tab taps send Tab down/up twice while Alt stays down.
                    case R.id.key_tab:
                        hotkeyState.setPressed(viewId, false);
                        notifyKeyState(viewId, false);
                        sendKeyCodes(2, keyCodeList);

                        if (!hotkeyState.isPressed(R.id.key_alt_or_opt)) {
                            releaseModifiers(hotkeyState);
                        }
                        break;
                    // The same rule as Tab, but Cmd keeps the latch on the Mac layout.
                    case R.id.key_tab_mac:
                        hotkeyState.setPressed(viewId, false);
                        notifyKeyState(viewId, false);
                        sendKeyCodes(2, keyCodeList);

                        if (!hotkeyState.isPressed(R.id.key_cmd)) {
                            releaseModifiers(hotkeyState);
                        }
                        break;
                    case R.id.key_del:
                        hotkeyState.setPressed(viewId, false);
                        notifyKeyState(viewId, false);
                        // With Ctrl and Alt both latched, the combined event follows the Del
                        // key-up codes. Either way, every latched modifier is released afterwards.
                        if (hotkeyState.isPressed(R.id.key_ctrl) && hotkeyState.isPressed(R.id.key_alt_or_opt)) {
                            sendKeyCodes(2, keyCodeList);
                            // CTRL + ALT + DEL
                            InputEventHelper.sendEnterKeyEvent(1, 0);
                        } else {
                            sendKeyCodes(2, keyCodeList);
                        }

                        // The release comes after the Del key-up codes, so the remote side sees
                        // Del go up before the modifiers do.
                        releaseModifiers(hotkeyState);
                        break;
                    case R.id.key_esc:
                        hotkeyState.setPressed(viewId, false);
                        notifyKeyState(viewId, false);
                        sendKeyCodes(2, keyCodeList);

                        // Esc always ends a combination by releasing every latched modifier.
                        releaseModifiers(hotkeyState);
                        break;
                    // The navigation keys only send notifications. Each unpresses itself, then
                    // shows one bar and hides another. Common goes to combo through "more" and
                    // back. Combo goes to direction or function, and each of those returns to
                    // combo.
                    case R.id.key_common_more:
                        notifyKeyState(viewId, false);
                        notifyKeyState(R.id.hotkeybar_combo, true);
                        notifyKeyState(R.id.hotkeybar_common, false);
                        break;
                    case R.id.key_combo_back:
                        notifyKeyState(viewId, false);
                        notifyKeyState(R.id.hotkeybar_combo, false);
                        notifyKeyState(R.id.hotkeybar_common, true);
                        break;
                    case R.id.key_direction:
                        notifyKeyState(viewId, false);
                        notifyKeyState(R.id.hotkeybar_combo, false);
                        notifyKeyState(R.id.hotkeybar_direction, true);
                        break;
                    case R.id.key_direction_back:
                        notifyKeyState(viewId, false);
                        notifyKeyState(R.id.hotkeybar_combo, true);
                        notifyKeyState(R.id.hotkeybar_direction, false);
                        break;
                    case R.id.key_function:
                        notifyKeyState(viewId, false);
                        notifyKeyState(R.id.hotkeybar_combo, false);
                        notifyKeyState(R.id.hotkeybar_function, true);
                        break;
                    case R.id.key_function_back:
                        notifyKeyState(viewId, false);
                        notifyKeyState(R.id.hotkeybar_combo, true);
                        notifyKeyState(R.id.hotkeybar_function, false);
                        break;
                    case R.id.key_keyboard:
                        // Modifiers are released before the notification, so their key-ups are
                        // sent before the panel hides. The panel's own hide then finds nothing
                        // latched.
                        releaseModifiers(hotkeyState);
                        notifyKeyState(viewId, false);
                        break;
                    case R.id.key_settings:
                        notifyKeyState(viewId, false);
                        break;
                    default:
                        hotkeyState.setPressed(viewId, false);
                        notifyKeyState(viewId, false);
                        sendKeyCodes(2, keyCodeList);
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Each of the four modifiers is checked, in the order Shift, Ctrl, Cmd, Alt. A key-up is sent
     * only for latched ones, so calling this with nothing latched sends nothing.
     */
    public void releaseModifiers(HotkeyState hotkeyState) {
        if (hotkeyState.isPressed(R.id.key_shift)) {
            hotkeyState.setPressed(R.id.key_shift, false);
            notifyKeyState(R.id.key_shift, false);
            sendKeyCodes(2, hotkeyState.getKeyCodes(R.id.key_shift));
        }
        if (hotkeyState.isPressed(R.id.key_ctrl)) {
            hotkeyState.setPressed(R.id.key_ctrl, false);
            notifyKeyState(R.id.key_ctrl, false);
            sendKeyCodes(2, hotkeyState.getKeyCodes(R.id.key_ctrl));
        }
        if (hotkeyState.isPressed(R.id.key_cmd)) {
            hotkeyState.setPressed(R.id.key_cmd, false);
            notifyKeyState(R.id.key_cmd, false);
            sendKeyCodes(2, hotkeyState.getKeyCodes(R.id.key_cmd));
        }
        if (hotkeyState.isPressed(R.id.key_alt_or_opt)) {
            hotkeyState.setPressed(R.id.key_alt_or_opt, false);
            notifyKeyState(R.id.key_alt_or_opt, false);
            sendKeyCodes(2, hotkeyState.getKeyCodes(R.id.key_alt_or_opt));
        }
    }

    /**
     * Makes one native call per code in array order, with the third argument fixed at -1. A null
     * or empty array sends nothing.
     */
    private void sendKeyCodes(int keyAction, int[] keyCodes) {
        if (keyCodes != null) {
            for (int keyCode : keyCodes) {
                JNILib.nativeSendKeyboardEvent(keyAction, keyCode, -1);
            }
        }
    }
}
