package com.galsario.remote.xpad.bar;

import android.widget.Adapter;

/**
 * Adapter whose items can be removed, or relabelled at a given index.
 */
public interface EditableAdapter extends Adapter {
    void removeItem(ProfileManager.Item item);

    void setItem(Object label, int index);
}
