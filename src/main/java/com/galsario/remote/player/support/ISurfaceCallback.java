package com.galsario.remote.player.support;

import android.view.Surface;

/**
 * The surface lifecycle a video renderer follows (from TextureViewRenderer).
 */
public interface ISurfaceCallback {
    void surfaceCreated(Surface surface);

    void surfaceChanged(Surface surface, int format, int width, int height);

    void surfaceDestroyed(Surface surface);
}
