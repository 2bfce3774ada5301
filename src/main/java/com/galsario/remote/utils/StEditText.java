package com.galsario.remote.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The EditText used by the account forms' layouts.
 */
public class StEditText extends EditText {

    public StEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
