package com.galsario.remote.preference.pad;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.galsario.remote.preference.SettingsScreenBuilder;

/** The general settings page, built by SettingsScreenBuilder over the default preferences. */
public class FragmentGeneral extends PreferenceFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPreferenceScreen(new SettingsScreenBuilder().buildScreen(getActivity(), getPreferenceManager()));
    }
}
