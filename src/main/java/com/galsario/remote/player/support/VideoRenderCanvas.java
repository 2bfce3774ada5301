package com.galsario.remote.player.support;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.galsario.remote.SessionContext;

/**
 * Video frames copied into a Java bitmap (the canvas renderer).
 */
public class VideoRenderCanvas extends VideoRenderJNI {

    public VideoRenderCanvas(SessionContext sessionContext) {
        super(sessionContext);
    }

    /**
     * Blocks for the next frame. 0: the frame is in dst and desktopRect holds its area; -2: dst
     * has the wrong size and desktopRect holds the size needed; anything else: stopped.
     */
    public native int getBitmap(Bitmap dst, Rect desktopRect);
}
