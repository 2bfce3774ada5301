package com.galsario.remote;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.galsario.enterprise.CACHATTO.R;
import com.galsario.remote.player.DesktopActivity;
import com.galsario.remote.preference.AppPreferences;
import com.galsario.remote.preference.AutoConnectPreferences;
import com.galsario.remote.serverlist.ServerStore;
import com.galsario.remote.utils.Common;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;

import stubs.engine.Network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Waking a sleeping streamer on the LAN and through the cloud, then connecting; auto-connect. */
@RunWith(RobolectricTestRunner.class)
@org.junit.FixMethodOrder(org.junit.runners.MethodSorters.NAME_ASCENDING)
@LooperMode(LooperMode.Mode.PAUSED)
public class WakeTest {
    private MainTestSupport t;
    private ActivityController<MainActivity> main;

    @After
    public void tearDown() {
        if (t != null) t.stop(main);
    }

    private String desktopServer() {
        ShadowActivity shadow = shadowOf(main.get());
        MainTestSupport.await("DesktopActivity", () -> shadow.peekNextStartedActivityForResult() != null, 1000);
        Intent started = shadow.getNextStartedActivityForResult().intent;
        assertEquals(DesktopActivity.class.getName(), started.getComponent().getClassName());
        return started.getStringExtra("server_name");
    }

    @Test
    public void aSleepingStreamerIsWokenOnTheLanThenConnected() throws Exception {
        t = new MainTestSupport(Common.ProductType.STB);
        assertTrue(t.signIn("ann@mail.example", "ann-secret"));
        new AppPreferences(t.cloud.app).setAutoConnect(false);
        main = t.startMain();
        MainTestSupport.await("Home listed", () -> MainTestSupport.rows(main.get()).contains("Home"));
        assertTrue(!Network.find("UID-2").awake);

        ConnectTest.tap(main.get(), "Home");
        AlertDialog ask = (AlertDialog) ConnectTest.showing(AlertDialog.class);
        assertEquals(main.get().getString(R.string.wakeup_and_connect), shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        MainTestSupport.await("magic packet", () -> Network.magicPackets.contains("001122334466"));
        MainTestSupport.await("Home online", () -> {
            android.view.View row = MainTestSupport.row(main.get(), "Home");
            int icon = row == null ? 0 : shadowOf(((android.widget.ImageView) row.findViewById(R.id.item_image)).getDrawable()).getCreatedFromResId();
            return icon != 0 && icon != R.drawable.lite_pc_wol && icon != R.drawable.lite_pc_disable;
        });
        assertTrue(Network.find("UID-2").awake);
        assertEquals("Home", desktopServer());
    }

    @Test
    public void onSteTheCloudWakesTheStreamerThenItIsConnected() throws Exception {
        t = new MainTestSupport(Common.ProductType.STE);
        // STE connects through the relay: Home gets a relay key in the service.
        t.cloud.service.state.find("ann@mail.example").streamers.get("UID-2").relayKey = "relay-key-2";
        assertTrue(t.signIn("ann@mail.example", "ann-secret"));
        new AppPreferences(t.cloud.app).setAutoConnect(false);
        main = t.startMain();
        ConnectTest.tap(main.get(), "Home");
        ((AlertDialog) ConnectTest.showing(AlertDialog.class)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        MainTestSupport.await("cloud wake request", () -> t.cloud.service.requests.contains("GET wol/UID-2.xml"));
        assertEquals("Home", desktopServer());
    }

    @Test
    public void autoConnectJoinsTheChosenStreamerOnStart() throws Exception {
        t = new MainTestSupport(Common.ProductType.STB);
        assertTrue(t.signIn("ann@mail.example", "ann-secret"));
        new AppPreferences(t.cloud.app).setAutoConnect(true);
        new AutoConnectPreferences(t.cloud.app, "ann@mail.example").setAutoConnectUuid("LAN-7");
        // Auto-connect waits for one probe only. The app probes the LAN only from a site-local
        // address, which machines here may lack, so Den's address is added by hand: each probe
        // then handshakes it, instead of hoping one of its announcements falls within the probe.
        ServerStore store = new ServerStore();
        store.open(t.cloud.app, "ann@mail.example");
        store.saveAddedIp("127.0.0.1", 6793);
        store.close();
        main = t.startMain();
        assertEquals("Den", desktopServer());
    }
}
