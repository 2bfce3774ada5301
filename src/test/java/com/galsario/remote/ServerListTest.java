package com.galsario.remote;

import android.view.View;
import android.widget.ImageView;

import com.galsario.enterprise.CACHATTO.R;
import com.galsario.remote.preference.AppPreferences;
import com.galsario.remote.serverlist.ServerStore;
import com.galsario.remote.utils.Common;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The server list behind the login, from the stand-in network and the cloud. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ServerListTest {
    private MainTestSupport t;
    private ActivityController<MainActivity> main;

    @After
    public void tearDown() {
        if (t != null) t.stop(main);
    }

    private static int icon(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.item_image)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void localAndAccountStreamersAppearWithTheirStatesAndTheOfflineFilter() throws Exception {
        t = new MainTestSupport(Common.ProductType.STB);
        assertTrue(t.signIn("ann@mail.example", "ann-secret"));
        main = t.startMain();
        MainTestSupport.await("rows", () -> MainTestSupport.rows(main.get()).containsAll(Arrays.asList("Office", "Home", "Lab", "Desk")));

        assertEquals("online on the LAN, Windows", R.drawable.lite_pc_windows, icon(MainTestSupport.row(main.get(), "Desk")));
        int office = icon(MainTestSupport.row(main.get(), "Office"));
        assertTrue("the account's streamer, online", office != R.drawable.lite_pc_disable && office != R.drawable.lite_pc_wol);
        assertEquals("asleep, can be woken", R.drawable.lite_pc_wol, icon(MainTestSupport.row(main.get(), "Home")));
        assertEquals("online on the LAN, Mac-less", R.drawable.lite_pc_default, icon(MainTestSupport.row(main.get(), "Lab")));

        // Settings turn offline computers off; the list reads it when it shows again.
        new AppPreferences(t.cloud.app).setShowOffline(false);
        main.pause().stop().restart().start().resume();
        MainTestSupport.await("offline hidden", () -> !MainTestSupport.rows(main.get()).contains("Home"));
        assertTrue(MainTestSupport.rows(main.get()).contains("Office"));
    }

    @Test
    public void anAccountWithoutStreamersSeesTheHint() throws Exception {
        t = new MainTestSupport(Common.ProductType.STB);
        System.clearProperty("stubs.network");
        t.cloud.service.state.addAccount("eve@mail.example", "eve-secret");
        assertTrue(t.signIn("eve@mail.example", "eve-secret"));
        main = t.startMain();
        MainTestSupport.await("hint", () -> main.get().findViewById(R.id.home_page_hints_1_text) != null
                && main.get().findViewById(R.id.home_page_hints_1_text).isShown());
        assertTrue(MainTestSupport.rows(main.get()).isEmpty());
    }

    @Test
    public void manualAddressesAreProbedAndSettingsKeptInTheStoreAcrossRestarts() throws Exception {
        t = new MainTestSupport(Common.ProductType.STB);
        assertTrue(t.signIn("ann@mail.example", "ann-secret"));
        ServerStore store = new ServerStore();
        store.open(t.cloud.app, "ann@mail.example");
        store.setResolution("UID-1", "1280_720");
        store.saveAddedIp("127.0.0.1", 6794); // Far: on another subnet, reached at its address only
        store.close();

        main = t.startMain();
        MainTestSupport.await("rows", () -> MainTestSupport.rows(main.get()).containsAll(Arrays.asList("Office", "Far")));
        main.pause().stop().destroy();
        main = t.startMain();
        MainTestSupport.await("rows again", () -> MainTestSupport.rows(main.get()).contains("Far"));

        ServerStore again = new ServerStore();
        again.open(t.cloud.app, "ann@mail.example");
        assertEquals("1280_720", again.getResolution("UID-1"));
        assertEquals(1, again.getAddedIpList().size());
        again.close();
        assertNotNull(MainTestSupport.row(main.get(), "Office"));
        assertFalse(MainTestSupport.rows(main.get()).isEmpty());
    }
}
