package com.galsario.remote.xpad;

import android.view.MotionEvent;
import android.view.View;

import com.galsario.remote.utils.InputEventHelper;
import com.galsario.remote.xpad.profile.dao.ScrollWheelInfo;
import com.galsario.remote.xpad.view.WidgetView;

/**
 * An on-screen scroll wheel: dragging up or down turns the remote mouse wheel by the distance
 * moved, scaled like the scroll bar (sensitivity / 5, default 5). Up scrolls up.
 */
public class ScrollWheelViewActor extends AbstractViewActor<WidgetView, ScrollWheelInfo> {
    private float sens;
    private float lastY;

    @Override
    protected WidgetView createView(ScrollWheelInfo info) {
        sens = (info.getSensitivity() > 0 ? info.getSensitivity() : 5) / 5;
        WidgetView v = new WidgetView(getGamepadContext().getContext());
        v.setSkins(getDrawable(info.getBackgroundUp()), null, getDrawable(info.getForegroundUp()), 0);
        if (info.getName() != null) v.setLabel(info.getName());
        return v;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                v.setPressed(true);
                return true;
            case MotionEvent.ACTION_MOVE: {
                int delta = (int) ((lastY - event.getY()) * sens);
                if (delta != 0) {
                    InputEventHelper.sendMouseWheel(0, delta);
                    lastY = event.getY();
                }
                return true;
            }
            default:
                v.setPressed(false);
                return true;
        }
    }
}
