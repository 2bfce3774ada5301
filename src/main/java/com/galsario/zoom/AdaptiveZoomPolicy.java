package com.galsario.zoom;

/**
 * Implementation of {@link ZoomPolicy} that adapts to the screen orientation.
 *
 * It has the same behavior as {@link FitCenterZoomPolicy} in landscape, but it makes the display fits either the width
 * or height and ignores the other side in portrait.
 */
public class AdaptiveZoomPolicy implements ZoomPolicy
{
    private final static String TAG = "ST-Zoom";
    private final static boolean DEBUG = BuildInfo.DEBUG;

    public AdaptiveZoomPolicy()
    {
    }

    @Override
    public void applyZoom(ZoomModel model, int surfaceWidth, int surfaceHeight, int mediaWidth, int mediaHeight)
    {
        float ratioX = (float) surfaceWidth / mediaWidth;
        float ratioY = (float) surfaceHeight / mediaHeight;
        float min = Math.min(ratioX, ratioY);
        float max = Math.max(ratioX, ratioY);
        int dx = 0;
        // Portrait fills the surface by the larger ratio with dx = 0, bottom-aligned. For a
        // 1080x1920 surface and 1920x1080 media, the ratio is 1.78 and dy is 0. setOffset then
        // clamps this.
        int dy = surfaceHeight - (int) (mediaHeight * max);
        // Only a strictly wider surface uses the fit-center layout, so a square surface takes the
        // portrait path.
        if (surfaceWidth > surfaceHeight) {
            max = Math.min(ratioX, ratioY);
            dx = (surfaceWidth - (int) (mediaWidth * max)) / 2;
            dy = (surfaceHeight - (int) (mediaHeight * max)) / 2;
        }

        // The minimum stays at the fitting ratio, so the user can still zoom out until the whole
        // display is visible.
        model.setMinRatio(min);
        model.setRatio(max, true);
        model.setOffset(dx, dy, true);
    }
}
