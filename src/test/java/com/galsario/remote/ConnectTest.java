package com.galsario.remote;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galsario.enterprise.CACHATTO.R;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.dialog.PasswordDialog;
import com.galsario.remote.dialog.PasswordDialog2;
import com.galsario.remote.dialog.PersonalCodeDialog;
import com.galsario.remote.player.DesktopActivity;
import com.galsario.remote.serverlist.ServerListItem;
import com.galsario.remote.serverlist.ServerListProbe;
import com.galsario.remote.utils.Common;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubs.engine.Network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Connecting to a streamer on the stand-in network, its dialogs, errors and results. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ConnectTest {
    private MainTestSupport t;
    private ActivityController<MainActivity> main;

    @After
    public void tearDown() {
        if (t != null) t.stop(main);
    }

    private MainActivity list(String... titles) throws Exception {
        t = new MainTestSupport(Common.ProductType.STB);
        assertTrue(t.signIn("ann@mail.example", "ann-secret"));
        main = t.startMain();
        MainTestSupport.await("rows", () -> MainTestSupport.rows(main.get()).containsAll(java.util.Arrays.asList(titles)));
        return main.get();
    }

    public static void tap(Activity main, String title) {
        // A failed connect probes again, and the list is refilled as the streamers answer.
        MainTestSupport.await("row " + title, () -> MainTestSupport.rows(main).contains(title));
        ListView list = (ListView) main.findViewById(R.id.list_view);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView t = (TextView) row.findViewById(R.id.item_title);
            if (t != null && title.equals(t.getText().toString())) {
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }

    static Dialog showing(Class<? extends Dialog> type) {
        MainTestSupport.await(type.getSimpleName(), () -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private Intent desktopStarted() {
        ShadowActivity shadow = shadowOf(main.get());
        MainTestSupport.await("DesktopActivity", () -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals(DesktopActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(0, started.requestCode);
        return started.intent;
    }

    @Test
    public void wrongPasswordThenTheRightOneStartsTheSessionAndItsResultsAreHandled() throws Exception {
        MainActivity m = list("Office");
        tap(m, "Office");
        PasswordDialog2 ask = (PasswordDialog2) showing(PasswordDialog2.class);
        ((EditText) ask.findViewById(R.id.pwd_edittext)).setText("not-it");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MainTestSupport.await("asked again, with the warning", () -> ask.findViewById(R.id.warning_msg).getVisibility() == View.VISIBLE && ask.isShowing());
        ((EditText) ask.findViewById(R.id.pwd_edittext)).setText("office-pw");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Intent desktop = desktopStarted();
        assertEquals("Office", desktop.getStringExtra("server_name"));
        ServerInfoBean info = (ServerInfoBean) desktop.getSerializableExtra(ServerInfoBean.class.getCanonicalName());
        assertEquals(1920, info.getWidth());
        assertEquals("UID-1", ((ServerBean) desktop.getSerializableExtra(ServerBean.class.getCanonicalName())).getMacUid());

        // The session ends with "connection lost": the reconnect question.
        shadowOf(m).receiveResult(desktop, 1, null);
        AlertDialog lost = (AlertDialog) showing(AlertDialog.class);
        assertEquals(m.getString(R.string.connection_lost), shadowOf(lost).getMessage().toString());
    }

    @Test
    public void aSharedStreamerTakesTheSameConnectSteps() throws Exception {
        MainActivity m = list("Office");
        for (ServerListItem item : ServerListProbe.getInstance(m).getServerItems()) {
            item.getServer().setIsShared(true);
            for (ServerBean b : item.getCandidates()) b.setIsShared(true);
        }
        tap(m, "Office");
        showing(PasswordDialog2.class);
    }

    @Test
    public void onSteAGroupConnectsToOneOfItsMembers() throws Exception {
        t = new MainTestSupport(Common.ProductType.STE);
        Network.find("UID-2").awake = true;
        assertTrue(t.signIn("ann@mail.example", "ann-secret"));
        main = t.startMain();
        tap(main.get(), "Team");
        PasswordDialog2 ask = (PasswordDialog2) showing(PasswordDialog2.class);
        ((EditText) ask.findViewById(R.id.pwd_edittext)).setText("office-pw");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Office", desktopStarted().getStringExtra("server_name"));
    }

    @Test
    public void personalCodeOsAccountAndTheStreamersErrors() throws Exception {
        MainActivity m = list("Lab", "Desk", "Busy", "Old");
        tap(m, "Lab");
        PersonalCodeDialog code = (PersonalCodeDialog) showing(PersonalCodeDialog.class);
        ((EditText) code.findViewById(R.id.personalcode_text)).setText("2468");
        code.findViewById(R.id.buttonPositive).performClick();
        Intent desktop = desktopStarted();
        assertEquals("Lab", desktop.getStringExtra("server_name"));
        shadowOf(m).receiveResult(desktop, 6, null);
        assertTrue("result 6 closes the list", m.isFinishing());
    }

    @Test
    public void osAccountBusyAndOutdatedStreamers() throws Exception {
        MainActivity m = list("Desk", "Busy", "Old");
        tap(m, "Desk");
        PasswordDialog os = (PasswordDialog) showing(PasswordDialog.class);
        ((EditText) os.findViewById(R.id.user_text)).setText("bob");
        ((EditText) os.findViewById(R.id.password_text)).setText("bob-pw");
        os.findViewById(R.id.buttonPositive).performClick();
        Intent desktop = desktopStarted();
        assertEquals("Desk", desktop.getStringExtra("server_name"));
        // The session closed on idle: this build cannot vouch for a licence, so a short notice.
        shadowOf(m).receiveResult(desktop, 5, null);
        MainTestSupport.await("idle notice", () -> org.robolectric.shadows.ShadowToast.getLatestToast() != null);

        tap(m, "Busy");
        AlertDialog busy = (AlertDialog) showing(AlertDialog.class);
        MainTestSupport.await("busy", () -> m.getString(R.string.prompt_streamer_occupied_content).equals(
                String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage())));
        ShadowDialog.getLatestDialog().dismiss();

        tap(m, "Old");
        MainTestSupport.await("too old", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && m.getString(R.string.prompt_streamer_need_upgrade_title).equals(String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle())));
        assertNotNull(busy);
    }
}
