package com.galsario.remote.player;

import android.opengl.GLSurfaceView;

import com.galsario.remote.graphics.egl.ChainComparator;
import com.galsario.remote.graphics.egl.EglConfigChooser;

import javax.microedition.khronos.egl.EGL10;

/**
 * Picks an EGL config with at least the given channel sizes, preferring exactly the given red,
 * green, blue, alpha, depth and stencil sizes, in that order.
 */
public class Rgb565ConfigChooser extends EglConfigChooser implements GLSurfaceView.EGLConfigChooser {

    @SuppressWarnings("unchecked")
    public Rgb565ConfigChooser(int r, int g, int b, int a, int depth, int stencil) {
        super(r, g, b, a);
        setComparator(new ChainComparator(
                new ChainComparator.AttribValueComparator(EGL10.EGL_RED_SIZE, r),
                new ChainComparator.AttribValueComparator(EGL10.EGL_GREEN_SIZE, g),
                new ChainComparator.AttribValueComparator(EGL10.EGL_BLUE_SIZE, b),
                new ChainComparator.AttribValueComparator(EGL10.EGL_ALPHA_SIZE, a),
                new ChainComparator.AttribValueComparator(EGL10.EGL_DEPTH_SIZE, depth),
                new ChainComparator.AttribValueComparator(EGL10.EGL_STENCIL_SIZE, stencil)));
    }
}
