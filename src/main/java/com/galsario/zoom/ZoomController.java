package com.galsario.zoom;

import android.util.Log;

import java.util.Observer;

/**
 * The class for controlling zoom for display on a given surface size.
 *
 * This class has configuration such as {@code enableZoom} to enable or disable certain zoom-related operation. It also
 * controls the margin around the edges near the surface's left, top, right, and bottom side. To implement customized
 * zoom UI such as pan and pinchZoom, use this zoom controller to rescale/reposition the display.
 *
 * <p>
 * This class is NOT thread-safe.
 *
 */
public class ZoomController
{
    private final static String TAG = "ST-Zoom";
    private final static boolean DEBUG = BuildInfo.DEBUG;
    private final ZoomModel model;
    /**
     * Zooming and panning start enabled, and all margins start at zero.
     */
    private boolean zoomEnabled = true;
    private boolean panEnabled = true;

    private int marginLeft;
    private int marginTop;
    private int marginRight;
    private int marginBottom;

    /**
     * By default the whole media is fitted and centered on the surface.
     */
    public ZoomController()
    {
        this(new FitCenterZoomPolicy());
    }

    public ZoomController(ZoomPolicy policy)
    {
        model = new ZoomModel(policy);
        Log.i(TAG, "Zoom Controller initialize");
        Log.i(TAG, "  Zooming " + (zoomEnabled ? "ENABLED" : "DISABLED"));
        Log.i(TAG, "  Panning " + (panEnabled ? "ENABLED" : "DISABLED"));
    }

    /**
     * Sets the given zoom policy.
     *
     * @param policy the zoom policy
     * @return the previous zoom policy
     */
    public ZoomPolicy setPolicy(ZoomPolicy policy)
    {
        return model.setPolicy(policy);
    }

    public ZoomModel getModel()
    {
        return model;
    }

    /**
     * Notifies the controller the surface size is changed.
     *
     * @param width the width of the surface
     * @param height the height of the surface
     */
    public void setSurfaceSize(int width, int height)
    {
        model.setSurfaceSize(width, height);
    }

    /**
     * Notifies the controller the media size is changed.
     *
     * @param width the width of the media displayed on the surface
     * @param height the height of the media
     */
    public void setVideoSize(int width, int height)
    {
        model.setVideoSize(width, height);
    }

    /**
     * Enables or disables zooming. When disabled, {@link #zoomAt(float, float, float)} does nothing. The surface size
     * and media size determind the default zoom ratio.
     *
     * @param enable {@code true} to enable zooming
     */
    public void setZoomEnabled(boolean enable)
    {
        this.zoomEnabled = enable;
    }

    /**
     * Enables or disables panning. When disabled, {@link #pan(float, float)} does nothing and no panning can be made.
     *
     * @param enable {@code true} to enable panning
     */
    public void setPanEnabled(boolean enable)
    {
        this.panEnabled = enable;
    }

    /**
     * Zooms the content to the given ratio at the given point.
     *
     * @param ratio the target ratio
     * @param x the x coordinate to zoom at
     * @param y the y coordinate to zoom at
     */
    public void zoomAt(float ratio, float x, float y)
    {
        if (zoomEnabled) {
            float r2 = model.getRatio();
            // Uses the ratio that was actually set after clamping, so dr is the relative change.
            // Going from 1 to 2 gives dr = 1.
            float dr = (model.setRatio(ratio, false) - r2) / r2;
            // Moves the offset so the content under (x, y) stays under it. With offset 0, x = 100
            // and dr = 1, the offset becomes -100, and content x 100 still maps to surface x 2 *
            // 100 - 100 = 100.
            float dx = (model.getOffsetX() - x) * dr;
            float dy = (model.getOffsetY() - y) * dr;
            if (dx != 0 || dy != 0) {
                int x2 = model.getOffsetX() + (int) dx;
                int y2 = model.getOffsetY() + (int) dy;
                // The ratio and offset are set without notifying, so observers get a single
                // notification below for both changes.
                model.setOffset(x2, y2, false);
            }
            model.notifyIfChanged();
        }
    }

    /**
     * Pans the content.
     *
     * @param dx delta x of panning
     * @param dy delta y of panning
     */
    public void pan(float dx, float dy)
    {
        if (panEnabled && (dx != 0 || dy != 0)) {
            // The deltas are truncated toward zero and not accumulated, so repeated moves of 0.6
            // pixels never pan.
            int x = model.getOffsetX() + (int) dx;
            int y = model.getOffsetY() + (int) dy;
            model.setOffset(x, y, true);
        }
    }

    /**
     * Every margin setter pushes all four margins to the model, which clamps the offset again and
     * notifies if it moved.
     */
    public void setMarginLeft(int v)
    {
        marginLeft = v;
        model.setMargins(marginLeft, marginTop, marginRight, marginBottom);
    }

    public void setMarginTop(int v)
    {
        marginTop = v;
        model.setMargins(marginLeft, marginTop, marginRight, marginBottom);
    }

    public void setMarginRight(int v)
    {
        marginRight = v;
        model.setMargins(marginLeft, marginTop, marginRight, marginBottom);
    }

    public void setMarginBottom(int v)
    {
        marginBottom = v;
        model.setMargins(marginLeft, marginTop, marginRight, marginBottom);
    }

    public void update()
    {
        model.update();
    }

    public int getMarginLeft()
    {
        return marginLeft;
    }

    public int getMarginTop()
    {
        return marginTop;
    }

    public int getMarginRight()
    {
        return marginRight;
    }

    public int getMarginBottom()
    {
        return marginBottom;
    }

    public void setObserver(Observer observer)
    {
        // Removes every existing observer, including those registered through addObserver.
        model.deleteObservers();
        model.addObserver(observer);
    }

    public void addObserver(Observer observer)
    {
        model.addObserver(observer);
    }

    public void removeObserver(Observer observer)
    {
        model.deleteObserver(observer);
    }
}
