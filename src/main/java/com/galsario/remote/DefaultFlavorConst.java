package com.galsario.remote;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * The settings of this build. The splash screen leads to the login launched by the companion app
 * (PortalActivity), which reads the launcher's data from its own intent, so the launch intent
 * carries the extras and data the app was started with. The idle detector runs in this build.
 */
public class DefaultFlavorConst implements IFlavorConst {

    /** Runs before a screen closes on idle timeout or portal close; this build keeps no state to reset. */
    @Override
    public void initialize(Context context) {
    }

    @Override
    public boolean isOemBuild() {
        return false;
    }

    @Override
    public Intent createLaunchIntent(Activity activity) {
        Intent intent = new Intent(activity, PortalActivity.class);
        Intent launch = activity.getIntent();
        if (launch != null) {
            if (launch.getExtras() != null) {
                intent.putExtras(launch.getExtras());
            }
            intent.setData(launch.getData());
        }
        return intent;
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    /** No licence can be verified here. */
    @Override
    public boolean isLicensed() {
        return false;
    }

    @Override
    public boolean isIdleDetectEnabled() {
        return isSupported();
    }
}
