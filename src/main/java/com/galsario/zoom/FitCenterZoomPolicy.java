package com.galsario.zoom;

/**
 * Implementation of {@link ZoomPolicy} that makes the entire display is visible centered on the surface.
 *
 * It fits the whole display on the surface by scaling based on the smaller ratio of surface size to media size.
 */
public class FitCenterZoomPolicy implements ZoomPolicy
{
    private final static String TAG = "ST-Zoom";
    private final static boolean DEBUG = BuildInfo.DEBUG;

    public FitCenterZoomPolicy()
    {
    }

    @Override
    public void applyZoom(ZoomModel model, int surfaceWidth, int surfaceHeight, int mediaWidth, int mediaHeight)
    {
        // For a 1080x1920 surface and 1920x1080 media, the ratio is min(0.5625, 1.78) = 0.5625.
        // The media scales to 1080x607, so dx = 0 and dy = 656.
        float ratio = Math.min((float) surfaceWidth / mediaWidth, (float) surfaceHeight / mediaHeight);
        int dx = (surfaceWidth - (int) (mediaWidth * ratio)) / 2;
        int dy = (surfaceHeight - (int) (mediaHeight * ratio)) / 2;

        // The minimum ratio is set before the ratio so the new value is not clamped by the old
        // minimum. It also stops zooming out past the fitted size.
        model.setMinRatio(ratio);
        model.setRatio(ratio, true);
        model.setOffset(dx, dy, true);
    }
}
