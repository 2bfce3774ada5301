package com.galsario.remote.player;

import static com.galsario.remote.player.SessionScreen.idle;
import static com.galsario.remote.player.SessionScreen.later;
import static com.galsario.remote.player.SessionScreen.mouse;
import static com.galsario.remote.player.SessionScreen.mouseInput;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.MatrixCursor;
import android.os.SystemClock;
import android.provider.BaseColumns;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsario.enterprise.CACHATTO.R;
import com.galsario.remote.FeatureManager;
import com.galsario.remote.MainTestSupport;
import com.galsario.remote.SessionContext;
import com.galsario.remote.bean.FeatureBean;
import com.galsario.remote.player.SessionEventHandler.TouchMode;
import com.galsario.remote.xpad.bar.ProfileManager;
import com.galsario.remote.xpad.profile.dao.ProfileInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import stubs.engine.Engine;
import stubs.engine.ProfileStore;


/** The tablet feature panel, a mouse used on the touch screen, the desktop resizing, statistics. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w1024dp-h640dp-large-land-mdpi")
public class DesktopFeaturesTest {

    @After
    public void noFeatures() {
        FeatureManager.getInstance().updateFeatures(RuntimeEnvironment.getApplication(), "user", null);
    }

    /** The account bought the game pad: a stored feature record with time left. */
    private static void grantXpad() {
        MatrixCursor c = new MatrixCursor(new String[]{BaseColumns._ID, "account", "feature", "kind", "timeleft", "timebase"});
        c.addRow(new Object[]{1L, "user", "xpad", "iap", "86400", System.currentTimeMillis()});
        c.moveToFirst();
        FeatureBean xpad = new FeatureBean(c);
        c.close();
        FeatureManager.getInstance().updateFeatures(RuntimeEnvironment.getApplication(), "user", Collections.singletonList(xpad));
    }

    @Test
    public void featurePanelOpensTheGamePadOverlay() {
        grantXpad();
        DesktopActivity a = SessionScreen.start(TouchMode.GESTURE_MODE).get();
        a.findViewById(R.id.controlicon_control).performClick();
        idle();
        assertTrue(a.findViewById(R.id.featurepanel_xpad).isShown());

        a.findViewById(R.id.featurepanel_xpad).performClick();
        idle();
        assertTrue(a.findViewById(R.id.featurepanel_xpad_icon).isActivated());
        assertTrue(isOverlayShown(a));
    }

    @Test
    public void quicklyReopeningTheControlPanelStillShowsTheFeaturePanel() {
        grantXpad();
        DesktopActivity a = SessionScreen.start(TouchMode.GESTURE_MODE).get();
        View icon = a.findViewById(R.id.controlicon_control);
        icon.performClick();
        icon.performClick();
        icon.performClick();
        idle();
        assertTrue(a.findViewById(R.id.featurepanel_xpad).isShown());
    }

    @Test
    public void backOnTheGamePadOverlaySyncsProfilesWithTheStreamerOverTheDataChannel() throws Exception {
        grantXpad();
        DesktopActivity a = SessionScreen.start(TouchMode.GESTURE_MODE).get();
        ProfileInfo mine = new ProfileInfo(1280, 800);
        mine.setTitle("Tablet");
        String local = new ProfileManager(a).createProfile(mine).mFileName;
        byte[] remote = "<profile version=\"3\" title=\"Streamer\" width=\"1280\" height=\"800\"/>".getBytes("UTF-8");
        ProfileStore.files.put("1400000000000.xml", remote);
        File fetched = new File(ProfileManager.getRootDir(a), "profiles/1400000000000.xml");

        a.findViewById(R.id.controlicon_control).performClick();
        idle();
        a.findViewById(R.id.featurepanel_xpad).performClick();
        idle();
        // back closes the overlay's toolbar, then syncs
        for (int i = 0; i < 3 && !Engine.input.contains("profile list 0 0"); i++) {
            a.onBackPressed();
            idle();
        }
        MainTestSupport.await("the profiles exchanged", () -> fetched.isFile() && ProfileStore.files.containsKey(local));
        assertArrayEquals(remote, Files.readAllBytes(fetched.toPath()));
    }

    private static boolean isOverlayShown(DesktopActivity a) {
        try {
            java.lang.reflect.Field f = DesktopActivity.class.getDeclaredField("barController");
            f.setAccessible(true);
            return ((com.galsario.remote.xpad.bar.XPadOverlay) f.get(a)).isOverlayShown();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void aMouseOrStylusButtonOnTheScreenSendsThatButton() {
        DesktopActivity a = SessionScreen.start(TouchMode.GESTURE_MODE).get();
        DesktopLayoutRoot root = (DesktopLayoutRoot) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        MotionEvent.PointerProperties[] p = {new MotionEvent.PointerProperties()};
        p[0].toolType = MotionEvent.TOOL_TYPE_MOUSE;
        MotionEvent.PointerCoords[] xy = {new MotionEvent.PointerCoords()};
        xy[0].x = 512;
        xy[0].y = 320;
        long t = SystemClock.uptimeMillis();
        root.getGesturePad().getDispatchTouchListener().onTouch(root, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, p, xy, 0,
                MotionEvent.BUTTON_SECONDARY, 1, 1, 0, 0, InputDevice.SOURCE_MOUSE, 0));
        root.getGesturePad().getDispatchTouchListener().onTouch(root, MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, p, xy, 0,
                0, 1, 1, 0, 0, InputDevice.SOURCE_MOUSE, 0));
        later(1000);

        // 1024x640 shows the 1280x800 desktop at 0.8: the middle of the screen is the middle
        assertEquals(java.util.Arrays.asList(mouse(8, 640, 400), mouse(9, 640, 400)), mouseInput());
    }

    @Test
    public void theViewFollowsTheRemoteDesktopSize() {
        DesktopActivity a = SessionScreen.start(TouchMode.GESTURE_MODE).get();
        a.onVideoSizeChanged(1024, 640);
        idle();
        DesktopLayoutRoot root = (DesktopLayoutRoot) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        View.OnTouchListener touches = root.getGesturePad().getDispatchTouchListener();
        touches.onTouch(root, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1000, 600, 0));
        touches.onTouch(root, MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1000, 600, 0));
        later(400);
        assertEquals(java.util.Arrays.asList(mouse(5, 1000, 600), mouse(6, 1000, 600)), mouseInput());
    }

    @Test
    public void benchmarkOverlayShowsTheSessionStatistics() {
        // a debug build attaches it over the desktop, as here
        DesktopActivity a = SessionScreen.start(TouchMode.GESTURE_MODE).get();
        ViewGroup root = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        new BenchmarkOverlay().attach(a, SessionContext.getDefaultSession(), root);
        later(6000);
        String text = ((TextView) root.getChildAt(root.getChildCount() - 1)).getText().toString();
        assertTrue(text, text.startsWith("Time[0:02] CPU:"));
        assertTrue(text, text.contains("Fps:00(00<00>00)"));
        assertTrue(text, text.endsWith("LAN"));
    }
}
