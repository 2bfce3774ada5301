package com.galsario.remote.session.gesture;

import android.view.MotionEvent;
import android.view.View;

import com.galsario.remote.utils.InputEventHelper;

/**
 * Touches in Win8/zoom mode: the first finger acts as the left mouse button at its point (down,
 * move, up), mapped to the remote desktop by InputEventHelper.
 */
public class ZoomModeListener implements View.OnTouchListener {

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                InputEventHelper.sendMouseEvent(5, x, y, 0);
                break;
            case MotionEvent.ACTION_MOVE:
                InputEventHelper.sendMouseEvent(10, x, y, 0);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                InputEventHelper.sendMouseEvent(6, x, y, 0);
                break;
            default:
                break;
        }
        return true;
    }
}
