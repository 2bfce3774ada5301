package com.galsario.remote;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.galsario.enterprise.CACHATTO.R;
import com.galsario.remote.preference.pad.PreferenceMore;
import com.galsario.remote.preference.pad.PreferenceSettings;
import com.galsario.remote.utils.Common;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import android.view.Menu;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The server list's options menu and its dialogs. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MenuTest {
    private MainTestSupport t;
    private ActivityController<MainActivity> main;

    @After
    public void tearDown() {
        if (t != null) t.stop(main);
    }

    @Test
    public void menuOpensSettingsMoreSupportMailShareAndRefreshes() throws Exception {
        t = new MainTestSupport(Common.ProductType.STB);
        assertTrue(t.signIn("ann@mail.example", "ann-secret"));
        main = t.startMain();
        MainActivity m = main.get();
        Menu menu = new android.widget.PopupMenu(m, m.findViewById(R.id.list_view)).getMenu();
        m.onCreateOptionsMenu(menu);
        assertNotNull(menu.findItem(R.id.menu_settings));
        assertNotNull(menu.findItem(R.id.menu_contact));
        assertTrue("no Filter on STB", !menu.findItem(R.id.menu_filter).isVisible());

        m.onOptionsItemSelected(new RoboMenuItem(R.id.menu_settings));
        assertEquals(PreferenceSettings.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
        m.onOptionsItemSelected(new RoboMenuItem(R.id.menu_notification));
        Intent notification = shadowOf(m).getNextStartedActivity();
        assertTrue(notification.getBooleanExtra("showNotification", false));
        m.onOptionsItemSelected(new RoboMenuItem(R.id.menu_more));
        assertEquals(PreferenceMore.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());

        m.onOptionsItemSelected(new RoboMenuItem(R.id.menu_contact));
        Intent mail = shadowOf(m).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("text/plain", mail.getType());
        assertNotNull("the log goes along", mail.getParcelableExtra(Intent.EXTRA_STREAM));

        m.onOptionsItemSelected(new RoboMenuItem(R.id.menu_share_this));
        Intent share = shadowOf(m).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());

        // Refresh probes at once, not on the periodic schedule.
        java.util.function.IntSupplier lists = () -> java.util.Collections.frequency(new java.util.ArrayList<>(t.cloud.service.requests), "GET servers.xml");
        MainTestSupport.await("first probe", () -> lists.getAsInt() > 0 && !MainTestSupport.rows(m).isEmpty());
        int before = lists.getAsInt();
        long asked = android.os.SystemClock.uptimeMillis();
        m.onOptionsItemSelected(new RoboMenuItem(R.id.menu_refresh));
        MainTestSupport.await("probed again", () -> lists.getAsInt() > before);
        assertTrue(android.os.SystemClock.uptimeMillis() - asked < 10000);
    }

    @Test
    public void ratingDialogLeadsToTheStore() throws Exception {
        t = new MainTestSupport(Common.ProductType.STB);
        assertTrue(t.signIn("ann@mail.example", "ann-secret"));
        main = t.startMain();
        main.get().showDialog(10);
        AlertDialog rating = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.get().getString(R.string.rating_title), shadowOf(rating).getTitle().toString());
        rating.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Uri.parse("market://details?id=com.galsario.enterprise.CACHATTO"), shadowOf(main.get()).getNextStartedActivity().getData());
    }
}
