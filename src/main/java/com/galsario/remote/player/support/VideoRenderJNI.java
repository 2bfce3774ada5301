package com.galsario.remote.player.support;

import com.galsario.remote.SessionContext;

/**
 * Java side of a native video sink bound to a session. start() opens the sink, stop() closes it
 * and releases any call blocked in it.
 */
public abstract class VideoRenderJNI {
    protected final SessionContext sessionContext;

    public VideoRenderJNI(SessionContext sessionContext) {
        this.sessionContext = sessionContext;
    }

    public native void start();

    public native void stop();
}
