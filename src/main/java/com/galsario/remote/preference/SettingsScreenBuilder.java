/*
 * Builds the app's settings PreferenceScreen in code. buildScreen first refills a map of
 * PreferenceBean descriptions keyed by string resource id. Each bean holds a preference key,
 * title, summary and a default read from AppPreferences. buildScreen then turns the beans into
 * checkbox or list widgets and adds them in a fixed order. Which beans exist, and so which widgets
 * appear, depends on product checks in ProductPolicy.resolver and Common. Several widgets get
 * change listeners that push a new value to the session, the native layer or a broadcast as soon
 * as it is toggled.
 */
package com.galsario.remote.preference;

import android.content.Context;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.galsario.enterprise.CACHATTO.R;
import com.galsario.remote.JNILib;
import com.galsario.remote.SessionContext;
import com.galsario.remote.bean.PreferenceBean;
import com.galsario.remote.policy.ProductPolicy;
import com.galsario.remote.utils.Common;

import java.util.HashMap;

public class SettingsScreenBuilder {

    /**
     * Refilled on every buildScreen call; its keys are boxed string resource ids that also serve
     * as the widget titles.
     */
    private HashMap<Integer, PreferenceBean> beans;

    /**
     * Synchronized so that two refills of the shared map do not interleave. The map is cleared
     * rather than replaced, so it holds only the beans of the latest call.
     */
    private synchronized void buildPreferenceBeans(Context ctx) {
        // Defaults are the values currently stored, so each widget's default matches what
        // AppPreferences reports; a widget uses its default only when its store has nothing for
        // that key.
        AppPreferences ap = new AppPreferences(ctx);
        
        if (beans != null) {
            beans.clear();
        } else {
            beans = new HashMap<Integer, PreferenceBean>();
        }
        
        beans.put(R.string.settings_showhintscreen,
                new PreferenceBean(AppPreferences.KEY_HINT_CHECK, R.string.settings_showhintscreen,
                        R.string.settings_showhintscreen_summary, ap.getHintCheck()));
        beans.put(R.string.settings_allowautolock,
                new PreferenceBean(AppPreferences.KEY_AUTO_LOCK, R.string.settings_allowautolock,
                        R.string.settings_allowautolock_summary, ap.getAutoLock()));
       
        // Read in both branches but used only in the non-STE one, where values[1] becomes the list
        // default. The array therefore needs at least two entries, or this throws
        // ArrayIndexOutOfBoundsException.
        String[] values = ctx.getResources().getStringArray(R.array.entryvalues_list_run_background_pref); 
        
        if(ProductPolicy.resolver.isSteProduct()) {
        	// Both branches share the map key settings_run_background, holding a boolean bean here
        	// and a string bean in the else branch. buildScreen must make the same isSteProduct
        	// check, so that a checkbox gets the boolean bean and a list gets the string one.
        	beans.put(R.string.settings_run_background,
                    new PreferenceBean(AppPreferences.KEY_RUN_BACKGROUND_STE, R.string.settings_run_background,
                            R.string.settings_run_background_summary_ste, ap.getRunBackgroundSte()));
        } else {        	
        	// The default is the second list entry value, not the value getRunBackground returns.
        	beans.put(R.string.settings_run_background,
                    new PreferenceBean(
                    		AppPreferences.KEY_RUN_BACKGROUND, 
                    		R.string.settings_run_background,
                            R.string.settings_run_background_summary,
                            values[1]));
        }
        beans.put(R.string.settings_auto_connect,
                new PreferenceBean(AppPreferences.KEY_AUTO_CONNECT, R.string.settings_auto_connect,
                        R.string.settings_auto_connect_summary, ap.getAutoConnect()));
        beans.put(R.string.settings_show_offline,
                new PreferenceBean(AppPreferences.KEY_SHOW_OFFLINE, R.string.settings_show_offline,
                        R.string.settings_show_offline_summary, ap.getShowOffline()));
        beans.put(R.string.settings_compatible_mode,
                new PreferenceBean(AppPreferences.KEY_COMPATIBLE_MODE, R.string.settings_compatible_mode,
                        R.string.settings_compatible_mode_summary_ste, ap.getCompatibleMode()));
        // These branches ask Common.isStEProduct rather than ProductPolicy.resolver. Only the
        // title string differs; the key and default are shared.
        if (Common.isStEProduct()) {
            beans.put(R.string.settings_optimize_network_ste,
                    new PreferenceBean(AppPreferences.KEY_NETWORK_DEGRADATION, R.string.settings_optimize_network_ste,
            				R.string.settings_optimize_network_summary, ap.getNetworkDegradation()));
        } else {
        	beans.put(R.string.settings_optimize_network,
                    new PreferenceBean(AppPreferences.KEY_NETWORK_DEGRADATION, R.string.settings_optimize_network,
            				R.string.settings_optimize_network_summary, ap.getNetworkDegradation()));
        }
        // The trackpad bean exists only here, and its summary 0 means none. In other products
        // createCheckBoxPreference returns null for this id, so buildScreen has to null-check it.
        if(Common.isStEProduct() ) {
        	beans.put(R.string.settings_enable_2finger_switch_trackpad,
                    new PreferenceBean(AppPreferences.KEY_TRACKPAD_2FINGER_SWITCH, R.string.settings_enable_2finger_switch_trackpad,
            				0, ap.getTrackpadTwoFingerSwitch()));   
        }
        beans.put(R.string.settings_allowusertracking,
                new PreferenceBean(AppPreferences.KEY_USER_TRACKING, R.string.settings_allowusertracking,
                        R.string.settings_allowusertracking_summary, ap.getUserTracking()));
    }

    /**
     * The Object parameter lets callers pass an int resource id, which autoboxes to Integer and
     * matches the map keys; a value of any other boxed type never matches.
     */
    private PreferenceBean findBean(Object key) {
        return beans.get(key);
    }

    /**
     * Returns null for a null id or for an id with no bean in the latest refill; otherwise returns
     * a new widget bound to the bean's preference key.
     */
    private CheckBoxPreference createCheckBoxPreference(Context ctx, Object id) {
        CheckBoxPreference cp = null;
        PreferenceBean bean;

        if (id == null) {
            return null;
        }

        bean = findBean(id);
        if (bean == null) {
            return null;
        }

        cp = new EnhancedCheckBoxPreference(ctx);
        cp.setTitle(bean.mTitle);
        cp.setKey(bean.mPrefKey);
        // Zero marks a bean with no summary, so setSummary is skipped.
        if (bean.mSummary != 0) {
            cp.setSummary(bean.mSummary);
        }
        cp.setDefaultValue(bean.mDefValue);
        
        return cp;
    }

    private ListPreference createListPreference(Context ctx, Object title) {
        ListPreference lp = null;
        PreferenceBean bean;

        if (title == null) {
            return null;
        }

        bean = findBean(title);
        if (bean == null) {
            return null;
        }

        // Same null rules and binding as the checkbox factory, but builds an STListPreference.
        lp = new STListPreference(ctx);
        lp.setTitle(bean.mTitle);
        lp.setKey(bean.mPrefKey);
        if (bean.mSummary != 0) {
            lp.setSummary(bean.mSummary);
        }
        lp.setDefaultValue(bean.mDefValue);

        return lp;
    }

    /**
     * Returns null when the context or manager is missing; otherwise returns a new screen on each
     * call, built from fresh bean defaults.
     */
    public PreferenceScreen buildScreen(final Context ctx, PreferenceManager pm) {
        PreferenceScreen ps = null;

        if (ctx == null || pm == null) {
            return null;
        }

        // Must run before any create call, because those look up beans from this refill.
        buildPreferenceBeans(ctx);
        ps = pm.createPreferenceScreen(ctx);
        
        // preference: Hint Screen
        CheckBoxPreference showHintPref = createCheckBoxPreference(ctx, R.string.settings_showhintscreen);
        ps.addPreference(showHintPref);

        // preference: Auto Lock
        CheckBoxPreference autoLockPref = createCheckBoxPreference(ctx, R.string.settings_allowautolock);
        ps.addPreference(autoLockPref);

        // preference: Run on background
        if(ProductPolicy.resolver.isSteProduct()) {
        	CheckBoxPreference rob = createCheckBoxPreference(ctx, R.string.settings_run_background);
        	// The two literals match, so enable is false and the STE run-in-background checkbox is
        	// shown disabled.
        	boolean enable = "acmeview".equals("acmeview") ? false : true;
        	if(!enable) {
        		rob.setEnabled(enable);
        	}
        	        	
        	ps.addPreference(rob);
        } else {
        	// Entries and entry values come from paired arrays, so the stored value is a string
        	// from the values array, which getRunBackground reads back.
        	ListPreference rob = createListPreference(ctx, R.string.settings_run_background);
        	rob.setEntries(R.array.entry_list_run_background_pref);
        	rob.setEntryValues(R.array.entryvalues_list_run_background_pref);
        	rob.setDialogTitle(R.string.settings_run_background);
        	ps.addPreference(rob);
        }
        
        
        // preference: Auto Connect
        CheckBoxPreference autoConnect = createCheckBoxPreference(ctx, R.string.settings_auto_connect);
        ps.addPreference(autoConnect);
        
        CheckBoxPreference showOffline = createCheckBoxPreference(ctx, R.string.settings_show_offline);
        showOffline.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// The Intent action is the key string itself, with no extras, so receivers must
				// read the setting themselves; the listener runs before the new value is saved.
				Intent intent = new Intent(AppPreferences.KEY_SHOW_OFFLINE);
				ctx.sendBroadcast(intent);
				return true;
			}
		});
        ps.addPreference(showOffline);
        
        CheckBoxPreference checkBoxPref = createCheckBoxPreference(ctx, R.string.settings_compatible_mode);
        checkBoxPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object enable) {
				// A checkbox delivers its new value as a Boolean, so the cast holds, and the
				// session flag changes at once.
				SessionContext.setCompatibleMode((Boolean) enable);
				return true;
			}
		});
        ps.addPreference(checkBoxPref);
         
        
        // preference: network optimization, passed to the native layer as option 12
        CheckBoxPreference op;
        // Uses the same Common check as the bean refill, so the id looked up here always has a
        // bean.
        if (Common.isStEProduct() ) {
        	op = createCheckBoxPreference(ctx, R.string.settings_optimize_network_ste); 
        } else {
        	op = createCheckBoxPreference(ctx, R.string.settings_optimize_network);
        }
        ps.addPreference(op);
        
        op.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference,
                    Object newValue) {
                // Only toggles reach the native layer here; the stored value is not pushed when
                // the screen is built.
                JNILib.nativeSetOption(12,
                        ((Boolean)newValue)? 1 : 0);
                return true;
            }
        });

        // preference: trackpad two finger switch
        CheckBoxPreference t2p = createCheckBoxPreference(ctx, R.string.settings_enable_2finger_switch_trackpad); 
        if(t2p != null) {
        	ps.addPreference(t2p);
        }        

        
        // preference: User Tracking
        CheckBoxPreference ut = createCheckBoxPreference(ctx, R.string.settings_allowusertracking);
        ps.addPreference(ut);
        // Accepts every change with no side effect, so the new value is simply persisted.
        ut.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference,
                    Object newValue) {
                return true;
            }
        });

        return ps;
    }
}
