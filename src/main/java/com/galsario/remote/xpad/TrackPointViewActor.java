package com.galsario.remote.xpad;

import android.view.MotionEvent;
import android.view.View;

import com.galsario.remote.xpad.profile.dao.TrackPointInfo;
import com.galsario.remote.xpad.view.WidgetView;

/**
 * An on-screen trackpoint: while held, every move sends the nub's offset from the centre to a
 * TrackPointActor (a relative mouse move scaled by the sensitivity); lifting sends the closing
 * (0,0) move, which ends the drag and lets go of the button a trackpoint mode holds.
 */
public class TrackPointViewActor extends AbstractViewActor<WidgetView, TrackPointInfo> {
    private TrackPointActor actor;
    private boolean moving;

    @Override
    protected WidgetView createView(TrackPointInfo info) {
        actor = new TrackPointActor(getGamepadContext(), info);
        WidgetView v = new WidgetView(getGamepadContext().getContext());
        v.setSkins(getDrawable(info.getBackgroundUp()), null, getDrawable(info.getForegroundUp()), 0);
        if (info.getName() != null) v.setLabel(info.getName());
        return v;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        float dx = event.getX() - v.getWidth() / 2f;
        float dy = event.getY() - v.getHeight() / 2f;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_MOVE:
                getView().setForegroundOffset(dx / 4, dy / 4);
                if (dx != 0 || dy != 0) {
                    moving = true;
                    actor.onMove(dx, dy);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                onRelease();
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onRelease() {
        getView().setForegroundOffset(0, 0);
        if (moving) actor.onMove(0, 0);
        moving = false;
    }
}
