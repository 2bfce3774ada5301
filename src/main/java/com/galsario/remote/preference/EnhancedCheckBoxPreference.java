package com.galsario.remote.preference;

import android.content.Context;
import android.preference.CheckBoxPreference;

/** The app's check-box preference row. */
public class EnhancedCheckBoxPreference extends CheckBoxPreference {
    public EnhancedCheckBoxPreference(Context context) {
        super(context);
    }
}
