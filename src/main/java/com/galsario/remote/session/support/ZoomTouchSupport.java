/*
 * Watches single-finger touch downs on a zoomable view and tells HotkeyManager where each one
 * landed in content coordinates. The event is then always passed to the touch delegate, so this
 * listener never consumes touches itself.
 */
package com.galsario.remote.session.support;

import android.view.MotionEvent;
import android.view.View;

import com.galsario.remote.hotkey.HotkeyManager;
import com.galsario.zoom.ZoomController;
import com.galsario.zoom.ZoomModel;

public class ZoomTouchSupport extends TouchDelegate
{
    private ZoomController zoomController;

    public ZoomTouchSupport(View.OnTouchListener delegate, ZoomController controller)
    {
        super(delegate);
        zoomController = controller;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int pointerCount = event.getPointerCount();

        // Multi-touch events pass through untouched.
        if ( pointerCount == 1 )
        {
            switch (event.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                    ZoomModel zoomModel = zoomController.getModel();
                    // Touches outside the zoomed content area are not reported; those inside are
                    // mapped from view to content coordinates by the zoom model.
                    if (!zoomModel.isOutside(event.getX(), event.getY()))
                    {
                        HotkeyManager.getInstance().onTouchDown(zoomModel.toContent(event.getX(), event.getY()));
                    }
            }
        }

        return super.onTouch(view, event);
    }
}
