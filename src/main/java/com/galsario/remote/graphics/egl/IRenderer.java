package com.galsario.remote.graphics.egl;

import javax.microedition.khronos.egl.EGL;
import javax.microedition.khronos.opengles.GL;

/**
 * Draws for a render loop or a GLSurfaceViewBridge.
 */
public interface IRenderer {
    /** A new context was made current. */
    void onContextCreated(EGL egl, GL gl);

    void onSizeChanged(int width, int height);

    /** Draws one frame; true if the buffers are to be swapped. */
    boolean drawFrame();

    /** Releases GL objects while the context is still current. */
    void releaseRenderers();

    /** The context is gone. */
    void onContextReleased();
}
