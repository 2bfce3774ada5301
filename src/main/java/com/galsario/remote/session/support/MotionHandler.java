/*
 * Turns mouse hover, scroll and button events into remote mouse messages through InputEventHelper.
 * One shared instance keeps the last seen button state, so handleHover and handleButtonEvent diff
 * against the same bits, whichever listener saw the previous event. reset drops the instance, and
 * the next getInstance starts with no buttons held. Positions are sent as view coordinates
 * truncated to int.
 */
package com.galsario.remote.session.support;

import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.InputDevice;
import android.view.MotionEvent;

import com.galsario.remote.utils.InputEventHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MotionHandler {

    private static final Logger log = LoggerFactory.getLogger("ST-View");

    private static MotionHandler instance = null;

    /**
     * Creates the single instance on first use, under the class lock.
     */
    public static synchronized MotionHandler getInstance() {
        if (instance == null) {
            instance = new MotionHandler();
        }
        return instance;
    }

    public static synchronized void reset() {
        instance = null;
    }

    private MotionHandler() {
    }

    /**
     * Button bitmask of the last processed event, as returned by getButtonState; it starts at 0.
     */
    private int buttonState;

    @RequiresApi(12)
    public boolean handleHover(MotionEvent motionEvent) {
        boolean ret = false;

        // An event counts as mouse input when its source has the mouse flag or, on API 14 and
        // later, a mouse tool type. Any other event is not consumed.
        boolean fromKnownSource = InputEventHelper.hasFlag(motionEvent.getSource(), InputDevice.SOURCE_MOUSE);
        if (Build.VERSION.SDK_INT >= 14) {
            fromKnownSource |= InputEventHelper.hasToolType(motionEvent, MotionEvent.TOOL_TYPE_MOUSE);
        }
        if (fromKnownSource) {
            switch (motionEvent.getActionMasked()) {
                case MotionEvent.ACTION_HOVER_MOVE:
                    if (Build.VERSION.SDK_INT >= 14) {
                        // Buttons can change while hovering, so those changes are sent before the
                        // move.
                        sendButtonChanges(motionEvent, false);
                    }
                    // Stylus hover is logged and not consumed, although its button changes were
                    // already sent above.
                    if (Build.VERSION.SDK_INT >= 14 && InputEventHelper.hasFlag(motionEvent.getSource(), InputDevice.SOURCE_STYLUS)) {
                        log.warn("ignore stylus device hover move");
                        ret = false;
                    } else {
                        // 10: mouse move
                        for (int i = 0; i < motionEvent.getHistorySize(); i++) {
                            // Historical samples go out oldest first and the current point last,
                            // so the remote sees every batched position in order.
                            InputEventHelper.sendMouseEvent(10,
                                    (int) motionEvent.getHistoricalX(i),
                                    (int) motionEvent.getHistoricalY(i), 0);
                        }
                        InputEventHelper.sendMouseEvent(10, (int) motionEvent.getX(),
                                (int) motionEvent.getY(), 0);
                        ret = true;
                    }
                    break;
                case MotionEvent.ACTION_HOVER_ENTER:
                case MotionEvent.ACTION_HOVER_EXIT:
                    // TODO:  handle ENTER/EXIT?
                    ret = true;
                    break;
                case MotionEvent.ACTION_SCROLL:
                    // Both axes are multiplied by -20 and rounded, horizontal first: a VSCROLL of
                    // 1.0 becomes -20 and 0.5 becomes -10.
                    InputEventHelper.sendMouseWheel(Math.round(motionEvent.getAxisValue(MotionEvent.AXIS_HSCROLL) * -20),
                            Math.round(motionEvent.getAxisValue(MotionEvent.AXIS_VSCROLL) * -20)
                    );
                    ret = true;
                    break;
                default:
                    break;
            }
        }
        return ret;
    }

    @RequiresApi(14)
    public boolean handleButtonEvent(MotionEvent motionEvent) {
        boolean ret = false;

        boolean fromKnownSource = InputEventHelper.hasFlag(motionEvent.getSource(), InputDevice.SOURCE_MOUSE);
        if (Build.VERSION.SDK_INT >= 14) {
            fromKnownSource |= InputEventHelper.hasToolType(motionEvent, MotionEvent.TOOL_TYPE_MOUSE);
        }
        if (fromKnownSource) {
            switch (motionEvent.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_CANCEL:
                    // Down, up, move and cancel all diff the button state and are all consumed;
                    // only move also sends positions.
                    sendButtonChanges(motionEvent, true);
                    if (motionEvent.ACTION_MOVE == motionEvent.getActionMasked()) {
                        for (int i = 0; i < motionEvent.getHistorySize(); i++) {
                            InputEventHelper.sendMouseEvent(10,
                                    (int) motionEvent.getHistoricalX(i),
                                    (int) motionEvent.getHistoricalY(i), 0);
                        }
                        InputEventHelper.sendMouseEvent(10, (int) motionEvent.getX(),
                                (int) motionEvent.getY(), 0);
                    }
                    ret = true;

                    break;
                default:
                    break;
            }
        }

        return ret;
    }

    @RequiresApi(14)
    private boolean sendButtonChanges(MotionEvent motionEvent, boolean disableHoverMove) {
        boolean ret = false;
        int type = -1;
        int buttonStateOld, buttonPressed, buttonReleased;
        buttonStateOld = buttonState;
        buttonState = motionEvent.getButtonState();
        // Bits set now but not before are presses, and bits set before but not now are releases.
        // Example: old PRIMARY|SECONDARY (3) and new PRIMARY (1) give pressed 0 and released 2, so
        // only type 9 is sent.
        buttonPressed = buttonState & ~buttonStateOld;
        buttonReleased = buttonStateOld & ~buttonState;

        // 5/6: left, 14/15: middle, 8/9: right button down/up
        if ((buttonPressed & MotionEvent.BUTTON_PRIMARY) != 0) {
            type = 5;
            sendButtonEvent(motionEvent, type);
        }
        if ((buttonPressed & MotionEvent.BUTTON_TERTIARY) != 0) {
            type = 14;
            sendButtonEvent(motionEvent, type);
        }
        // SECONDARY and BACK both map to the right button, so when both are pressed in one event
        // only one type 8 is sent. All presses are sent before any releases.
        if ((buttonPressed & MotionEvent.BUTTON_SECONDARY) != 0) {
            type = 8;
            sendButtonEvent(motionEvent, type);
        } else if ((buttonPressed & MotionEvent.BUTTON_BACK) != 0) {
            type = 8;
            sendButtonEvent(motionEvent, type);
        }
        if ((buttonReleased & MotionEvent.BUTTON_PRIMARY) != 0) {
            type = 6;
            sendButtonEvent(motionEvent, type);
        }
        if ((buttonReleased & MotionEvent.BUTTON_TERTIARY) != 0) {
            type = 15;
            sendButtonEvent(motionEvent, type);
        }
        if ((buttonReleased & MotionEvent.BUTTON_SECONDARY) != 0) {
            type = 9;
            sendButtonEvent(motionEvent, type);
        } else if ((buttonReleased & MotionEvent.BUTTON_BACK) != 0) {
            type = 9;
            sendButtonEvent(motionEvent, type);
        }

        // The result tells whether any button event was sent.
        if (type != -1) {
            ret = true;
        }

        return ret;
    }

    private void sendButtonEvent(MotionEvent motionEvent, int type) {
        log.trace("type:{}({})", InputEventHelper.getMouseMsgName(type), type);
        // Button events carry the current pointer position, not a historical one.
        InputEventHelper.sendMouseEvent(type, (int) motionEvent.getX(), (int) motionEvent.getY(), 0);
    }
}
