/*
 * Per-flavor hooks: setup with a Context, build and support flags, and the intent the splash
 * screen launches next.
 */
package com.galsario.remote;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public interface IFlavorConst {
    public void initialize(Context context);

    public boolean isOemBuild();

    public Intent createLaunchIntent(Activity activity);

    public boolean isSupported();

    public boolean isLicensed();

    public boolean isIdleDetectEnabled();
}
