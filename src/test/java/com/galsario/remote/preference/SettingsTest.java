package com.galsario.remote.preference;

import android.app.Application;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.galsario.enterprise.CACHATTO.R;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.SessionContext;
import com.galsario.remote.bean.IPPortPairBean;
import com.galsario.remote.cloud.portal.OOBELoginActivity;
import com.galsario.remote.cloud2.FulongContext;
import com.galsario.remote.policy.PolicyResolver;
import com.galsario.remote.preference.pad.FragmentGalsarioAccount;
import com.galsario.remote.preference.pad.FragmentGeneral;
import com.galsario.remote.preference.pad.FragmentSpecifyIp;
import com.galsario.remote.preference.pad.PreferenceMore;
import com.galsario.remote.preference.pad.PreferenceSettings;
import com.galsario.remote.serverlist.ServerStore;
import com.galsario.remote.session.support.IdleDetector;
import com.galsario.remote.utils.Common;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubs.engine.Engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen, its pages, the "more" screen and the idle timeout. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        PolicyResolver.setProductType(Common.ProductType.STB);
    }

    private ActivityController<PreferenceSettings> open(Class<?> fragment) {
        Intent intent = new Intent(app, PreferenceSettings.class)
                .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, fragment.getName())
                .putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true);
        ActivityController<PreferenceSettings> c = Robolectric.buildActivity(PreferenceSettings.class, intent).setup();
        ShadowLooper.idleMainLooper();
        return c;
    }

    private static android.app.Fragment shown(PreferenceSettings settings) {
        for (android.app.Fragment f : settings.getFragmentManager().getFragments()) {
            return f;
        }
        return null;
    }

    private static PreferenceFragment page(PreferenceSettings settings) {
        return (PreferenceFragment) shown(settings);
    }

    private static void toggle(PreferenceScreen screen, String key) {
        CheckBoxPreference box = (CheckBoxPreference) screen.findPreference(key);
        boolean next = !box.isChecked();
        if (box.getOnPreferenceChangeListener() == null || box.getOnPreferenceChangeListener().onPreferenceChange(box, next)) {
            box.setChecked(next);
        }
    }

    @Test
    public void eachGeneralPreferenceChangesWhatTheAppReads() {
        AppPreferences prefs = new AppPreferences(app);
        String idleBefore = prefs.getRunBackground();
        PreferenceSettings settings = open(FragmentGeneral.class).get();
        PreferenceScreen screen = page(settings).getPreferenceScreen();
        assertEquals("opening the page keeps the idle timeout", idleBefore == null || idleBefore.isEmpty() ? "300" : idleBefore,
                prefs.getRunBackground() == null || prefs.getRunBackground().isEmpty() ? "300" : prefs.getRunBackground());

        boolean hints = prefs.getHintCheck();
        toggle(screen, AppPreferences.KEY_HINT_CHECK);
        assertEquals(!hints, prefs.getHintCheck());

        boolean offline = prefs.getShowOffline();
        toggle(screen, AppPreferences.KEY_SHOW_OFFLINE);
        assertEquals(!offline, prefs.getShowOffline());

        boolean degradation = prefs.getNetworkDegradation();
        toggle(screen, AppPreferences.KEY_NETWORK_DEGRADATION);
        assertEquals(!degradation, prefs.getNetworkDegradation());
        assertEquals(Integer.valueOf(degradation ? 0 : 1), Engine.options.get(12));

        toggle(screen, AppPreferences.KEY_COMPATIBLE_MODE);
        assertTrue(prefs.getCompatibleMode());

        boolean tracking = prefs.getUserTracking();
        toggle(screen, AppPreferences.KEY_USER_TRACKING);
        assertEquals(!tracking, prefs.getUserTracking());

        ListPreference runBackground = (ListPreference) screen.findPreference("SP_KEY_RUN_BACKGROUND");
        runBackground.setValue("600");
        assertEquals("600", prefs.getRunBackground());
    }

    @Test
    public void manualAddressesAreAddedListedAndRemoved() {
        PolicyResolver.setProductType(Common.ProductType.STP);
        FulongContext.getInstance(app).setUsername("ann@mail.example");
        PreferenceSettings settings = open(FragmentSpecifyIp.class).get();
        View page = shown(settings).getView();
        assertNotNull(page);
        EditText input = (EditText) page.findViewById(R.id.ip_input);
        input.setText("127.0.0.1:6783");
        page.findViewById(R.id.ip_add_btn).performClick();
        input.setText("127.0.0.1:6783");
        page.findViewById(R.id.ip_add_btn).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.settings_header_specify_ip_dup), ShadowToast.getTextOfLatestToast());

        ListView list = (ListView) page.findViewById(R.id.ip_list);
        assertEquals(1, list.getAdapter().getCount());
        ServerStore store = new ServerStore();
        store.open(app, "ann@mail.example");
        List<IPPortPairBean> saved = store.getAddedIpList();
        store.close();
        assertEquals(1, saved.size());
        assertEquals(6783, saved.get(0).getPort());

        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.advanced_del_btn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void accountPageShowsTheAccountAndSignsOut() {
        FulongContext.getInstance(app).setUsername("ann@mail.example");
        // The server list's notification item opens Settings with this extra: the account page opens in its own screen.
        Intent notification = new Intent(app, PreferenceSettings.class).putExtra("showNotification", true);
        Intent panel = shadowOf(Robolectric.buildActivity(PreferenceSettings.class, notification).setup().get()).getNextStartedActivity();
        PreferenceSettings settings = Robolectric.buildActivity(PreferenceSettings.class, panel).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(shown(settings) instanceof FragmentGalsarioAccount && shown(settings).getView().isShown());
        PreferenceScreen screen = page(settings).getPreferenceScreen();
        assertEquals("ann@mail.example", screen.getPreference(0).getSummary().toString());
        Preference logout = screen.findPreference("logout");
        logout.getOnPreferenceClickListener().onPreferenceClick(logout);
        Intent login = shadowOf(settings).getNextStartedActivity();
        assertEquals(OOBELoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void moreScreenShowsTheVersionAndWritesToSupport() {
        PreferenceMore more = Robolectric.buildActivity(PreferenceMore.class).setup().get();
        PreferenceScreen screen = more.getPreferenceScreen();
        assertNotNull(screen.getPreference(0).getSummary());
        Preference contact = screen.findPreference("contact");
        contact.getOnPreferenceClickListener().onPreferenceClick(contact);
        Intent mail = shadowOf(more).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
    }

    @Test
    public void idleTimeoutClosesTheSettingsScreen() {
        IdleDetector detector = new IdleDetector();
        ((RemoteApp) app).setIdleDetector(detector);
        detector.start(1000, 0);
        PreferenceSettings settings = open(FragmentGeneral.class).get();
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(settings.isFinishing());
    }
}
