package com.galsario.remote.bean;

/**
 * Screen size in pixels in the device's natural orientation, with that orientation (as
 * Configuration.orientation) and the heights of the system bars.
 */
public class DisplayInfo {
    public int width;
    public int height;
    public int naturalOrientation;
    public int navigationBarHeight;
    public int statusBarHeight;
}
