/*
 * Wraps one SharedPreferences store, obtained from Common.getAppPreferences, behind typed getter
 * and setter pairs, each tied to one key constant and a fixed or policy-derived default. Every
 * setter writes one key and calls commit(), which writes synchronously, so the value is on disk
 * when the setter returns; the boolean result of commit() is discarded. The cloud account fields
 * and the stay-login flag are split into two key sets. Each of their getters and setters asks
 * ProductPolicy.resolver.isSteProduct() on every call to pick the set. Public key constants let
 * other code, such as the settings screen builder, address the same keys.
 */
package com.galsario.remote.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.galsario.remote.policy.ProductPolicy;
import com.galsario.remote.utils.Common;

/**
 * Caches no values: every getter reads through prefs at call time, so a value committed to the
 * same store elsewhere is seen on the next call.
 */
public class AppPreferences {

	private static final String KEY_DEV_UUID = "SP_KEY_DEV_UUID";
	private static final String KEY_TIMES = "TIMES";
	private static final String KEY_PROXY_NAME = "SP_KEY_PROXY_NAME";
	private static final String KEY_PROXY_PWD = "SP_KEY_PROXY_PWD";
	private static final String KEY_FIRST_RUN = "FIRSTRUN";
	private static final String KEY_STB_NOTIFICATION_SHOWN = "SP_KEY_STB_NOTIFICATION_SHOWN";

	private static final String KEY_STE_LIST_FILTER = "SP_KEY_STE_LIST_FILTER";

	private static final String KEY_NEVER_SHOW_HELP = "never_show_help";

	/**
	 * The rating and share prompts each pair a boolean flag with an int counter kept under its own
	 * key.
	 */
	private static final String KEY_ASK_RATING = "ASK_RATING";
	private static final String KEY_ASK_RATING_LATER = "ASK_RATING_LATER";
	private static final String KEY_ASK_SHARE = "ASK_SHARE";
	private static final String KEY_ASK_SHARE_LATER = "ASK_SHARE_LATER";

	private static final String KEY_SHOW_SCROLLBAR = "SP_KEY_SHOW_SCROLLBAR";

    /**
     * Public so that widgets and broadcasts can use the exact key strings; the settings screen
     * builder also uses KEY_SHOW_OFFLINE as an Intent action.
     */
    public static final String KEY_USER_TRACKING = "USRTRACK";
    public static final String KEY_HINT_CHECK = "HINTCHECK";
    public static final String KEY_AUTO_LOCK = "AUTOLOCK";
    public static final String KEY_RUN_BACKGROUND = "SP_KEY_RUN_BACKGROUND";
    public static final String KEY_RUN_BACKGROUND_STE = "SP_KEY_RUN_BACKGROUND_STE";
    public static final String KEY_NETWORK_DEGRADATION = "SP_KEY_NETWORK_DEGRADATION";
    public static final String KEY_COMPATIBLE_MODE = "SP_KEY_COMPATIBLE_MODE";
    public static final String KEY_SHOW_OFFLINE = "SP_KEY_SHOW_OFFLINE";
    public static final String KEY_LOW_LATENCY_AUDIO_SUPPORT = "SP_KEY_LOW_LATENCY_AUDIO_SUPPORT";
    public static final String KEY_AUTO_CONNECT = "SP_KEY_AUTO_CONNECT";
    public static final String KEY_TRACKPAD_2FINGER_SWITCH = "SP_KEY_2FINGER_SWITCH_TRACKPAD";
    
    /**
     * Non-STE cloud account keys. The password is read and written under KEY_CLOUD_PWD_ENHANCED,
     * while KEY_CLOUD_PWD is reached only through the legacy getter and setter.
     */
    private static final String KEY_CLOUD_EMAIL = "SP_KEY_CLOUD_EMAIL";
    private static final String KEY_CLOUD_PWD = "SP_KEY_CLOUD_PWD";
    private static final String KEY_CLOUD_PWD_ENHANCED = "SP_KEY_CLOUD_PWD_ENHANCED";
    private static final String KEY_CLOUD_PREFIX = "SP_KEY_CLOUD_PREFIX";
    private static final String KEY_CLOUD_TEMP_EMAIL = "SP_KEY_CLOUD_TEMP_EMAIL";
    private static final String KEY_CLOUD_TEMP_PWD = "SP_KEY_CLOUD_TEMP_PWD";
    private static final String KEY_CLOUD_TEMP_PREFIX = "SP_KEY_CLOUD_TEMP_PREFIX";
    private static final String KEY_STAY_LOGIN = "SP_KEY_STAY_LOGIN";
    private static final String KEY_CLOUD_FIRST = "SP_KEY_CLOUD_FIRST";
    private static final String KEY_LOGIN_FIRST = "SP_KEY_LOGIN_FIRST";
	private static final String KEY_ANYWHERE_UPSELL_SHOW = "SP_KEY_ANYWHERE_UPSELL_SHOW";
    
    /**
     * STE counterparts of the cloud keys. There is no ENHANCED variant here, so the STE password
     * lives under KEY_CLOUD_PWD_STE.
     */
    private static final String KEY_CLOUD_EMAIL_STE = "SP_KEY_CLOUD_EMAIL_STE";
    private static final String KEY_CLOUD_PWD_STE = "SP_KEY_CLOUD_PWD_STE";
    private static final String KEY_CLOUD_PREFIX_STE = "SP_KEY_CLOUD_PREFIX_STE";
    private static final String KEY_CLOUD_TEMP_EMAIL_STE = "SP_KEY_CLOUD_TEMP_EMAIL_STE";
    private static final String KEY_CLOUD_TEMP_PWD_STE = "SP_KEY_CLOUD_TEMP_PWD_STE";
    private static final String KEY_CLOUD_TEMP_PREFIX_STE = "SP_KEY_CLOUD_TEMP_PREFIX_STE";
    private static final String KEY_STAY_LOGIN_STE = "SP_KEY_STAY_LOGIN_STE";
    
    /**
     * Assigned only in the constructor and never replaced.
     */
    private SharedPreferences prefs;
    
	public AppPreferences(Context ctx) {
		prefs = Common.getAppPreferences(ctx);
	}

	/**
	 * An empty string, not null, means no UUID has been stored.
	 */
	public String getDevUuid() {
		return prefs.getString(KEY_DEV_UUID, "");
	}
	
	public void setDevUuid(String uuid) {
        prefs.edit().putString(KEY_DEV_UUID, uuid).commit();
	}

    /**
     * Returns 0 until setTimes stores a count. Nothing here increments it, so callers that count
     * must read, add and write back themselves.
     */
    public int getTimes() {
        return prefs.getInt(KEY_TIMES,0);
    }

    public void setTimes(int times) {
        prefs.edit().putInt(KEY_TIMES, times).commit();
    }

    public String getProxyName() {
        return prefs.getString(KEY_PROXY_NAME, "");
    }

    public void setProxyName(String proxyName) {
        prefs.edit().putString(KEY_PROXY_NAME, proxyName).commit();
    }

    public String getProxyPwd() {
        return prefs.getString(KEY_PROXY_PWD,"");
    }

    public void setProxyPwd(String proxyPwd) {
        prefs.edit().putString(KEY_PROXY_PWD, proxyPwd).commit();
    }
    
    /**
     * The default comes from the policy's usage-stats flag and is evaluated on every read until a
     * value is stored; after that the stored value wins.
     */
    public Boolean getUserTracking() {
        return prefs.getBoolean(KEY_USER_TRACKING, ProductPolicy.resolver.getPolicy().isUsageStatsEnabled());
    }
    
    /**
     * putBoolean takes a primitive, so a null Boolean here, as in every Boolean setter, throws
     * NullPointerException while unboxing.
     */
    public void setUserTracking(Boolean value) {
        prefs.edit().putBoolean(KEY_USER_TRACKING, value).commit();
    }
    
    public Boolean getHintCheck() {
        return prefs.getBoolean(KEY_HINT_CHECK, true);
    }
    
    public void setHintCheck(Boolean value) {
        prefs.edit().putBoolean(KEY_HINT_CHECK, value).commit();
    }
    
    public Boolean getAutoLock() {
        return prefs.getBoolean(KEY_AUTO_LOCK, false);
    }
    
    public void setAutoLock(Boolean value) {
        prefs.edit().putBoolean(KEY_AUTO_LOCK, value).commit();
    }
    
    public Boolean getRunBackgroundSte() {
    	// Both literals are identical, so equals yields true and the default is true; a stored
    	// value overrides it.
    	boolean defaultValue = "acmeview".equals("acmeview") ? true : false;
        return prefs.getBoolean(KEY_RUN_BACKGROUND_STE, defaultValue);
    }
    
    public void setRunBackgroundSte(Boolean value) {
        prefs.edit().putBoolean(KEY_RUN_BACKGROUND_STE, value).commit();
    }
    
    /**
     * Kept as a string, unlike the STE boolean, to match the string entry values of the list
     * widget in the settings screen. Empty means nothing has been chosen yet.
     */
    public String getRunBackground() {
        return prefs.getString(KEY_RUN_BACKGROUND, "");
    }
    
    public void setRunBackground(String value) {
        prefs.edit().putString(KEY_RUN_BACKGROUND, value).commit();
    }
    
    /**
     * Reads true until a value has been stored under the key.
     */
    public Boolean getFirstRun() {
        return prefs.getBoolean(KEY_FIRST_RUN, true);
    }
    
    public void setFirstRun(Boolean value) {
        prefs.edit().putBoolean(KEY_FIRST_RUN, value).commit();
    }
    
    public Boolean getNetworkDegradation() {
        return prefs.getBoolean(KEY_NETWORK_DEGRADATION, true);
    }
    
    public void setNetworkDegradation(Boolean value) {
        prefs.edit().putBoolean(KEY_NETWORK_DEGRADATION, value).commit();
    }
    
    public Boolean getCompatibleMode() {
        return prefs.getBoolean(KEY_COMPATIBLE_MODE, false);
    }
    
    public void setCompatibleMode(Boolean value) {
        prefs.edit().putBoolean(KEY_COMPATIBLE_MODE, value).commit();
    }
    
    public Boolean getShowOffline() {
    	// The default for showing offline entries follows the policy's crash-reporting flag; only
    	// a stored value changes it.
    	boolean defaultValue = ProductPolicy.resolver.getPolicy().isCrashReportingEnabled();
        return prefs.getBoolean(KEY_SHOW_OFFLINE, defaultValue);
    }
    
    public void setShowOffline(Boolean value) {
        prefs.edit().putBoolean(KEY_SHOW_OFFLINE, value).commit();
    }
    
    public Boolean getLowLatencyAudioSupport() {
        return prefs.getBoolean(KEY_LOW_LATENCY_AUDIO_SUPPORT, false);
    }
    
    public void setLowLatencyAudioSupport(Boolean value) {
        prefs.edit().putBoolean(KEY_LOW_LATENCY_AUDIO_SUPPORT, value).commit();
    }
    
    public Boolean getAutoConnect() {
        return prefs.getBoolean(KEY_AUTO_CONNECT, false);
    }
    
    public void setAutoConnect(Boolean value) {
        prefs.edit().putBoolean(KEY_AUTO_CONNECT, value).commit();
    }

    /**
     * Returns the stored value, or null if none has been stored.
     */
    public String getStbNotificationShown() {
    	return prefs.getString(KEY_STB_NOTIFICATION_SHOWN, null);
    }

    /**
     * In SharedPreferences, putString with null removes the key, so the getter returns null again
     * afterwards.
     */
    public void setStbNotificationShown(String value) {
        prefs.edit().putString(KEY_STB_NOTIFICATION_SHOWN, value).commit();
    }

    /**
     * 0 is the mode when none is stored; the meaning of each int is left to callers.
     */
    public int getSteListFilter()
    {
    	return prefs.getInt(KEY_STE_LIST_FILTER, 0);
    }
    
    public void setSteListFilter(int mode) {
        prefs.edit().putInt(KEY_STE_LIST_FILTER, mode).commit();
    }    

    public Boolean getTrackpadTwoFingerSwitch() {
        return prefs.getBoolean(KEY_TRACKPAD_2FINGER_SWITCH, true);
    }

    public void setTrackpadTwoFingerSwitch(Boolean value) {
        prefs.edit().putBoolean(KEY_TRACKPAD_2FINGER_SWITCH, value).commit();
    }

    /**
     * The rating prompt is on by default, while the share prompt in getAskShare is off by default.
     */
    public Boolean getAskRating() {
        return prefs.getBoolean(KEY_ASK_RATING, true);
    }

    public void setAskRating(Boolean value) {
        prefs.edit().putBoolean(KEY_ASK_RATING, value).commit();
    }

    /**
     * The deferred-prompt counters default to 0; how they are updated is left to callers.
     */
    public int getAskRatingLater() {
        return prefs.getInt(KEY_ASK_RATING_LATER, 0);
    }

    public void setAskRatingLater(int value) {
        prefs.edit().putInt(KEY_ASK_RATING_LATER, value).commit();
    }

    public Boolean getAskShare() {
        return prefs.getBoolean(KEY_ASK_SHARE, false);
    }

    public void setAskShare(Boolean value) {
        prefs.edit().putBoolean(KEY_ASK_SHARE, value).commit();
    }

    public int getAskShareLater() {
        return prefs.getInt(KEY_ASK_SHARE_LATER, 0);
    }

    public void setAskShareLater(int value) {
        prefs.edit().putInt(KEY_ASK_SHARE_LATER, value).commit();
    }

    public Boolean getShowScrollbar() {
        return prefs.getBoolean(KEY_SHOW_SCROLLBAR, false);
    }

    public void setShowScrollbar(Boolean value) {
        prefs.edit().putBoolean(KEY_SHOW_SCROLLBAR, value).commit();
    }

	public Boolean getAnywhereUpsellShow() {
		return prefs.getBoolean(KEY_ANYWHERE_UPSELL_SHOW, false);
	}

	public void setAnywhereUpsellShow(Boolean value) {
		prefs.edit().putBoolean(KEY_ANYWHERE_UPSELL_SHOW, value).commit();
	}

    public Boolean getLoginFirst() {
        return prefs.getBoolean(KEY_LOGIN_FIRST, true);
    }

    public void setLoginFirst(Boolean value) {
        prefs.edit().putBoolean(KEY_LOGIN_FIRST, value).commit();
    }

    /**
     * Routes to the STE or non-STE key by asking the policy on each call. If the product mode
     * differed between a write and a later read, the read would see the other set's value or an
     * empty string.
     */
    public String getCloudTempPrefix() {
    	if(ProductPolicy.resolver.isSteProduct()) {
    		return prefs.getString(KEY_CLOUD_TEMP_PREFIX_STE, "");
    	}        
        return prefs.getString(KEY_CLOUD_TEMP_PREFIX, "");
    }
    
    public String getCloudTempEmail() {
    	if(ProductPolicy.resolver.isSteProduct()) {
    		return prefs.getString(KEY_CLOUD_TEMP_EMAIL_STE, "");
    	}        
        return prefs.getString(KEY_CLOUD_TEMP_EMAIL, "");
    }
    
    public String getCloudPrefix() {        
        if(ProductPolicy.resolver.isSteProduct()) {
    		return prefs.getString(KEY_CLOUD_PREFIX_STE, "");
    	}
        return prefs.getString(KEY_CLOUD_PREFIX,"");
    }
    
    public String getCloudEmail() {
        if(ProductPolicy.resolver.isSteProduct()) {
    		return prefs.getString(KEY_CLOUD_EMAIL_STE, "");
    	}  
        return prefs.getString(KEY_CLOUD_EMAIL,"");
    }
    
    /**
     * The non-STE branch reads the ENHANCED key, not KEY_CLOUD_PWD; the value under the plain key
     * is reached through getLegacyCloudPwd.
     */
    public String getCloudPwd() {       
        if(ProductPolicy.resolver.isSteProduct()) {
    		return prefs.getString(KEY_CLOUD_PWD_STE,"");
    	}
        return prefs.getString(KEY_CLOUD_PWD_ENHANCED,"");
    }
    
    public String getCloudTempPwd() {        
        if(ProductPolicy.resolver.isSteProduct()) {
    		return prefs.getString(KEY_CLOUD_TEMP_PWD_STE,"");
    	}
        return prefs.getString(KEY_CLOUD_TEMP_PWD,"");     
    }
    
    /**
     * Each cloud setter writes to exactly one key set and returns early in the STE branch, leaving
     * the non-STE key untouched.
     */
    public void setCloudTempPrefix(String prefix) {
    	if(ProductPolicy.resolver.isSteProduct()) {
    		prefs.edit().putString(KEY_CLOUD_TEMP_PREFIX_STE, prefix).commit();
    		return;
    	}
    	prefs.edit().putString(KEY_CLOUD_TEMP_PREFIX, prefix).commit();  
    }

    public void setCloudTempEmail(String email) {
    	if(ProductPolicy.resolver.isSteProduct()) {
    		prefs.edit().putString(KEY_CLOUD_TEMP_EMAIL_STE, email).commit();
    		return;
    	}
        prefs.edit().putString(KEY_CLOUD_TEMP_EMAIL, email).commit();
    }

    public void setCloudPrefix(String prefix) {
    	if(ProductPolicy.resolver.isSteProduct()) {
    		prefs.edit().putString(KEY_CLOUD_PREFIX_STE, prefix).commit();
    		return;
    	}
        prefs.edit().putString(KEY_CLOUD_PREFIX, prefix).commit();
    }

    public void setCloudEmail(String email) {
    	if(ProductPolicy.resolver.isSteProduct()) {
    		prefs.edit().putString(KEY_CLOUD_EMAIL_STE, email).commit();
    		return;
    	}
        prefs.edit().putString(KEY_CLOUD_EMAIL, email).commit();
    }

    public void setCloudPwd(String pwd) {
    	if(ProductPolicy.resolver.isSteProduct()) {
    		prefs.edit().putString(KEY_CLOUD_PWD_STE, pwd).commit();
    		return;
    	}
        prefs.edit().putString(KEY_CLOUD_PWD_ENHANCED, pwd).commit();
    }
    
    public void setCloudTempPwd(String pwd) {
    	if(ProductPolicy.resolver.isSteProduct()) {
    		prefs.edit().putString(KEY_CLOUD_TEMP_PWD_STE, pwd).commit();
    		return;
    	}
        prefs.edit().putString(KEY_CLOUD_TEMP_PWD, pwd).commit();
    }
    
    /**
     * The caller supplies the default, which is returned until a value is stored in the key set
     * the policy currently selects.
     */
    public Boolean getStayLogin(boolean  defaultValue) {        
        if(ProductPolicy.resolver.isSteProduct()) {      
        	return prefs.getBoolean(KEY_STAY_LOGIN_STE, defaultValue);
        }
        return prefs.getBoolean(KEY_STAY_LOGIN, defaultValue);
    }

    public void setStayLogin(Boolean value) {        
        if(ProductPolicy.resolver.isSteProduct()) { 
        	prefs.edit().putBoolean(KEY_STAY_LOGIN_STE, value).commit();
        	return;
        }
        prefs.edit().putBoolean(KEY_STAY_LOGIN, value).commit();
    }
    
    /**
     * Reads the plain KEY_CLOUD_PWD in both product modes, bypassing both the STE routing and the
     * ENHANCED key.
     */
    public String getLegacyCloudPwd() {
    	return prefs.getString(KEY_CLOUD_PWD, "");
    }

    public void setLegacyCloudPwd(String value) {
        prefs.edit().putString(KEY_CLOUD_PWD, value).commit();
    }
}
