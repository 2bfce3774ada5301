package com.galsario.remote.progress;

import android.os.Handler;
import android.os.Looper;

/**
 * The handler the login screens post their steps and results to; it runs on the main thread.
 */
public class LoginHandler extends Handler {
    public LoginHandler() {
        super(Looper.getMainLooper());
    }
}
