/*
 * Turns Back and Menu key events that come from a mouse into remote right-button and middle-button
 * events, and passes everything else down the KeyDelegate chain. onKey picks a mouse message type
 * from the key code and the action. sendMouseEvent then packs the coordinates and hands the event
 * to the native layer. A mouse Back or Menu key is reported as consumed even when no message is
 * sent.
 */
package com.galsario.remote.session.support;

import android.os.Build;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.View;

import com.galsario.remote.JNILib;
import com.galsario.remote.utils.InputEventHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BackMenuKeySupport extends KeyDelegate {

    private static final Logger log = LoggerFactory.getLogger("ST-View");

    public BackMenuKeySupport() {
    }

    public BackMenuKeySupport(View.OnKeyListener delegate) {
        super(delegate);
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        boolean ret = false;
        int type = -1;

        // Only events whose source carries the mouse flag are considered, and only from API 9,
        // where getSource exists.
        if ((Build.VERSION.SDK_INT >= 9)
                && InputEventHelper.hasFlag(event.getSource(), InputDevice.SOURCE_MOUSE)) {

            {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        ret = true;
                        // On API 15 and later no type is set here, so a mouse Back key is still
                        // consumed but nothing goes to the native layer.
                        if (Build.VERSION.SDK_INT < 15) {
                            switch (event.getAction()) {
                                case KeyEvent.ACTION_DOWN:
                                    // right button down
                                    type = 8;
                                    break;
                                case KeyEvent.ACTION_UP:
                                    // right button up
                                    type = 9;
                                    break;
                            }
                        }
                        break;
                    case KeyEvent.KEYCODE_MENU:
                        ret = true;
                        if (Build.VERSION.SDK_INT < 15) {
                            switch (event.getAction()) {
                                case KeyEvent.ACTION_DOWN:
                                    // middle button down
                                    type = 14;
                                    break;
                                case KeyEvent.ACTION_UP:
                                    // middle button up
                                    type = 15;
                                    break;
                            }
                        }
                        break;
                    default:
                        break;
                }

                // type stays -1 for other keys and for actions other than down or up, so nothing
                // is sent for them.
                if (type != -1) {
                    ret = sendMouseEvent(type, 0, 0, 0);
                }
            }
        }

        // The delegate is asked only when this listener did not consume the event.
        return ret || super.onKey(view, keyCode, event);
    }

    private boolean sendMouseEvent(int type, int x, int y, int wheel) {
        // x goes into the low 16 bits and y into the high 16 bits, so x=3, y=2 gives 0x00020003.
        // Callers here always pass 0 and 0, so pos is 0. The method always returns true.
        int pos = 0x0000ffff & x;
        pos |= (0xffff0000 & (y << 16));
        JNILib.nativeSendMouseEventX(type, pos, wheel);
        return true;
    }
}
