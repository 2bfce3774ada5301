/*
 * Forwards each change of the observed zoom model to a renderer as offsets and scale.
 */
package com.galsario.remote.player;

import com.galsario.zoom.ZoomModel;

import java.util.Observable;
import java.util.Observer;

public class ZoomObserver implements Observer {

    private final IDesktopRenderer renderer;

    public ZoomObserver(IDesktopRenderer renderer) {
        this.renderer = renderer;
    }

    @Override
    public void update(Observable observable, Object data) {
        // The cast assumes only a ZoomModel notifies this observer; any other Observable throws
        // ClassCastException here. The integer offsets widen to float for setZoom.
        ZoomModel zoomModel = (ZoomModel) observable;

        float zoomScale = zoomModel.getRatio();
        int left = zoomModel.getOffsetX();
        int top = zoomModel.getOffsetY();

        renderer.setZoom(left, top, zoomScale);
    }

}
