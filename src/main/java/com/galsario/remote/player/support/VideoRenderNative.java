/*
 * Hands the Android Surface to native code: it is attached on creation and detached on
 * destruction. Size changes are ignored, and no surface state is kept on the Java side.
 */
package com.galsario.remote.player.support;

import android.view.Surface;

import com.galsario.remote.SessionContext;

public class VideoRenderNative extends VideoRenderBase {
    public VideoRenderNative(SessionContext sessionContext) {
        super(sessionContext);
    }

    private native void attachSurface(Surface surface);

    private native void detachSurface();

    @Override
    public void surfaceCreated(Surface surface) {
        this.attachSurface(surface);
    }

    @Override
    public void surfaceChanged(Surface surface, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(Surface surface) {
        this.detachSurface();
    }


}
