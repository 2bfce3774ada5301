package com.galsario.remote.graphics.egl;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Creates and destroys the EGL surfaces and contexts of a RenderLoop (short names, as RenderLoop
 * calls them).
 */
public interface IRenderFactory {
    /** Receives the EGL instance the loop uses. */
    void a(EGL10 egl);

    /** Creates a window surface for the attached window (a SurfaceHolder or Surface). */
    EGLSurface a(EGLDisplay display, Object window, EGLContext context);

    /** Creates a context for the surface. */
    EGLContext b(EGLDisplay display, EGLSurface surface);

    void a(EGLDisplay display, EGLContext context);

    void a(EGLDisplay display, EGLSurface surface);
}
