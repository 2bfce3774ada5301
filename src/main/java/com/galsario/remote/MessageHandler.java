package com.galsario.remote;

import android.os.Handler;

/**
 * A plain main-looper Handler: the connect dialogs post their replies to it (100 password,
 * 103 OS credentials, 104 personal code, 105 cancel) and MainActivity's subclass handles them.
 */
public class MessageHandler extends Handler {
}
