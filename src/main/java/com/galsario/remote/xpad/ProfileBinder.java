package com.galsario.remote.xpad;

import android.content.Context;

import com.galsario.remote.xpad.bar.ProfileManager;

/**
 * Binding layer between the overlay and the selected profile: keeps the profile item in use.
 */
public class ProfileBinder {
    private ProfileManager.Item item;

    public ProfileBinder(Context context) {
    }

    public void bind(ProfileManager.Item item) {
        this.item = item;
    }

    public ProfileManager.Item getItem() {
        return item;
    }
}
