package com.galsario.remote.preference;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

/** The app's base preference row. */
public class EnhancedPreference extends Preference {
    public EnhancedPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public EnhancedPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EnhancedPreference(Context context) {
        super(context);
    }
}
