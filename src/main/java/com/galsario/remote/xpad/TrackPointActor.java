/*
 * Turns track-point movement into mouse wheel events, optionally holding a mouse button for the
 * length of a drag. The mode in the info picks the left button, the right button or no button. The
 * first move after a rest sends the press. A move of zero in both axes sends the release and
 * re-arms the press for the next drag.
 */
package com.galsario.remote.xpad;

import com.galsario.remote.session.InputSender;
import com.galsario.remote.xpad.actor.AbstractActor;
import com.galsario.remote.xpad.profile.dao.EventCode;
import com.galsario.remote.xpad.profile.dao.TrackPointInfo;

public class TrackPointActor extends AbstractActor{

    private final InputSender session;
    private float sensitivity;
    /**
     * Starts true so that the very first onMove sends the press code.
     */
    private boolean pressed = true;
    private EventCode pressCode;
    private EventCode releaseCode;

    public TrackPointActor(IGamepadContext context, TrackPointInfo info) {
        session = context.getSession();
        sensitivity = info.getSensitivity();

        switch( info.getTpmode() ) {
            case 1:
                pressCode = EventCode.LEFT_BUTTON_DOWN;
                releaseCode = EventCode.LEFT_BUTTON_UP;
                break;
            case 2:
                pressCode = EventCode.RIGHT_BUTTON_DOWN;
                releaseCode = EventCode.RIGHT_BUTTON_UP;
                break;
            default:
                pressCode = null;
                releaseCode = null;
                break;
        }
    }


    @Override
    public void onMove(float dx, float dy) {
        // dx is cast to long first, dropping its fraction, then scaled; e.g. sensitivity 15 and dx
        // 3.7 give 15*3/10 = 4.5, truncated to 4.
        int x = (int) (sensitivity*(long)dx /10);
        int y = (int) (sensitivity*(long)dy/10);

        if (pressed) { //开始拖拽
            if(pressCode!=null){
                session.sendMouseEvent(pressCode.data,0,0);
            }
            pressed = false;
        }

        // Also sent on the final zero move, as 0,0, before the release.
        session.sendMouseWheel(x,y);
        if (0==dx && 0==dy) { //结束拖拽
            pressed=true;
            if(releaseCode!=null){
                session.sendMouseEvent(releaseCode.data,0,0);
            }
        }
    }
}
