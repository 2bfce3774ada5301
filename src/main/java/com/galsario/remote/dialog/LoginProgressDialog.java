package com.galsario.remote.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

/**
 * The login screens' progress dialog. prepare() runs on every show; a "message" argument replaces
 * the text.
 */
public class LoginProgressDialog extends ProgressDialog {

    public LoginProgressDialog(Context context) {
        super(context);
    }

    public void prepare(Dialog dialog, Bundle args) {
        if (args != null && args.getString("message") != null) {
            setMessage(args.getString("message"));
        }
    }
}
