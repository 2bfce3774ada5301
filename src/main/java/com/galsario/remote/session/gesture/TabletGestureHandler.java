package com.galsario.remote.session.gesture;

import android.content.Context;

import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.zoom.ZoomController;

/**
 * The tablet desktop gestures: WhiteboardHdOnGestureListener with no handler set already maps
 * them (click on tap-up, left drag in and out of the content, double tap, pinch zoom, wheel
 * scroll, two-finger pan). This gives it the members GestureController uses.
 */
public class TabletGestureHandler extends WhiteboardHdOnGestureListener {

    public TabletGestureHandler(Context ctx, ServerInfoBean serverInfo) {
        super(ctx);
    }

    public void setZoomController(ZoomController zoomController) {
        setZoomPolicy(zoomController);
    }
}
