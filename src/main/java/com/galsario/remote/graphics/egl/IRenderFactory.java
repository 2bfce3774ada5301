package com.galsario.remote.graphics.egl;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Creates and destroys the EGL surfaces and contexts of a RenderLoop.
 */
public interface IRenderFactory {
    /** Receives the EGL instance the loop uses. */
    void setEgl(EGL10 egl);

    /** Creates a window surface for the attached window (a SurfaceHolder or Surface). */
    EGLSurface createWindowSurface(EGLDisplay display, Object window, EGLContext context);

    /** Creates a context for the surface. */
    EGLContext createContext(EGLDisplay display, EGLSurface surface);

    void destroyContext(EGLDisplay display, EGLContext context);

    void destroySurface(EGLDisplay display, EGLSurface surface);
}
