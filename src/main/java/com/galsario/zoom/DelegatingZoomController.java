/*
 * Stands in for a ZoomController by forwarding each of its public methods to an inner controller
 * that can be swapped at run time. All state, including the model, margins, sizes, flags and
 * observers, lives in whichever inner controller is current.
 */
package com.galsario.zoom;

import java.util.Observer;

public class DelegatingZoomController extends ZoomController
{
    /**
     * Target of every forwarded call. It must be set to a non-null controller before any call is
     * forwarded.
     */
    private ZoomController controller;

    /**
     * The implicit super() call still builds the base class's own ZoomModel with a
     * FitCenterZoomPolicy and logs its start-up lines, but none of the overridden methods use that
     * model.
     */
    public DelegatingZoomController(ZoomController controller)
    {
        setController(controller);
    }

    /**
     * Only the reference changes. Observers, margins and sizes are not carried over, so the new
     * controller's own state applies from then on.
     */
    public void setController(ZoomController controller)
    {
        this.controller = controller;
    }

    @Override
    public ZoomPolicy setPolicy(ZoomPolicy policy)
    {
        // Returns the policy that the inner controller's model held before this call.
        return controller.setPolicy(policy);
    }

    @Override
    public ZoomModel getModel()
    {
        // Returns the inner controller's model, so callers that cache it keep the old model after
        // setController.
        return controller.getModel();
    }

    @Override
    public void setSurfaceSize(int width, int height)
    {
        controller.setSurfaceSize(width, height);
    }

    @Override
    public void setVideoSize(int width, int height)
    {
        controller.setVideoSize(width, height);
    }

    @Override
    public void setZoomEnabled(boolean enable)
    {
        controller.setZoomEnabled(enable);
    }

    @Override
    public void setPanEnabled(boolean enable)
    {
        controller.setPanEnabled(enable);
    }

    @Override
    public void zoomAt(float ratio, float x, float y)
    {
        controller.zoomAt(ratio, x, y);
    }

    @Override
    public void pan(float dx, float dy)
    {
        controller.pan(dx, dy);
    }

    @Override
    public void setMarginLeft(int v)
    {
        controller.setMarginLeft(v);
    }

    @Override
    public void setMarginTop(int v)
    {
        controller.setMarginTop(v);
    }

    @Override
    public void setMarginRight(int v)
    {
        controller.setMarginRight(v);
    }

    @Override
    public void setMarginBottom(int v)
    {
        controller.setMarginBottom(v);
    }

    @Override
    public void update()
    {
        controller.update();
    }

    @Override
    public int getMarginLeft()
    {
        return controller.getMarginLeft();
    }

    @Override
    public int getMarginTop()
    {
        return controller.getMarginTop();
    }

    @Override
    public int getMarginRight()
    {
        return controller.getMarginRight();
    }

    @Override
    public int getMarginBottom()
    {
        return controller.getMarginBottom();
    }

    @Override
    public void setObserver(Observer observer)
    {
        // The inner controller first removes all observers from its model, then adds this one.
        controller.setObserver(observer);
    }

    @Override
    public void addObserver(Observer observer)
    {
        controller.addObserver(observer);
    }

    @Override
    public void removeObserver(Observer observer)
    {
        controller.removeObserver(observer);
    }
}
