/*
 * Abstract base that joins the JNI renderer with the surface callbacks, leaving surface handling
 * to subclasses.
 */
package com.galsario.remote.player.support;

import com.galsario.remote.SessionContext;

public abstract class VideoRenderBase extends VideoRenderJNI implements ISurfaceCallback {
    public VideoRenderBase(SessionContext sessionContext) {
        super(sessionContext);
    }


}
