package com.galsario.remote.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.preference.PreferenceActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.galsario.remote.bean.DisplayInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static view and screen helpers.
 */
public class ViewUtil {
    private static final Logger LOG = LoggerFactory.getLogger("ST-View");

    private static boolean multiPane;

    /** Large or extra-large screen layout. */
    public static boolean isTablet(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** Extra-large screen layout. */
    public static boolean isLargeScreen(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    /** The smallest screen width in dp, e.g. 360 on most phones and 600 or more on tablets. */
    public static int getScreenSize(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp;
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    public static int pxToDp(DisplayMetrics metrics, int px) {
        return Math.round(px / metrics.density);
    }

    /** A framework view id such as "icon" or "up"; 0 when there is none. */
    public static int getIdByName(String name) {
        return Resources.getSystem().getIdentifier(name, "id", "android");
    }

    /** A framework drawable such as "btn_check"; 0 when there is none. */
    public static int getDrawableId(String name) {
        return Resources.getSystem().getIdentifier(name, "drawable", "android");
    }

    public static int getDrawableResId(String name) {
        return getDrawableId(name);
    }

    /**
     * The real screen size in pixels in the natural orientation, that orientation as a
     * Configuration.ORIENTATION_* value, and the system bar heights.
     */
    public static DisplayInfo getDisplayInfo(Display display, Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        if (Build.VERSION.SDK_INT >= 17) {
            display.getRealMetrics(metrics);
        } else {
            display.getMetrics(metrics);
        }
        int rotation = display.getRotation();
        boolean rotated = rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270;

        DisplayInfo info = new DisplayInfo();
        info.width = rotated ? metrics.heightPixels : metrics.widthPixels;
        info.height = rotated ? metrics.widthPixels : metrics.heightPixels;
        info.naturalOrientation = info.width > info.height
                ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
        info.statusBarHeight = getSystemDimension(context, "status_bar_height");
        info.navigationBarHeight = getSystemDimension(context, "navigation_bar_height");
        return info;
    }

    private static int getSystemDimension(Context context, String name) {
        Resources res = context.getResources();
        int id = res.getIdentifier(name, "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /** The action bar height in pixels, 0 when the theme defines none. */
    public static int getTitleBarHeight(Context context) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            return TypedValue.complexToDimensionPixelSize(value.data, context.getResources().getDisplayMetrics());
        }
        return 0;
    }

    /** Caches the display metrics in Common, where the server settings read them. */
    public static void initDisplay(Display display, Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        Common.setDisplayMetrics(metrics);
        LOG.debug("display {}x{} density {}", metrics.widthPixels, metrics.heightPixels, metrics.density);
    }

    public static void initScreenMetrics(Display display, Context context) {
        initDisplay(display, context);
    }

    public static void initScreenInfo(Display display, Context context) {
        initDisplay(display, context);
    }

    public static void initDisplayMetrics(Display display, Context context) {
        initDisplay(display, context);
    }

    /** Shows text with linkLabel coloured and underlined like a link. */
    public static void setLinkText(TextView view, String text, String linkLabel, int color) {
        SpannableString span = new SpannableString(text);
        int start = text.indexOf(linkLabel);
        if (start >= 0) {
            int end = start + linkLabel.length();
            span.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(new UnderlineSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        view.setText(span);
    }

    public static void underline(TextView view) {
        view.setPaintFlags(view.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    public static void underlineText(TextView view) {
        underline(view);
    }

    /** Lets the window resize for the soft keyboard, so the login form can scroll above it. */
    public static void adjustWindow(Window window) {
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /** Sets the title text size (sp) of every tab. */
    public static void setTabTextSize(TabHost tabHost, float size) {
        TabWidget tabs = tabHost.getTabWidget();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            View title = tabs.getChildAt(i).findViewById(android.R.id.title);
            if (title instanceof TextView) {
                ((TextView) title).setTextSize(size);
            }
        }
    }

    public static void styleTabs(TabHost tabHost, float size) {
        setTabTextSize(tabHost, size);
    }

    /** Sets the height of every tab in dp. */
    public static void setTabWidgetHeight(TabHost tabHost, int dp) {
        TabWidget tabs = tabHost.getTabWidget();
        int height = dpToPx(tabHost.getContext(), dp);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            ViewGroup.LayoutParams params = tabs.getChildAt(i).getLayoutParams();
            params.height = height;
            tabs.getChildAt(i).setLayoutParams(params);
        }
    }

    public static void setMultiPane(boolean value) {
        multiPane = value;
    }

    public static boolean isMultiPane() {
        return multiPane;
    }

    /** Styles the settings header list: no cache colour, so it draws over the window background. */
    public static void setupHeaders(PreferenceActivity activity) {
        activity.getListView().setCacheColorHint(Color.TRANSPARENT);
    }
}
