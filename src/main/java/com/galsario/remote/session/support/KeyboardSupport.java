/*
 * Sends keys from a physical keyboard to the native layer, except keys listed in a table, which
 * are left to the activity. onKey filters events by device, and the static sendKey does the table
 * lookup and the native call.
 */
package com.galsario.remote.session.support;

import android.os.Build;
import android.view.InputDevice;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;

import com.galsario.remote.JNILib;
import com.galsario.remote.utils.InputEventHelper;

import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KeyboardSupport extends KeyDelegate {
    private static final Logger log = LoggerFactory.getLogger("ST-View");

    /**
     * A key mapped to null is blocked. A non-null value would replace the key code before the key
     * is sent.
     */
    private static HashMap<Integer, Integer> blockedKeys = new HashMap<Integer, Integer>() {
        {
            // activity only keys
            put(KeyEvent.KEYCODE_UNKNOWN      , null);
            put(KeyEvent.KEYCODE_VOLUME_UP    , null);
            put(KeyEvent.KEYCODE_VOLUME_DOWN  , null);
            put(KeyEvent.KEYCODE_VOLUME_MUTE  , null);
            put(KeyEvent.KEYCODE_BACK         , null);
            put(KeyEvent.KEYCODE_MENU         , null);
        }
    };


    public KeyboardSupport() {
    }

    public KeyboardSupport(View.OnKeyListener delegate) {
        super(delegate);
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        boolean ret = false;

        // getSource needs API 9. Events from the soft keyboard's virtual device id are excluded.
        if ((Build.VERSION.SDK_INT >= 9)
                && InputEventHelper.hasFlag(event.getSource(), InputDevice.SOURCE_KEYBOARD)
                && (event.getDeviceId() != KeyCharacterMap.VIRTUAL_KEYBOARD)
                ) {
            // android rom has external keyboard

            ret = sendKey(event.getAction(), event.getKeyCode());
        }

        // The delegate is never asked. A false result lets Android handle the key itself, as with
        // the blocked Back and volume keys.
        return ret;
    }

    public static final boolean sendKey(int action, int keyCode)
    {
        // Key actions become message types by adding 1: ACTION_DOWN (0) gives 1 and ACTION_UP (1)
        // gives 2.
        int type = action + 1;
        Integer remappedKey = blockedKeys.get(keyCode);
        if ( remappedKey != null ) {
            keyCode = remappedKey;
        }

        // get returns null both for absent keys and for keys mapped to null, so containsKey tells
        // the two apart. Example: KEYCODE_BACK is present with null, so processed is false and
        // nothing is sent; KEYCODE_A is absent, so it is sent.
        boolean processed = (( !blockedKeys.containsKey(keyCode) ) || ( remappedKey != null ));
        if ( processed ) {
            JNILib.nativeSendKeyboardEvent(type, keyCode, -1);
        }
        return processed;
    }

}
