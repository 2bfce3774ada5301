package com.galsario.remote.graphics.egl;

import javax.microedition.khronos.egl.EGL;
import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.opengles.GL;

/**
 * Draws for a render loop. RenderLoop calls the short names, GLSurfaceViewBridge the readable
 * ones; the short names stand for the readable ones.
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

    default void a(EGL10 egl, GL gl) {
        onContextCreated(egl, gl);
    }

    default void a(int width, int height) {
        onSizeChanged(width, height);
    }

    default boolean a() {
        return drawFrame();
    }

    default void c() {
        releaseRenderers();
    }

    default void b() {
        onContextReleased();
    }
}
