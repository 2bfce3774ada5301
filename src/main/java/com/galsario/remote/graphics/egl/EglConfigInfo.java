/*
 * Wraps one EGLConfig together with its EGL and display, and memoizes attribute lookups.
 * Comparators that read the same attribute many times therefore query EGL at most once per
 * attribute for each config.
 */
package com.galsario.remote.graphics.egl;

import java.util.HashMap;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

public class EglConfigInfo {
    private final HashMap<Integer, Integer> cache = new HashMap<Integer, Integer>();
    private final EGL10 egl;
    private final EGLDisplay display;
    private final EGLConfig config;

    public EglConfigInfo(EGL10 egl, EGLDisplay display, EGLConfig config) {
        this.egl = egl;
        this.display = display;
        this.config = config;
    }

    /**
     * A failed query is cached as null, so later calls return null without asking EGL again;
     * callers must be ready for a null Integer.
     */
    public Integer getAttrib(int attribute) {
        if (cache.containsKey(attribute) == false) {
            int[] value = new int[1];
            if (egl.eglGetConfigAttrib(display, config, attribute, value)) {
                cache.put(attribute, value[0]);
            } else {
                cache.put(attribute, null);
            }
        }
        return cache.get(attribute);
    }

    public EGLConfig getConfig() {
        return config;
    }
}
