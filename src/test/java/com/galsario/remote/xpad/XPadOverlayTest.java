package com.galsario.remote.xpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.Message;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TableLayout;

import com.galsario.enterprise.CACHATTO.R;
import com.galsario.remote.utils.Common;
import com.galsario.remote.xpad.bar.ProfileManager;
import com.galsario.remote.xpad.dialog.EditorHelpDialog;
import com.galsario.remote.xpad.dialog.GamepadEditorHelpDialog;
import com.galsario.remote.xpad.dialog.HelpDialog;
import com.galsario.remote.xpad.dialog.ShortcutsDialog;
import com.galsario.remote.xpad.dialog.TriggerModeDialog;
import com.galsario.remote.xpad.dialog.XpadOobeDialog;
import com.galsario.remote.xpad.profile.dao.ProfileInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Method;

/** The overlay's jobs through XPadOverlay on a session layout (see XPadHarness). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class XPadOverlayTest {

    @Test
    public void showsAndHidesWithTheDefaultProfile() {
        XPadHarness h = new XPadHarness(5).shown();
        assertTrue(h.overlay.isOverlayShown());
        assertEquals(Boolean.TRUE, h.last(501).obj);
        assertEquals("Browsing Tools(Win)", h.text(R.id.profile_name));
        ViewGroup layer = (ViewGroup) ((ViewGroup) h.view(R.id.gamepad_frame)).getChildAt(0);
        assertEquals(10, layer.getChildCount());

        h.overlay.hide();
        h.idle();
        assertFalse(h.overlay.isOverlayShown());
        assertEquals(Boolean.FALSE, h.last(501).obj);
        assertEquals(0, layer.getChildCount());
    }

    @Test
    public void toolbarAndBarIcon() {
        XPadHarness h = new XPadHarness(5).shown();
        View toolbar = h.view(R.id.xpad_toolbar);
        assertEquals(View.GONE, toolbar.getVisibility());

        h.tap(h.view(R.id.xpad_toolbar_indicator));
        assertEquals(View.VISIBLE, toolbar.getVisibility());

        // eye: the widgets hide and show
        ViewGroup layer = (ViewGroup) ((ViewGroup) h.view(R.id.gamepad_frame)).getChildAt(0);
        h.view(R.id.xpad_allKeys).performClick();
        assertEquals(View.INVISIBLE, layer.getVisibility());
        h.tap(h.view(R.id.xpad_toolbar_allkeys));
        assertEquals(View.VISIBLE, layer.getVisibility());

        // alpha from the settings popup
        h.view(R.id.xpad_config).performClick();
        PopupWindow settings = shadowOf(h.activity.getApplication()).getLatestPopupWindow();
        SeekBar seek = settings.getContentView().findViewById(R.id.xpad_setting_seekBar);
        seek.setProgress(30);
        assertEquals(0.6f, layer.getAlpha(), 0.001f);

        // help items send their messages
        h.view(R.id.xpad_help).performClick();
        PopupWindow help = shadowOf(h.activity.getApplication()).getLatestPopupWindow();
        help.getContentView().findViewById(R.id.help_triggermode).performClick();
        h.idle();
        assertNotNull(h.last(507));
        assertTrue(ShadowDialog.getLatestDialog() instanceof TriggerModeDialog);

        // long-press drag of the bar icon along the top; the place is kept as a fraction
        Object icon = ReflectionHelpers.getField(h.overlay, "profileBarIcon");
        View dragLayer = ReflectionHelpers.getField(icon, "dragOverlay");
        dragLayer.dispatchDragEvent(drag(DragEvent.ACTION_DRAG_STARTED, 0, 0, icon));
        dragLayer.dispatchDragEvent(drag(DragEvent.ACTION_DRAG_LOCATION, 640, 300, icon));
        dragLayer.dispatchDragEvent(drag(DragEvent.ACTION_DRAG_ENDED, 0, 0, icon));
        SharedPreferences prefs = Common.getAppPreferences(h.activity);
        assertEquals(0.5f, prefs.getFloat("PROFILE_BAR_ICON_POSITION_HORIZONTAL", 0), 0.01f);
        assertTrue(prefs.getFloat("PROFILE_BAR_ICON_POSITION_VERTICAL", 1) < 0.1f);

        // exit hides the overlay
        h.view(R.id.xpad_exit).performClick();
        h.idle();
        assertFalse(h.overlay.isOverlayShown());
    }

    /** A platform drag event (its factory is hidden API). */
    static DragEvent drag(int action, float x, float y, Object localState) {
        for (Method m : DragEvent.class.getDeclaredMethods()) {
            if (!m.getName().equals("obtain") || m.getParameterTypes().length < 8) continue;
            Class<?>[] types = m.getParameterTypes();
            Object[] args = new Object[types.length];
            int floats = 0;
            for (int i = 0; i < types.length; i++) {
                if (types[i] == int.class) args[i] = i == 0 ? action : 0;
                else if (types[i] == float.class) args[i] = floats++ == 0 ? x : floats == 2 ? y : 0f;
                else if (types[i] == boolean.class) args[i] = false;
                else if (types[i] == Object.class) args[i] = localState;
            }
            try {
                m.setAccessible(true);
                return (DragEvent) m.invoke(null, args);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no DragEvent.obtain");
    }

    @Test
    public void browsesAndChoosesAProfileWhichIsKept() {
        XPadHarness h = new XPadHarness(5).shown();
        h.tap(h.view(R.id.xpad_toolbar_browseprofiles));
        assertEquals(View.VISIBLE, h.view(R.id.xpad_profile_list_bar).getVisibility());
        assertEquals(2, h.list().getAdapter().getCount());

        int controls = 1;
        ProfileManager.Item item = (ProfileManager.Item) h.list().getAdapter().getItem(controls);
        h.list().performItemClick(null, controls, 0);
        h.idle();
        assertEquals("Game Controls(Win)", h.text(R.id.profile_name));
        // the first pick ever is kept and leaves the toolbar open
        assertEquals(item.mFileName, Common.getAppPreferences(h.activity).getString("GAMEPAD_CURRENT_PROFILE_WIN", null));
        assertEquals(View.VISIBLE, h.view(R.id.xpad_toolbar).getVisibility());

        // a new overlay of the same account starts on the kept pick
        XPadHarness again = new XPadHarness(5);
        again.overlay.show2();
        h.waitFor(() -> again.text(R.id.profile_name).length() > 0);
        assertEquals("Game Controls(Win)", again.text(R.id.profile_name));
    }

    @Test
    public void macServersGetTheMacProfiles() {
        XPadHarness h = new XPadHarness(3).shown();
        assertEquals("Browsing Tools(Mac)", h.text(R.id.profile_name));
    }

    @Test
    public void sharesAUserProfileByMail() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        XPadHarness h = new XPadHarness(5, activity -> {
            ProfileInfo mine = new ProfileInfo(1280, 800);
            mine.setTitle("Mine");
            ProfileManager.Item item = new ProfileManager(activity).createProfile(mine);
            Common.getAppPreferences(activity).edit().putString("GAMEPAD_CURRENT_PROFILE_WIN", item.mFileName).commit();
        });
        h.shown();
        assertEquals("Mine", h.text(R.id.profile_name));

        h.view(R.id.xpad_share).performClick();
        PopupWindow share = shadowOf(h.activity.getApplication()).getLatestPopupWindow();
        share.getContentView().findViewById(R.id.share_by_email).performClick();
        h.idle();

        Message msg = h.last(509);
        String path = msg.getData().getString("PROFILE_NAME");
        assertTrue(new File(path).isFile());
        Intent mail = shadowOf(h.activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(Uri.fromFile(new File(path)), mail.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void deletesAUserProfileFromTheList() {
        final ProfileManager.Item[] mine = new ProfileManager.Item[1];
        XPadHarness h = new XPadHarness(5, activity -> {
            ProfileInfo p = new ProfileInfo(1280, 800);
            p.setTitle("Old");
            mine[0] = new ProfileManager(activity).createProfile(p);
        }).shown();
        File xml = new File(ProfileManager.getRootDir(h.activity), "profiles/" + mine[0].mFileName);
        h.tap(h.view(R.id.xpad_toolbar_browseprofiles));
        assertEquals(3, h.list().getAdapter().getCount());
        h.list().getOnItemLongClickListener().onItemLongClick(h.list(), null, 0, 0);
        View item = h.list().getAdapter().getView(0, null, h.list());
        View delete = item.findViewById(R.id.profile_delete_icon);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        h.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        h.idle();
        assertFalse(xml.exists());
        assertEquals(2, h.list().getAdapter().getCount());
    }

    @Test
    public void helpShortcutsTriggerModeAndFirstRunDialogs() {
        XPadHarness h = new XPadHarness(5).shown();
        h.host.obtainMessage(505, 0, 0).sendToTarget();
        h.idle();
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help instanceof HelpDialog);
        help.findViewById(R.id.xpad_help_item_3).performClick();
        h.idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof XpadOobeDialog);

        h.host.obtainMessage(506).sendToTarget();
        h.idle();
        Dialog shortcuts = ShadowDialog.getLatestDialog();
        assertTrue(shortcuts instanceof ShortcutsDialog);
        TableLayout table = shortcuts.findViewById(R.id.profile_shortcuts_table);
        assertTrue(table.getChildCount() > 0);

        // the first-run tour: editor help, then the toolbar tour, then back to the overlay (109)
        h.host.obtainMessage(508, HelpDialog.ITEM_1, HelpDialog.ARG_DEFAULT).sendToTarget();
        h.idle();
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first instanceof EditorHelpDialog);
        first.findViewById(R.id.gamepad_help_item_ok).performClick();
        h.idle();
        Dialog tour = ShadowDialog.getLatestDialog();
        assertTrue(tour instanceof GamepadEditorHelpDialog);
        tour.findViewById(R.id.gamepad_help_item_ok).performClick();
        h.idle();
        assertNotNull(h.last(109));
    }
}
