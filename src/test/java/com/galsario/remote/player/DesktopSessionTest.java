package com.galsario.remote.player;

import static com.galsario.remote.player.SessionScreen.idle;
import static com.galsario.remote.player.SessionScreen.keyInput;
import static com.galsario.remote.player.SessionScreen.later;
import static com.galsario.remote.player.SessionScreen.mouse;
import static com.galsario.remote.player.SessionScreen.mouseInput;
import static com.galsario.remote.player.SessionScreen.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.CheckBox;
import android.widget.ListView;

import com.galsario.enterprise.CACHATTO.R;
import com.galsario.remote.hotkey.HotkeyImage;
import com.galsario.remote.hotkey.HotkeyPanel;
import com.galsario.remote.player.SessionEventHandler.TouchMode;
import com.galsario.remote.preference.AppPreferences;
import com.galsario.remote.session.hints.HintsDialog;
import com.galsario.remote.utils.Common;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Arrays;

import stubs.engine.Engine;
import stubs.engine.Session;

/** The session screen's panels, keyboard, other input devices and the ways it ends. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w640dp-h400dp-land-mdpi")
public class DesktopSessionTest {

    private static DesktopActivity open(TouchMode mode) {
        return SessionScreen.start(mode).get();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    /** A view in any window of the activity (the hotkey bar and the settings are popups). */
    private static View findInWindows(Activity a, int id) {
        for (View root : ((ShadowWindowManagerImpl) Shadow.extract(a.getWindowManager())).getViews()) {
            View v = root.findViewById(id);
            if (v != null && v.isShown()) return v;
        }
        return null;
    }

    private static void press(View v, int action) {
        MotionEvent e = touch(SystemClock.uptimeMillis(), action, 1, 1);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    private static void tapKey(Activity a, int id) {
        View key = findInWindows(a, id);
        press(key, MotionEvent.ACTION_DOWN);
        press(key, MotionEvent.ACTION_UP);
    }

    @Test
    public void quitDialogReturnsResult0WithTheTouchMode() {
        DesktopActivity a = open(TouchMode.TRACKPAD_MODE);
        click(a, R.id.controlicon_control);
        assertTrue(a.findViewById(R.id.controlpanel_disconnect).isShown());

        click(a, R.id.controlpanel_disconnect);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertTrue(a.isFinishing());
        assertEquals(0, Shadows.shadowOf(a).getResultCode());
        assertEquals(TouchMode.TRACKPAD_MODE, Shadows.shadowOf(a).getResultIntent().getSerializableExtra("TouchMode"));
    }

    @Test
    public void controlPanelButtonsActOnTheSession() {
        DesktopActivity a = open(TouchMode.GESTURE_MODE);
        click(a, R.id.controlicon_control);

        click(a, R.id.controlpanel_monitor);
        assertEquals(Integer.valueOf(2), Engine.options.get(2));

        click(a, R.id.controlicon_control);
        click(a, R.id.controlpanel_scale);
        assertEquals(Integer.valueOf(2), Engine.options.get(1));

        click(a, R.id.controlicon_control);
        click(a, R.id.controlpanel_mute);
        assertEquals(Arrays.asList("audio stop"), Engine.input);

        click(a, R.id.controlicon_control);
        click(a, R.id.controlpanel_lock_orientation);
        assertNotEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, a.getRequestedOrientation());

        click(a, R.id.controlicon_control);
        click(a, R.id.controlpanel_scroll);
        assertTrue(new AppPreferences(a).getShowScrollbar());

        click(a, R.id.controlicon_control);
        click(a, R.id.controlpanel_trackpad);
        assertEquals(TouchMode.TRACKPAD_MODE, a.getTouchMode());
        assertEquals(Integer.valueOf(1), Engine.options.get(6));
        assertTrue(a.findViewById(R.id.trackpad_pad).isShown());

        click(a, R.id.controlicon_control);
        click(a, R.id.controlpanel_hints);
        assertTrue(ShadowDialog.getLatestDialog() instanceof HintsDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void floatingIconOpensThePanelAndTheKeyboard() {
        DesktopActivity a = open(TouchMode.GESTURE_MODE);
        assertFalse(a.findViewById(R.id.controlpanel_close).isShown());
        click(a, R.id.controlicon_control);
        assertTrue(a.findViewById(R.id.controlpanel_close).isShown());
        click(a, R.id.controlpanel_close);
        assertFalse(a.findViewById(R.id.controlpanel_close).isShown());

        click(a, R.id.controlicon_keyboard);
        assertTrue(findInWindows(a, R.id.key_ctrl) != null);
    }

    @Test
    public void softKeyboardTextAndLatchedModifiersReachTheRemoteSide() {
        DesktopActivity a = open(TouchMode.GESTURE_MODE);
        InputConnection ic = inputConnection(a);
        ic.commitText("Hi", 1);
        assertEquals(Arrays.asList("key 64 72 -1", "key 64 105 -1"), keyInput());

        Engine.input.clear();
        click(a, R.id.controlicon_keyboard);
        tapKey(a, R.id.key_ctrl);
        tapKey(a, R.id.key_alt_or_opt);
        tapKey(a, R.id.key_del);
        // Ctrl and Alt latch (down on the first tap); Del with both held is released, then sent as
        // Ctrl-Alt-Del, then the latched keys are released
        assertEquals(Arrays.asList("key 1 113 -1", "key 1 57 -1", "key 1 112 -1", "key 2 112 -1", "key 66 1 0",
                "key 2 113 -1", "key 2 57 -1"), keyInput());
    }

    @Test
    public void composingTextNarrowedToAMiddlePartReachesTheRemoteSideInOrder() {
        InputConnection ic = inputConnection(open(TouchMode.GESTURE_MODE));
        ic.setComposingText("abc", 1);
        ic.setComposingRegion(1, 2);
        ic.finishComposingText();
        assertEquals(Arrays.asList("key 64 97 -1", "key 64 98 -1", "key 64 99 -1"), keyInput());
    }

    @Test
    public void keyboardSettingsShowTheStoredValuesAndTurnPredictionOff() {
        DesktopActivity a = open(TouchMode.GESTURE_MODE);
        click(a, R.id.controlicon_keyboard);
        tapKey(a, R.id.key_settings);
        ListView list = (ListView) findInWindows(a, R.id.pref_list);
        View autoPopup = list.getAdapter().getView(0, null, list), prediction = list.getAdapter().getView(1, null, list);
        assertFalse(((CheckBox) autoPopup.findViewById(R.id.prefCheckbox)).isChecked());
        assertTrue(((CheckBox) prediction.findViewById(R.id.prefCheckbox)).isChecked());

        list.performItemClick(prediction, 1, 1);
        assertFalse(Common.getAppPreferences(a).getBoolean(HotkeyPanel.PREF_IME_PREDICTION, true));
    }

    @Test
    public void theScrollStripChoiceIsRestoredInTheNextSession() {
        DesktopActivity a = open(TouchMode.GESTURE_MODE);
        click(a, R.id.controlicon_control);
        click(a, R.id.controlpanel_scroll);

        a = open(TouchMode.GESTURE_MODE);
        assertTrue(a.findViewById(R.id.controlpanel_scroll).isSelected());
    }

    @Test
    public void externalMouseStylusTrackballAndKeyboardInput() {
        DesktopActivity a = open(TouchMode.GESTURE_MODE);
        DesktopLayoutRoot root = (DesktopLayoutRoot) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);

        MotionEvent hover = MotionEvent.obtain(0, 0, MotionEvent.ACTION_HOVER_MOVE, 100, 50, 0);
        hover.setSource(InputDevice.SOURCE_MOUSE);
        root.dispatchGenericMotionEvent(hover);
        assertEquals(Arrays.asList(mouse(10, 200, 100)), mouseInput());

        Engine.input.clear();
        KeyEvent down = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A, 0, 0, 5, 30, 0, InputDevice.SOURCE_KEYBOARD);
        root.dispatchKeyEvent(down);
        assertEquals(Arrays.asList("key 1 29 30"), keyInput());

        Engine.input.clear();
        MotionEvent ball = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0);
        a.onTrackballEvent(ball);
        assertEquals(Arrays.asList(mouse(5, 0, 0)), mouseInput());

        // a roll is a relative move: it goes out as rolled, not mapped through the zoom
        Engine.input.clear();
        a.onTrackballEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0.5f, -0.25f, 1, 1, 0, 1, 1, 0, 0));
        assertEquals(Arrays.asList(mouse(138, 4, -2)), mouseInput());
    }

    @Test
    public void trackpadModeMovesTheCursorAndClicksThere() {
        DesktopActivity a = open(TouchMode.TRACKPAD_MODE);
        assertEquals(Integer.valueOf(1), Engine.options.get(6));
        View pad = a.findViewById(R.id.trackpad_pad);
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(touch(t, MotionEvent.ACTION_DOWN, 100, 100));
        pad.dispatchTouchEvent(touch(t, MotionEvent.ACTION_MOVE, 140, 100));
        pad.dispatchTouchEvent(touch(t, MotionEvent.ACTION_MOVE, 180, 100));
        pad.dispatchTouchEvent(touch(t, MotionEvent.ACTION_UP, 180, 100));
        later(400);
        assertFalse(mouseInput().isEmpty());
        String last = mouseInput().get(mouseInput().size() - 1);
        assertTrue(last, last.startsWith("mousex 10 "));

        Engine.input.clear();
        View left = a.findViewById(R.id.imageLButton);
        press(left, MotionEvent.ACTION_DOWN);
        press(left, MotionEvent.ACTION_UP);
        later(400);
        assertEquals("mousex 5 " + last.substring("mousex 10 ".length()), mouseInput().get(0));
    }

    @Test
    public void trackpadSettingsAreSavedToPreferences() {
        DesktopActivity a = open(TouchMode.TRACKPAD_MODE);
        click(a, R.id.controlicon_trackpad_settings);
        android.widget.SeekBar sensitivity = (android.widget.SeekBar) findInWindows(a, R.id.trackpad_settings_sensitivity);
        sensitivity.setProgress(80);
        idle();
        assertEquals(80, com.galsario.remote.utils.Common.getAppPreferences(a).getInt("SP_KEY_TRACKPAD_MOUSE_SENSITIVITY", 50));
    }

    @Test
    public void win8ModeSendsTheFingerAsTheLeftButton() {
        DesktopActivity a = open(TouchMode.WIN8_MODE);
        DesktopLayoutRoot root = (DesktopLayoutRoot) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        View.OnTouchListener touches = root.getGesturePad().getDispatchTouchListener();
        long t = SystemClock.uptimeMillis();
        touches.onTouch(root, touch(t, MotionEvent.ACTION_DOWN, 50, 60));
        touches.onTouch(root, touch(t, MotionEvent.ACTION_MOVE, 70, 60));
        touches.onTouch(root, touch(t, MotionEvent.ACTION_UP, 70, 60));

        assertEquals(Arrays.asList(mouse(5, 100, 120), mouse(10, 140, 120), mouse(6, 140, 120)), mouseInput());
    }

    @Test
    public void gestureHintsShowThePageOfTheMode() {
        DesktopActivity a = open(TouchMode.TRACKPAD_MODE);
        a.getHandler().sendEmptyMessage(SessionEventHandler.MSG_100);
        idle();
        HintsDialog hints = (HintsDialog) ShadowDialog.getLatestDialog();
        assertTrue(hints.isShowing());
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) hints.findViewById(R.id.viewpager_pager);
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void lostSessionReturnsResult1() {
        DesktopActivity a = open(TouchMode.GESTURE_MODE);
        Session.end();
        long until = System.currentTimeMillis() + 5000;
        while (!a.isFinishing() && System.currentTimeMillis() < until) {
            SystemClock.sleep(20);
            idle();
        }
        assertEquals(1, Shadows.shadowOf(a).getResultCode());
    }

    @Test
    public void backgroundTimeoutReturnsResult6() {
        ActivityController<DesktopActivity> c = SessionScreen.start(TouchMode.GESTURE_MODE);
        c.pause().stop();
        later(299 * 1000);
        assertFalse(c.get().isFinishing());
        later(2 * 1000);
        assertTrue(c.get().isFinishing());
        assertEquals(6, Shadows.shadowOf(c.get()).getResultCode());
    }

    /** The input connection the session view gives the soft keyboard. */
    private static InputConnection inputConnection(DesktopActivity a) {
        View root = ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        return root.onCreateInputConnection(new EditorInfo());
    }
}
