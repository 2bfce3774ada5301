package com.galsario.remote.bean;

import java.io.Serializable;

import proguard.annotation.Keep;

/**
 * What the connect step learns about the remote host. The native connect fills width, height,
 * type and version; mAuthResult holds the connect result code. Field names are read by native
 * code, so they must not change.
 */
@Keep
public class ServerInfoBean implements Serializable {
    private static final long serialVersionUID = 1L;

    public int mAuthResult;

    private int width;
    private int height;
    /** The host OS, as ServerBean.SERVER_TYPE_* (3 mac, 5 windows). */
    private int type;
    /** The streamer version as one number, compared against minimums by the whiteboard tools. */
    private int version;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getVersion() {
        return version;
    }
}
