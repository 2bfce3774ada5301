package com.galsario.remote.xpad.key;

/**
 * One row entry of the shortcuts dialog: the icon of a button and its name.
 */
public class ShortcutItem {
    public final int iconResId;
    public final String name;

    public ShortcutItem(int iconResId, String name) {
        this.iconResId = iconResId;
        this.name = name;
    }
}
