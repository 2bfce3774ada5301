/*
 * Locks the activity to the orientation it is currently displayed in, choosing normal or reverse
 * landscape or portrait from the configuration and the display rotation; unlockOrientation hands
 * the choice back to the system.
 */
package com.galsario.remote.session;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.Surface;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OrientationHelper {
    private static final Logger LOG = LoggerFactory.getLogger("ST-View");

    private final Activity activity;
    private final int unspecifiedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    /**
     * 8 and 9 are the platform's reverse landscape and reverse portrait values, present from API
     * level 9; older releases fall back to plain landscape and portrait.
     */
    private final int reverseLandscape = (android.os.Build.VERSION.SDK_INT > 8 ? 8
            : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    private final int portraitOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    private final int reversePortrait = (android.os.Build.VERSION.SDK_INT <= 8 ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            : 9);

    public OrientationHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Example: a landscape configuration at rotation 270 requests reverseLandscape, 8 on API 9 and
     * later; a portrait configuration at rotation 90 requests reversePortrait, 9; landscape at
     * rotation 0 or 90 stays plain landscape.
     */
    public void applyOrientation() {
        int screenOrientation = portraitOrientation;
        int orientation = activity.getResources()
                .getConfiguration().orientation;
        int rotation = activity.getWindowManager()
                .getDefaultDisplay().getRotation();

        switch (orientation) {
            case Configuration.ORIENTATION_LANDSCAPE: {
                switch (rotation) {
                    case Surface.ROTATION_0:
                        screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                        break;
                    case Surface.ROTATION_90:
                        screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                        break;
                    case Surface.ROTATION_180:
                        screenOrientation = reverseLandscape;
                        break;
                    case Surface.ROTATION_270:
                        screenOrientation = reverseLandscape;
                        break;
                    // An unexpected rotation counts as reversed in landscape, but in portrait the
                    // initial portrait value is kept.
                    default:
                        screenOrientation = reverseLandscape;
                        break;
                }
            }
            break;

            case Configuration.ORIENTATION_PORTRAIT: {
                switch (rotation) {
                    case Surface.ROTATION_0:
                        screenOrientation = portraitOrientation;
                        break;
                    case Surface.ROTATION_90:
                        screenOrientation = reversePortrait;
                        break;
                    case Surface.ROTATION_180:
                        screenOrientation = reversePortrait;
                        break;
                    case Surface.ROTATION_270:
                        screenOrientation = portraitOrientation;
                        break;
                    default:
                        break;
                }
            }
            break;

            // A configuration that is neither landscape nor portrait gets sensor landscape, which
            // allows both landscape directions.
            default: {
                screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
            }
            break;
        }

        activity.setRequestedOrientation(screenOrientation);
    }

    /**
     * Clears the lock set by applyOrientation.
     */
    public void unlockOrientation() {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    public void checkOrientation() {
        int orientation = activity.getResources()
                .getConfiguration().orientation;
        int rotation = activity.getWindowManager()
                .getDefaultDisplay().getRotation();
    }
}
