package com.galsario.remote.preference;

import android.content.Context;
import android.preference.ListPreference;

/** The app's list preference row. */
public class EnhancedListPreference extends ListPreference {
    public EnhancedListPreference(Context context) {
        super(context);
    }
}
