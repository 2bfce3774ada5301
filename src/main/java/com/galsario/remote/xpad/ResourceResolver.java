package com.galsario.remote.xpad;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

/**
 * Maps the drawable entry names stored in profiles to resource ids and back. Unknown or empty
 * names give 0; id 0 or an unknown id gives null.
 */
public class ResourceResolver {
    private final Context context;

    public ResourceResolver(Context context) {
        this.context = context;
    }

    public int getResourceId(String name) {
        if (TextUtils.isEmpty(name)) return 0;
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public int getResId(String name) {
        return getResourceId(name);
    }

    public int getDrawableId(String name) {
        return getResourceId(name);
    }

    public String getResourceName(int id) {
        if (id == 0) return null;
        try {
            return context.getResources().getResourceEntryName(id);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    public String getResName(int id) {
        return getResourceName(id);
    }
}
