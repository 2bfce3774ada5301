package com.galsario.remote.player.support;

import com.galsario.remote.SessionContext;

/**
 * Video frames drawn by native code with OpenGL ES 2 on the GL thread.
 */
public class VideoRenderGL2 extends VideoRenderJNI {

    public VideoRenderGL2(SessionContext sessionContext) {
        super(sessionContext);
    }

    /**
     * Draws for the given reason (1 surface created, 2 surface changed, 3 queued event, 4 frame);
     * true asks for another render.
     */
    public native boolean draw(int reason);

    public native void setSurfaceSize(int width, int height);

    /** Blocks for the next event: bit 1 render, bit 2 queue a draw; negative ends polling. */
    public native int poll();

    public native void zoom(float offsetX, float offsetY, float scale);
}
