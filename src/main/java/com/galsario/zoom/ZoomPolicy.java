package com.galsario.zoom;

/**
 * The interface for implementing zoom policy.
 *
 * @see FitCenterZoomPolicy
 */
public interface ZoomPolicy
{
    /**
     * Applies zoom policy to the zoom model based on surface and media sizes.
     *
     *
     * @param model The target {@link ZoomModel} to apply zoom policy.
     * @param surfaceWidth The width of surface.
     * @param surfaceHeight The height of surface.
     * @param mediaWidth The width of the media displayed on the surface.
     * @param mediaHeight The height of the media.
     */
    public void applyZoom(ZoomModel model, int surfaceWidth, int surfaceHeight, int mediaWidth, int mediaHeight);
}
