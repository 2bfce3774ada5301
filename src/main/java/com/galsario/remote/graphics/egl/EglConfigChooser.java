/*
 * Picks one EGLConfig for a display. It first asks EGL for the configs that satisfy the requested
 * red, green, blue and alpha sizes, then keeps the one the comparator ranks highest. The
 * comparator starts null and is only consulted when EGL returns more than one config, so
 * setComparator must be called before chooseConfig can meet that case.
 */
package com.galsario.remote.graphics.egl;

import java.util.Comparator;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

public class EglConfigChooser {
    private final int redSize;
    private final int greenSize;
    private final int blueSize;
    private final int alphaSize;
    /**
     * Null until setComparator is called; with exactly one matching config the selection loop
     * never runs and it is not used.
     */
    private Comparator<EglConfigInfo> comparator;

    public EglConfigChooser(int redSize, int greenSize, int blueSize, int alphaSize) {
        this.redSize = redSize;
        this.greenSize = greenSize;
        this.blueSize = blueSize;
        this.alphaSize = alphaSize;
    }

    protected void setComparator(Comparator<EglConfigInfo> comparator) {
        this.comparator = comparator;
    }

    /**
     * Find the desired configuration from available ones.
     */
    public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
        EGLConfig result = null;
        // Key/value pairs closed by EGL_NONE; eglChooseConfig treats these sizes as minimum
        // requirements.
        int[] attributes = new int[]{
                EGL10.EGL_RED_SIZE, redSize,
                EGL10.EGL_GREEN_SIZE, greenSize,
                EGL10.EGL_BLUE_SIZE, blueSize,
                EGL10.EGL_ALPHA_SIZE, alphaSize,
                EGL10.EGL_NONE
        };

        int[] numConfigs = new int[1];

        // This first call passes no array, so it only counts the matching configs into
        // numConfigs[0].
        boolean success = egl.eglChooseConfig(display, attributes, null, 0, numConfigs);
        // A failed query or zero matches skips selection, and null is returned.
        if (success == true && numConfigs[0] != 0) {
            // at least one entry in the list of configurations, enumerate
            // them manually
            EGLConfig[] configs = new EGLConfig[numConfigs[0]];
            success = egl.eglChooseConfig(display, attributes, configs, configs.length, numConfigs);
            if (success != true) {
                throw new AssertionError();
            }
            // The second call must fill exactly as many configs as the first call counted.
            if (numConfigs[0] != configs.length) {
                throw new AssertionError();
            }

            EglConfigInfo winner = new EglConfigInfo(egl, display, configs[0]);
            // A linear scan where a config replaces the winner only when it compares strictly
            // greater, so on ties (0) the earlier config in EGL's list is kept.
            for (int i = 1; i < configs.length; i += 1) {
                // check this config for the capabilities we want
                final EglConfigInfo info = new EglConfigInfo(egl, display, configs[i]);

                // a config that compares greater than the current winner replaces it
                if (comparator.compare(winner, info) < 0) {
                    winner = info;
                }
            }

            result = winner.getConfig();
        }

        return result;
    }
}
