/*
 * Keeps the auto-connect device UUID in a private SharedPreferences file named per caller tag. The
 * name is the MD5 hex of tag, package name and "_preferences", with "_preferences" appended; if
 * hashing throws, tag plus "_preferences" is used.
 */
package com.galsario.remote.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.galsario.remote.codec.Digests;

public class AutoConnectPreferences {
    public static final String KEY_AUTO_CONNECT_UUID = "SP_KEY_AUTO_CONNECT_UUID";

    private SharedPreferences prefs;
    public AutoConnectPreferences(Context ctx, String tag) {
        
        String prefsName = tag + "_preferences";
        String packageName = ctx.getPackageName();

        try {
            prefsName = Digests.md5Hex((tag + packageName + "_preferences").getBytes()) + "_preferences";
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        prefs = ctx.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }
    
    public String getAutoConnectUuid() {
        // Null, not an empty string, means no UUID is stored.
        return prefs.getString(KEY_AUTO_CONNECT_UUID, null);
    }
    
    public void setAutoConnectUuid(String value) {
        prefs.edit().putString(KEY_AUTO_CONNECT_UUID, value).commit();
    }
}
