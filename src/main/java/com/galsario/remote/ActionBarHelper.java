/*
 * Wraps an activity's action bar so screens can set titles and the home/up button, with behavior
 * chosen by platform level. The constructor caches the bar and, on releases before Ice Cream
 * Sandwich, replaces its background with a horizontally tiled bitmap taken from the theme. The
 * title setters switch title display on before setting text. setHomeAsUp uses one of two
 * strategies: below Jelly Bean MR2 it only toggles the home button, and from Jelly Bean MR2 up it
 * shows the up arrow with a given or theme-supplied indicator.
 */
package com.galsario.remote;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import com.galsario.enterprise.CACHATTO.R;
import com.galsario.remote.utils.ViewUtil;

public class ActionBarHelper {

    /**
     * Cached in the constructor; every public method dereferences it, so callers need an activity
     * that has an action bar.
     */
    private ActionBar actionBar;

    /**
     * Kept so setHomeAsUp can resolve the theme attribute for the default back indicator.
     */
    private Activity activity;

    public ActionBarHelper(Activity activity) {
        this.actionBar = activity.getActionBar();
        this.activity = activity;
        // Runs after both fields are set; it does nothing from Ice Cream Sandwich up or when the
        // bar is null.
        applyHoneycombBackground(activity, actionBar);
    }

    public void setTitleRes(int resId) {
        // Title display is switched on first, so a title set after setTitleEnabled(false) still
        // becomes visible.
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(resId);
    }
    public void setTitle(CharSequence title) {
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(title);
    }

    public void setTitleEnabled(boolean enabled) {
        actionBar.setDisplayShowTitleEnabled(enabled);
    }

    public void setHomeAsUp(boolean isUp, int iconId) {

        // Below Ice Cream Sandwich nothing is changed at all.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {

                // On these releases the up arrow stays hidden in both branches; isUp only decides
                // whether the home button is clickable, and iconId is ignored.
                if (isUp) {
                    actionBar.setDisplayHomeAsUpEnabled(false);
                    actionBar.setHomeButtonEnabled(true);
                } else {
                    actionBar.setDisplayHomeAsUpEnabled(false);
                    actionBar.setHomeButtonEnabled(false);
                }
            } else {

                actionBar.setDisplayHomeAsUpEnabled(isUp);
                if (isUp) {
                    // The home icon is hidden so only the up indicator shows.
                    actionBar.setDisplayShowHomeEnabled(false);
                    if (iconId == 0) {
                        // no icon given: use the theme's back indicator
                        TypedValue outValue = new TypedValue();
                        // With resolveRefs true, references are followed so resourceId names the
                        // final drawable; a theme without the attribute is treated as a setup
                        // error.
                        if (!activity.getTheme().resolveAttribute(
                                R.attr.stActionBarBack, outValue, true)) {
                            throw new IllegalStateException("Expected theme to define "
                                    + "attribute stActionBarBack.");
                        }
                        iconId = outValue.resourceId;
                    }
                    actionBar.setHomeAsUpIndicator(iconId);
                }
            }
        }
    }

    public void disableHomeAsUp(Context context) {
        actionBar.setDisplayHomeAsUpEnabled(false);
    }

    /**
     * Only acts below Ice Cream Sandwich and with a non-null bar; the bitmap repeats along X so
     * one narrow image fills any bar width, and a missing theme attribute throws.
     */
    private static void applyHoneycombBackground(Context context, ActionBar actionBar) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH && actionBar != null) {
            TypedValue outValue = new TypedValue();
            if (!context.getTheme().resolveAttribute(R.attr.stTitleBackgroundHoneyComb, outValue, true)) {
                throw new IllegalStateException("Expected theme to define "
                        + "attribute stTitleBackgroundHoneyComb.");
            }
            Resources r = context.getResources();
            BitmapDrawable titleBarBackground = new BitmapDrawable(r, BitmapFactory.decodeResource(r, outValue.resourceId));
            titleBarBackground.setTileModeX(Shader.TileMode.REPEAT);

            actionBar.setBackgroundDrawable(titleBarBackground);
        }
    }

    /**
     * On Jelly Bean MR2 and later it sets the up indicator directly; on older releases it finds
     * the view whose id ViewUtil resolves for the name "up" and, if present, sets its image as an
     * ImageView.
     */
    private static void setHomeIndicator(Activity activity, int id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ActionBar actionBar = activity.getActionBar();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                actionBar.setHomeAsUpIndicator(id);
            } else {
                View upView = activity.findViewById(ViewUtil.getIdByName("up"));
                if (upView != null)
                    ((ImageView) upView).setImageResource(id);
            }
        }
    }
}
