/*
 * Turns one mouse action into calls on the input session. The constructor maps the event code to a
 * press code, a release code and two data words, and onPress and onRelease send those codes
 * through sendCode. Codes 11 and 138 become move and wheel calls built from the event's raw data
 * times the scale; every other code goes out as a generic mouse event with the stored data words.
 */
package com.galsario.remote.xpad.actor;

import com.galsario.remote.session.InputSender;
import com.galsario.remote.xpad.IGamepadContext;
import com.galsario.remote.xpad.profile.dao.ActionInfo;
import com.galsario.remote.xpad.profile.dao.EventCode;

public class MouseActor extends AbstractActor {
    public static final int NONE = 0;

    /**
     * Codes sent on press and release; a value of zero or below sends nothing, which is why move,
     * wheel and special events use -1 to act on press only.
     */
    private final int primaryCode, secondaryCode;
    private final long data1, data2;
    private final InputSender session;
    private final ActionInfo.Event event;
    /**
     * Multiplier for the move and wheel values in sendCode; setScale replaces it whatever axis is
     * passed.
     */
    private float scale = 1.0f;

    public MouseActor(final IGamepadContext context, final ActionInfo.Event event) {
        this.event = event;
        this.session = context.getSession();
        final EventCode eCode = event.eCode;
        switch (eCode) {
            case LEFT_BUTTON_CLICK:
                this.primaryCode = 5;
                this.secondaryCode = 6;
                this.data1 = 0;
                this.data2 = 0;
                break;
            case MIDDLE_BUTTON_CLICK:
                this.primaryCode = 14;
                this.secondaryCode = 15;
                this.data1 = 0;
                this.data2 = 0;
                break;
            case RIGHT_BUTTON_CLICK:
                this.primaryCode = 8;
                this.secondaryCode = 9;
                this.data1 = 0;
                this.data2 = 0;
                break;
            case MOUSE_MOVE_TO:
            case MOUSE_MOVE_OFFSET:
                this.primaryCode = eCode.data;
                this.secondaryCode = -1;
                this.data1 = 0;
                // Packs data1 into the high 16 bits and data2 into the low 16, e.g. data1 3 and
                // data2 -2 give 0x0003FFFE.
                this.data2 = ((event.data1 << 16) & 0xffff0000) | ((event.data2) & 0xffff);
                break;
            case MOUSE_WHEEL:
                this.primaryCode = eCode.data;
                this.secondaryCode = -1;
                this.data1 = 0;
                // The wheel packs the pair the other way round: data2 high, data1 low.
                this.data2 = ((event.data2 << 16) & 0xffff0000) | ((event.data1) & 0xffff);
                break;
            case SPECIAL_EVENT:
                this.primaryCode = 96;
                this.secondaryCode = -1;
                // Special events pass both data values through unchanged.
                this.data1 = event.data1;
                this.data2 = event.data2;
                break;
            default:
                // Any other code fails at construction, so a profile with an unsupported mouse
                // event is rejected before any input is sent.
                throw new IllegalArgumentException("invalid mouse event: "+event.eCode);
        }
    }

    @Override
    public void setScale(int which, float scale) {
        this.scale = scale;
    }

    @Override
    public void onPress() {
        if (primaryCode > 0) sendCode(primaryCode);
    }

    @Override
    public void onRelease() {
        if (secondaryCode > 0) sendCode(secondaryCode);
    }

    /**
     * For codes 11 and 138 the stored data words are not used; the event's own data is multiplied
     * by scale and truncated toward zero, e.g. data1 5 with scale 1.5 sends 7.
     */
    private void sendCode(int code) {
        // special process
        switch (code) {
            case 11:
                session.sendMouseMove((int)(event.data1 * scale), (int)(event.data2 * scale));
                break;

            case 138:
                session.sendMouseWheel((int)(event.data1 * scale), (int)(event.data2 * scale));
                break;

            default:
                session.sendMouseEvent(code, data1, data2);
                break;
        }
    }
}
