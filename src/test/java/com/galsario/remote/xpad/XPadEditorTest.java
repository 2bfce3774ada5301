package com.galsario.remote.xpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.galsario.enterprise.CACHATTO.R;
import com.galsario.remote.utils.Common;
import com.galsario.remote.xpad.bar.ProfileManager;
import com.galsario.remote.xpad.editor.Editor;
import com.galsario.remote.xpad.editor.WidgetEditor;
import com.galsario.remote.xpad.profile.dao.ButtonInfo;
import com.galsario.remote.xpad.profile.dao.DeviceInfo;
import com.galsario.remote.xpad.profile.dao.WidgetInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Making a profile in the editor, through the overlay's toolbar and the widget wizard. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi",
        shadows = XPadEditorTest.DialogTabHost.class)
public class XPadEditorTest {
    /** Robolectric's TabHost finds its tabs only in an Activity's content; the wizard's are in a dialog. */
    @Implements(TabHost.class)
    public static class DialogTabHost extends ShadowTabHost {
        @RealObject
        private TabHost tabHost;

        @Implementation
        protected TabWidget getTabWidget() {
            return tabHost.findViewById(android.R.id.tabs);
        }
    }

    private XPadHarness h;

    private Dialog wizard() {
        h.view(R.id.xpad_editor_add).performClick();
        h.idle();
        return ShadowDialog.getLatestDialog();
    }

    private void click(Dialog d, int... ids) {
        for (int id : ids) {
            d.findViewById(id).performClick();
            h.idle();
        }
    }

    private void next(Dialog d, int times) {
        for (int i = 0; i < times; i++) click(d, R.id.btn_next);
    }

    private void pickKey(Dialog d, int gridId, int position) {
        GridView grid = d.findViewById(gridId);
        View cell = grid.getAdapter().getView(position, null, grid);
        grid.performItemClick(cell, position, 0);
        h.idle();
    }

    private Editor editor() {
        return ReflectionHelpers.getField(h.overlay, "editor");
    }

    private WidgetEditor widgetEditor(int index) {
        return ReflectionHelpers.<List<WidgetEditor>>getField(editor(), "widgetEditors").get(index);
    }

    private List<DeviceInfo.DeviceType> kinds() {
        List<DeviceInfo.DeviceType> kinds = new ArrayList<DeviceInfo.DeviceType>();
        for (WidgetInfo w : editor().getProfile().getWidgetList()) kinds.add(w.getDeviceType());
        return kinds;
    }

    @Test
    public void createsAProfileWithEveryKindOfWidgetThenEditsAndDeletesIt() throws Exception {
        h = new XPadHarness(5).shown();
        h.view(R.id.xpad_addnewprofile).performClick();
        h.idle();
        assertEquals(1, h.last(504).arg1);

        // keys: Ctrl+C
        Dialog d = wizard();
        click(d, R.id.component_ctrl, R.id.component_keys);
        pickKey(d, R.id.editor_button_add_tab_a_z, 2);
        h.tap(d.findViewById(R.id.key_win_ctrl));
        next(d, 3);
        // numeric keypad
        click(wizard(), R.id.component_ctrl, R.id.component_numeric, R.id.btn_next);
        // mouse: a right button, a scroll bar, a scroll wheel, a trackpoint
        d = wizard();
        click(d, R.id.component_mouse, R.id.mouse_choose_right);
        next(d, 2);
        click(wizard(), R.id.component_mouse, R.id.mouse_choose_scrollbar, R.id.btn_next);
        click(wizard(), R.id.component_mouse, R.id.mouse_choose_scrollwheel, R.id.btn_next);
        click(wizard(), R.id.component_mouse, R.id.mouse_choose_trackpoint, R.id.btn_next);
        // joystick, 4-way arrows
        d = wizard();
        click(d, R.id.component_joystick);
        next(d, 2);

        assertEquals("[BUTTON, NUMERICKEYPAD, BUTTON, SCROLLBAR, SCROLLWHEEL, TRACKPOINT, JOYSTICK]", kinds().toString());
        WidgetInfo keys = editor().getProfile().getWidgetList().get(0);
        assertEquals("LEFT_CTRL+C", ButtonViewActor.labelOf((ButtonInfo) keys));

        // move the keys widget (the drop on the editor layer)
        WidgetEditor we = widgetEditor(0);
        View layer0 = h.view(R.id.xpad_editor_container);
        we.moveAndShow(5000, 5000);
        assertEquals((layer0.getWidth() - 60) / 8 * 8, keys.getLayout()[0]);
        assertEquals((layer0.getHeight() - 60) / 8 * 8, keys.getLayout()[1]);
        we.moveAndShow(333, 205);
        assertEquals(328, keys.getLayout()[0]);
        assertEquals(200, keys.getLayout()[1]);

        ((TextView) h.view(R.id.xpad_editor_title)).setText("My pad");
        h.view(R.id.xpad_editor_save).performClick();
        h.idle();
        assertEquals(0, h.last(504).arg1);
        assertEquals("My pad", h.text(R.id.profile_name));
        ProfileManager.Item saved = (ProfileManager.Item) h.list().getAdapter().getItem(0);
        File root = ProfileManager.getRootDir(h.activity);
        File xml = new File(root, "profiles/" + saved.mFileName);
        assertTrue(xml.isFile());
        assertTrue(new File(root, "thumbs/" + saved.mFileName.replace(".xml", ".png")).isFile());
        ViewGroup layer = (ViewGroup) ((ViewGroup) h.view(R.id.gamepad_frame)).getChildAt(0);
        assertEquals(7, layer.getChildCount());

        // edit it again: rename the keypad through the wizard, save over the same file
        h.view(R.id.xpad_edit).performClick();
        h.idle();
        editor().onWidgetLongPressed(widgetEditor(1));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        h.idle();
        d = ShadowDialog.getLatestDialog();
        ((TextView) d.findViewById(R.id.editor_component_name)).setText("Digits");
        click(d, R.id.btn_next);
        h.view(R.id.xpad_editor_save).performClick();
        h.idle();
        assertEquals(2 + 1, h.list().getAdapter().getCount());
        assertTrue(new String(Files.readAllBytes(xml.toPath()), "UTF-8").contains("name=\"Digits\""));
        boolean shown = false;
        for (int i = 0; i < layer.getChildCount(); i++) {
            shown |= "Digits".equals(String.valueOf(layer.getChildAt(i).getContentDescription()));
        }
        assertTrue(shown);

        // delete it from the editor
        h.view(R.id.xpad_edit).performClick();
        h.idle();
        h.view(R.id.xpad_editor_delete).performClick();
        h.idle();
        assertFalse(xml.exists());
        assertEquals(2, h.list().getAdapter().getCount());
        // another profile is selected, shown and kept; a save no longer writes the deleted one back
        assertEquals("Browsing Tools(Win)", h.text(R.id.profile_name));
        assertEquals(10, layer.getChildCount());
        assertEquals(((ProfileManager.Item) h.list().getAdapter().getItem(0)).mFileName,
                Common.getAppPreferences(h.activity).getString("GAMEPAD_CURRENT_PROFILE_WIN", null));
        h.view(R.id.xpad_edit).performClick();
        h.idle();
        h.view(R.id.xpad_editor_save).performClick();
        h.idle();
        assertFalse(xml.exists());
    }

    @Test
    public void trackpointSensitivityKeepsItsStepWhenEditedAgain() throws Exception {
        h = new XPadHarness(5).shown();
        h.view(R.id.xpad_addnewprofile).performClick();
        h.idle();
        Dialog d = wizard();
        click(d, R.id.component_mouse, R.id.mouse_choose_trackpoint);
        ((SeekBar) d.findViewById(R.id.editor_scrollbar_sens_seekbar)).setProgress(29);
        click(d, R.id.btn_next);

        editor().onWidgetLongPressed(widgetEditor(0));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        h.idle();
        d = ShadowDialog.getLatestDialog();
        assertEquals(29, ((SeekBar) d.findViewById(R.id.editor_scrollbar_sens_seekbar)).getProgress());
    }
}
