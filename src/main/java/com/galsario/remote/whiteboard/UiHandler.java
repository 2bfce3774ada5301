package com.galsario.remote.whiteboard;

import android.os.Handler;
import android.os.Looper;

/**
 * The whiteboard's own handler: its messages are handled on the UI thread.
 */
public class UiHandler extends Handler {
    public UiHandler() {
        super(Looper.getMainLooper());
    }
}
