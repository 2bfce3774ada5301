package com.galsario.remote.whiteboard;

import static com.galsario.remote.player.SessionScreen.idle;
import static com.galsario.remote.whiteboard.WhiteboardManagerTest.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.galsario.enterprise.CACHATTO.R;
import com.galsario.remote.MainActivity;
import com.galsario.remote.MainTestSupport;
import com.galsario.remote.player.DesktopActivity;
import com.galsario.remote.player.SessionScreen;
import com.galsario.remote.utils.Common;
import com.galsario.remote.whiteboard.dialog.HelpDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The whiteboard on the session screen of a 1280x800 tablet, reached as a user reaches it: signed
 * in, a streamer's row tapped in the server list, then the feature panel's Whiteboard item.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)   // real text measures: widths and line breaks as a tablet shows them
public class WhiteboardSessionTest {
    private MainTestSupport t;
    private ActivityController<MainActivity> list;
    private ActivityController<DesktopActivity> desktop;
    private DesktopActivity session;

    @After
    public void tearDown() {
        if (desktop != null) desktop.pause().stop().destroy();
        if (t != null) t.stop(list);
    }

    /** Connects to the streamer, opens the feature panel and taps its Whiteboard item. */
    private void openOn(String streamer) throws Exception {
        t = new MainTestSupport(Common.ProductType.STB);
        assertTrue(t.signIn("ann@mail.example", "ann-secret"));
        list = t.startMain();
        desktop = SessionScreen.connect(list.get(), streamer);
        session = desktop.get();
        session.findViewById(R.id.controlicon_control).performClick();
        idle();
        session.findViewById(R.id.featurepanel_wb).performClick();
        MainTestSupport.await("whiteboard on", () -> count(0, 0) == 1);
        idle();
    }

    private View view(int id) {
        return session.findViewById(id);
    }

    @Test
    public void theFeaturePanelOpensTheWhiteboard() throws Exception {
        openOn("Den");
        assertTrue(view(R.id.wb_canvas).isShown());
        assertTrue(view(R.id.wb_toolbar).isShown());
        assertEquals(View.GONE, view(R.id.featurepanel_wb_icon).getVisibility());
        session.findViewById(R.id.controlicon_control).performClick();   // the panel again, drawn
        idle();
        TextView label = (TextView) ((ViewGroup) view(R.id.featurepanel_wb)).getChildAt(0);
        assertEquals(1, label.getLineCount());
        assertTrue(view(R.id.wb_toolbar_laser).isEnabled());   // the streamer is a current one
    }

    @Test
    public void laserAndRecordingRefusedByAnOldStreamerSayWhy() throws Exception {
        openOn("Annex");
        view(R.id.wb_toolbar_laser).performClick();
        idle();
        assertEquals(session.getString(R.string.wb_err_laser_upgrade), ShadowToast.getTextOfLatestToast());
        view(R.id.wb_toolbar_rec).performClick();
        idle();
        assertEquals(session.getString(R.string.wb_err_recording_upgrade_title), ShadowToast.getTextOfLatestToast());
        assertEquals(0, count(1, 9) + count(21, 1));
    }

    @Test
    public void oneTwoFingerSwipeTurnsOnePage() throws Exception {
        openOn("Den");
        View board = (View) view(R.id.wb_canvas).getParent();
        long t0 = SystemClock.uptimeMillis();
        board.dispatchTouchEvent(MotionEvent.obtain(t0, t0, MotionEvent.ACTION_DOWN, 900, 400, 0));
        board.dispatchTouchEvent(fingers(t0, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 900));
        for (int x = 860; x >= 500; x -= 60) board.dispatchTouchEvent(fingers(t0, MotionEvent.ACTION_MOVE, x));
        board.dispatchTouchEvent(fingers(t0, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 500));
        board.dispatchTouchEvent(MotionEvent.obtain(t0, t0, MotionEvent.ACTION_UP, 500, 400, 0));
        idle();
        assertEquals(1, count(16, 3));   // the next page, once
        assertEquals(0, count(16, 2));
    }

    /** Two fingers side by side at x, 100 px apart. */
    private static MotionEvent fingers(long t0, int action, float x) {
        MotionEvent.PointerProperties[] p = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        p[1].id = 1;
        MotionEvent.PointerCoords[] c = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        c[0].x = x;
        c[0].y = 400;
        c[1].x = x;
        c[1].y = 500;
        return MotionEvent.obtain(t0, SystemClock.uptimeMillis(), action, 2, p, c, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void theColourRowAndTheHelpFitTheScreen() throws Exception {
        openOn("Den");
        view(R.id.wb_toolbar_pen).performClick();
        idle();
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ViewGroup colours = (ViewGroup) menu.findViewById(R.id.wb_menu_color_radio_group);
        for (int i = 0; i < colours.getChildCount(); i++) {
            RadioButton colour = (RadioButton) colours.getChildAt(i);
            assertTrue(colour.getTag() + " is " + colour.getWidth() + " px", colour.getWidth() > colour.getCompoundPaddingLeft());
            assertEquals(colour.getTag().toString(), 1, colour.getLineCount());
        }

        view(R.id.wb_toolbar_setting).performClick();
        idle();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.wb_setting_help_button).performClick();
        idle();
        Dialog help = ((DialogFragment) session.getSupportFragmentManager().findFragmentByTag(HelpDialog.HELP_DIALOG_TAG)).getDialog();
        View window = help.getWindow().getDecorView();
        assertEquals(view(android.R.id.content).getRootView().getWidth(), window.getWidth());
        assertEquals(1, ((TextView) window.findViewById(R.id.wb_help_next)).getLineCount());
    }
}
