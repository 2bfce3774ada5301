package com.galsario.remote.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.galsario.remote.build.AppBuildInfo;
import com.galsario.remote.cloud.portal.OOBELoginActivity;
import com.galsario.remote.cloud.portal.STELoginActivity;
import com.galsario.remote.cloud2.task.CloudAccessTask;
import com.galsario.remote.codec.SecureStringCipher;
import com.galsario.remote.policy.PolicyResolver;
import com.galsario.remote.preference.AppPreferences;
import com.galsario.remote.progress.LoginManager;

import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * App-wide static helpers: preferences, product type, build and feature flags, and the login
 * and page-transfer flags shared between screens. The flags live only in memory.
 */
public class Common {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Main");

    /**
     * The ordinal goes to JNILib.nativeSetPolicy, so the order must stay as the native side
     * numbers the products.
     */
    public enum ProductType {
        STP,
        STB,
        STE
    }

    /** Default cloud address; callers strip the leading "https://" (8 characters). */
    private static final String API_BASE_URL = "https://cloud.example.com";

    /** A password withheld by policy, kept here until the login screen takes it. */
    public static String pendingNotice;

    private static boolean pageTransfer;
    private static boolean pendingPageTransfer;
    private static boolean relogin;
    private static boolean loginStarted;
    private static DisplayMetrics displayMetrics;

    /** The default preferences file, the one the settings screen writes. */
    public static SharedPreferences getAppPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static ProductType getProductType() {
        return PolicyResolver.getProductType();
    }

    public static boolean isStEProduct() {
        return PolicyResolver.isSteProduct();
    }

    /**
     * When true, FirstActivity moves the default preferences into the encrypted store and clears
     * them, which the settings screen does not read; so it stays off.
     */
    public static boolean isEncryptedPrefsEnabled() {
        return false;
    }

    /** While active, an idle timeout finishes the activity instead of showing a dialog. */
    public static void setPageTransfer(boolean active) {
        pageTransfer = active;
    }

    public static boolean isPageTransferActive() {
        return pageTransfer;
    }

    public static void setPendingPageTransfer(boolean pending) {
        pendingPageTransfer = pending;
    }

    public static boolean isRelogin() {
        return relogin;
    }

    public static void setRelogin(boolean value) {
        relogin = value;
    }

    /** No caller enables relogin, so a signed-in user is not asked to sign in again. */
    public static boolean isReloginAllowed() {
        return false;
    }

    public static void setLoginStarted(boolean started) {
        loginStarted = started;
    }

    /**
     * The first message of the error list the cloud API put in the result, or null when the
     * result, its extras or the list are missing.
     */
    @SuppressWarnings("unchecked")
    public static String getFirstErrorMessage(CloudAccessTask.TaskResult result) {
        if (result == null || result.extraData == null) {
            return null;
        }
        Bundle bundle = result.extraData;
        List<String> errors = (List<String>) bundle.getSerializable("BUNDLE_KEY_ERRORS");
        if (errors == null || errors.isEmpty()) {
            return null;
        }
        return errors.get(0);
    }

    /**
     * Moves a cloud password left under the legacy key into the current store, encrypted as the
     * login screens expect it, then clears the legacy entry. The legacy key belongs to the non-STE
     * credentials, so STE products leave it alone.
     */
    public static void decryptStoredCredential(Context context) {
        if (isStEProduct()) {
            return;
        }
        AppPreferences prefs = new AppPreferences(context);
        String legacyPwd = prefs.getLegacyCloudPwd();
        if (TextUtils.isEmpty(legacyPwd)) {
            return;
        }
        try {
            prefs.setCloudPwd(SecureStringCipher.getInstance(context.getApplicationContext()).encrypt(legacyPwd));
        } catch (Exception e) {
            LOG.error("decryptStoredCredential", e);
        }
        prefs.setLegacyCloudPwd("");
    }

    public static String getApiBaseUrl() {
        return API_BASE_URL;
    }

    /** The Accept-Language value, e.g. "en-US". */
    public static String getLanguageTag() {
        Locale locale = Locale.getDefault();
        String country = locale.getCountry();
        return TextUtils.isEmpty(country) ? locale.getLanguage() : locale.getLanguage() + "-" + country;
    }

    /** Proxy credentials: on, the proxy authentication dialogs are part of this build. */
    public static boolean isFeatureLOn() {
        return true;
    }

    /** Native option 12: on, the settings page always offers the network optimisation switch. */
    public static boolean isFeatureIOn() {
        return true;
    }

    /** Whiteboard view: on, the whiteboard ships with this build; the host still authorises it. */
    public static boolean isFeatureMOn() {
        return true;
    }

    /** Xpad without a purchase: off, so the xpad stays behind FeatureManager.hasXpad(). */
    public static boolean isFeatureFOn() {
        return false;
    }

    /** From AppBuildInfo.BUILD_TYPE. */
    public static boolean isReleaseBuild() {
        return "release".equals(AppBuildInfo.BUILD_TYPE);
    }

    /** From AppBuildInfo.DEBUG. */
    public static boolean isDebugBuild() {
        return AppBuildInfo.DEBUG;
    }

    /** From AppBuildInfo.ENABLE_TESTING (off): the share menu item opens the xpad test screen. */
    public static boolean isXpadTestEnabled() {
        return AppBuildInfo.ENABLE_TESTING;
    }

    /** On: trackball events are sent as relative mouse moves and left clicks. */
    public static boolean isTrackballEnabled() {
        return true;
    }

    /** On: the server list ships its pull-to-refresh header layout. */
    public static boolean isPullToRefreshEnabled() {
        return true;
    }

    public static void setDisplayMetrics(DisplayMetrics metrics) {
        displayMetrics = metrics;
    }

    public static DisplayMetrics getDisplayMetrics() {
        return displayMetrics;
    }

    /** Uppercase hex for logging; null gives "null". */
    public static String toHexString(byte[] bytes) {
        if (bytes == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format(Locale.US, "%02X", b & 0xFF));
        }
        return sb.toString();
    }

    /** The asset path of the default xpad profile: platform 3 is Mac, any other Windows. */
    public static String getProfilePath(int platform) {
        return platform == 3 ? "profiles/mac/browsing_1378355495101.xml" : "profiles/win/browsing_1378355495001.xml";
    }

    /**
     * Ends the signed-in state and opens the login screen of the product the app runs as (STE:
     * STELoginActivity, otherwise OOBELoginActivity) in a new task, without signing in by itself.
     * keepUser keeps the account's e-mail for the login fields, keepPwd its password too.
     */
    public static void restartToLogin(Activity activity, boolean keepUser, boolean keepPwd) {
        Context context = activity.getApplicationContext();
        LoginManager.getInstance(context).logout();
        AppPreferences prefs = new AppPreferences(context);
        if (!keepUser) {
            prefs.setCloudEmail("");
        }
        if (!keepPwd) {
            prefs.setCloudPwd("");
        }
        Intent intent = new Intent(activity,
                PolicyResolver.isSteProduct() ? STELoginActivity.class : OOBELoginActivity.class);
        intent.putExtra("DONOT_SIGNIN", true);
        intent.putExtra("AUTO_SIGNIN", false);
        intent.putExtra("KEEP_PWD", keepPwd);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }

    /**
     * Back in a screen after a page transfer (the app was left or another screen shown), the
     * account signs in again with the credentials it holds; the screens' login observers take it
     * from there. Returns true when that sign-in was started, false when none is due.
     */
    public static boolean tryAutoSignIn(Activity activity) {
        if (!isPageTransferActive()) {
            return false;
        }
        setPageTransfer(false);
        LoginManager.getInstance(activity.getApplicationContext()).loginAction();
        return true;
    }
}
