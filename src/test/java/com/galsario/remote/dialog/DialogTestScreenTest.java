package com.galsario.remote.dialog;

import android.app.AlertDialog;
import android.view.Menu;

import com.galsario.enterprise.CACHATTO.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The dialog test screen shows each dialog from its menu. */
@RunWith(RobolectricTestRunner.class)
public class DialogTestScreenTest {
    @Test
    public void eachMenuItemShowsItsDialog() {
        ActivityController<MultiLingualDialogTestActivity> c = Robolectric.buildActivity(MultiLingualDialogTestActivity.class).setup();
        MultiLingualDialogTestActivity screen = c.get();
        Menu menu = new RoboMenu(screen);
        screen.onCreateOptionsMenu(menu);
        assertNotNull(menu.findItem(R.id.menu_crack));
        int[] items = {R.id.menu_crack, R.id.menu_freetrial_succ, R.id.menu_freetrial_promote, R.id.menu_sendlog_failed, R.id.menu_pp1_upgrade};
        AlertDialog previous = null;
        for (int id : items) {
            screen.onOptionsItemSelected(new RoboMenuItem(id));
            ShadowLooper.idleMainLooper();
            AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue("dialog for item " + id, shown != null && shown != previous && shown.isShowing());
            previous = shown;
        }
    }
}
