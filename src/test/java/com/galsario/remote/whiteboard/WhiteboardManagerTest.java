package com.galsario.remote.whiteboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.galsario.enterprise.CACHATTO.R;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.bean.SessionCmdBean;
import com.galsario.remote.session.receiver.CmdMessageReceiver;
import com.galsario.remote.session.receiver.DataMessageReceiver;
import com.galsario.remote.utils.InputEventHelper;
import com.galsario.remote.utils.TypeConversion;
import com.galsario.zoom.ZoomController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.engine.Channels;
import stubs.engine.Engine;

/**
 * The whiteboard jobs, driven through WhiteboardManager attached to a session layout the way the
 * session screen attaches it (attach, setHandler, registerCmdHandlers, registerDataHandler, the
 * receivers reading the engine's channels), on a tablet. The streamer's plug-in is the engine
 * stand-in; what it received is in Channels.sent, the mouse input in Engine.input.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class WhiteboardManagerTest {
    private Activity activity;
    private RelativeLayout session;
    private View widgets;
    private ZoomController zoom;
    private WhiteboardManager wb;
    private CmdMessageReceiver cmdReceiver;
    private DataMessageReceiver dataReceiver;
    private final List<Message> host = new ArrayList<Message>();

    @Before
    public void setUp() {
        Engine.reset();
        activity = Robolectric.setupActivity(Activity.class);
        session = new RelativeLayout(activity);
        widgets = new View(activity);
        session.addView(widgets);
        activity.setContentView(session);
        zoom = new ZoomController();
        zoom.setSurfaceSize(1280, 800);
        zoom.setVideoSize(1280, 800);
        InputEventHelper.setScale(1f);
        wb = attach(server(5, 0x02050000));
    }

    @After
    public void tearDown() {
        cmdReceiver.stop();
        dataReceiver.stop();
        Engine.reset();
    }

    /** What the session screen does. */
    private WhiteboardManager attach(ServerInfoBean server) {
        final WhiteboardManager manager = new WhiteboardManager();
        manager.attach(session, widgets, server, zoom);
        manager.setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                host.add(Message.obtain(msg));
                if (msg.what == 110) {
                    if (manager.canUndo()) manager.disableInput();
                    else manager.pause();
                }
            }
        });
        cmdReceiver = new CmdMessageReceiver();
        dataReceiver = new DataMessageReceiver();
        manager.registerCmdHandlers(cmdReceiver);
        manager.registerDataHandler(dataReceiver);
        cmdReceiver.start();
        dataReceiver.start();
        return manager;
    }

    static ServerInfoBean server(int type, int version) {
        ServerInfoBean server = new ServerInfoBean();
        server.setType(type);
        try {
            Field f = ServerInfoBean.class.getDeclaredField("version");
            f.setAccessible(true);
            f.setInt(server, version);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return server;
    }

    private void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    private boolean hostGot(final int what) {
        for (Message m : host) if (m.what == what) return true;
        return false;
    }

    private Message hostMessage(int what) {
        for (Message m : host) if (m.what == what) return m;
        return null;
    }

    /** The last plug-in command the streamer received with this wparam, or null. */
    private static SessionCmdBean sent(int wparam) {
        SessionCmdBean last = null;
        synchronized (Channels.class) {
            for (SessionCmdBean c : Channels.sent)
                if (c.getPluginId() == 16 && c.getMsgType() == 1 && c.getWparam() == wparam) last = c;
        }
        return last;
    }

    static int count(int wparam, int lparam) {
        int n = 0;
        synchronized (Channels.class) {
            for (SessionCmdBean c : Channels.sent)
                if (c.getPluginId() == 16 && c.getWparam() == wparam && c.getLparam() == lparam) n++;
        }
        return n;
    }

    private void open() throws Exception {
        wb.pause();
        await(() -> hostGot(601));
    }

    private View view(int id) {
        return session.findViewById(id);
    }

    private void click(int id) {
        view(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private void clickInPopup(int id) {
        popup().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void checkInPopup(String tag) {
        ((RadioButton) popup().findViewWithTag(tag)).setChecked(true);
    }

    /** Drags one finger across the whiteboard, as a user draws. */
    private void stroke(float x0, float y, float x1) {
        View root = view(R.id.wb_canvas);
        View target = (View) root.getParent();
        long t = SystemClock.uptimeMillis();
        target.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
        for (int i = 1; i <= 5; i++)
            target.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 5, y, 0));
        target.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x1, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The ink the canvas shows locally: the paths it draws. */
    private int localInk() {
        final List<Path> paths = new ArrayList<Path>();
        Canvas canvas = new Canvas() {
            @Override
            public void drawPath(Path path, Paint paint) {
                if (!path.isEmpty()) paths.add(path);
            }
        };
        WBCanvasView canvasView = (WBCanvasView) view(R.id.wb_canvas);
        canvasView.getPaintState().repaintLastCanvas(canvas);
        return paths.size();
    }

    private boolean mouse(int type) {
        synchronized (Engine.input) {
            for (String line : Engine.input) if (line.startsWith("mousex " + type + " ")) return true;
        }
        return false;
    }

    /** Picks a tool, applies a choice in its menu, closes the menu, draws a stroke. */
    private SessionCmdBean useTool(int toolId, String choice, int drawType) throws Exception {
        open();
        Engine.input.clear();
        click(toolId);
        if (choice != null) checkInPopup(choice);
        click(toolId);
        SessionCmdBean style = sent(1);
        assertEquals(drawType, style.getLparam());
        stroke(300, 400, 600);
        assertTrue(localInk() > 0);
        assertTrue(mouse(5) && mouse(10) && mouse(6));
        return style;
    }

    private static int color(SessionCmdBean style) {
        byte[] res = style.getRes();
        byte[] argb = new byte[]{res[6], res[7], res[8], res[9]};
        return TypeConversion.bytesToInt(argb, 0);
    }

    // --- jobs ---

    @Test
    public void openAndClose() throws Exception {
        open();
        assertTrue(wb.canUndo());
        assertEquals(View.VISIBLE, view(R.id.wb_toolbar).getVisibility());
        assertEquals(1, count(0, 0));           // annotation on, after the plug-in was authorised and run
        assertEquals(1, count(2, 1));           // auto clear
        assertTrue(view(R.id.wb_toolbar_pen).isSelected());

        wb.disableInput();
        assertFalse(wb.canUndo());
        assertEquals(View.GONE, ((View) view(R.id.wb_canvas).getParent()).getVisibility());
        assertEquals(0, sent(0).getRes()[0]);   // annotation off
        assertEquals(Integer.valueOf(0), Engine.options.get(14));
    }

    @Test
    public void pen() throws Exception {
        SessionCmdBean style = useTool(R.id.wb_toolbar_pen, "blue", 0);
        assertEquals(WBConsts.COLOR_BLUE, color(style));
    }

    @Test
    public void shape() throws Exception {
        open();
        click(R.id.wb_toolbar_shape);
        checkInPopup("ARROW");
        checkInPopup("dash");
        click(R.id.wb_toolbar_shape);
        SessionCmdBean style = sent(1);
        assertEquals(7, style.getLparam());
        assertEquals(2, TypeConversion.bytesToShort(style.getRes(), 0));   // arrow
        assertEquals(1, TypeConversion.bytesToShort(style.getRes(), 2));   // dashed
        stroke(300, 400, 600);
        assertTrue(localInk() > 0);
    }

    @Test
    public void text() throws Exception {
        useTool(R.id.wb_toolbar_text, "green", 5);
        View target = (View) view(R.id.wb_canvas).getParent();
        long t = SystemClock.uptimeMillis();
        target.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 500, 0));
        target.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 500, 500, 0));
        await(() -> hostGot(111));              // tapping where the text goes brings the keyboard
    }

    @Test
    public void eraser() throws Exception {
        useTool(R.id.wb_toolbar_eraser, null, 2);
    }

    @Test
    public void eraseAll() throws Exception {
        open();
        click(R.id.wb_toolbar_eraser);
        clickInPopup(R.id.wb_menu_eraser_all);
        assertEquals(1, count(19, 1));
        await(() -> view(R.id.wb_toolbar_undo).isEnabled());
    }

    @Test
    public void laser() throws Exception {
        open();
        click(R.id.wb_toolbar_laser);
        assertEquals(9, sent(1).getLparam());
        assertTrue(view(R.id.wb_toolbar_laser).isSelected());
        assertNull(((WBCanvasView) view(R.id.wb_canvas)).getPaintState());
    }

    @Test
    public void undoRedo() throws Exception {
        useTool(R.id.wb_toolbar_pen, null, 0);
        await(() -> view(R.id.wb_toolbar_undo).isEnabled() && !view(R.id.wb_toolbar_redo).isEnabled());
        click(R.id.wb_toolbar_undo);
        assertEquals(1, count(17, 1));
        await(() -> !view(R.id.wb_toolbar_undo).isEnabled() && view(R.id.wb_toolbar_redo).isEnabled());
        click(R.id.wb_toolbar_redo);
        assertEquals(1, count(17, 2));
        await(() -> view(R.id.wb_toolbar_undo).isEnabled() && !view(R.id.wb_toolbar_redo).isEnabled());
    }

    @Test
    public void snapshotAndGallerySave() throws Exception {
        open();
        view(R.id.wb_toolbar_snapshot).performClick();
        assertEquals(1, count(18, 1));
        assertNotNull(view(R.id.wb_canvas).getAnimation());   // the flash
        click(R.id.wb_toolbar_gallery);
        await(() -> view(R.id.wb_toolbar_save_gallery_edit).getVisibility() == View.VISIBLE);
        click(R.id.wb_toolbar_save_gallery_edit);
        assertEquals(1, count(18, 2));
    }

    @Test
    public void galleryFlipchartAndPages() throws Exception {
        open();
        click(R.id.wb_toolbar_gallery);                        // the plug-in opens the gallery for editing
        await(() -> view(R.id.wb_toolbar_close_gallery_edit).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view(R.id.wb_toolbar_flipchart).getVisibility());
        click(R.id.wb_toolbar_close_gallery_edit);
        assertEquals(1, sent(0).getRes()[1]);                 // state 0, subMode 1
        await(() -> view(R.id.wb_toolbar_flipchart).getVisibility() == View.VISIBLE);

        click(R.id.wb_toolbar_flipchart);
        await(() -> view(R.id.wb_flipchart_list_switch).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, view(R.id.wb_nav_widget).getVisibility());
        click(R.id.wb_nav_pre_page);
        click(R.id.wb_nav_next_page);
        assertEquals(1, count(16, 2));
        assertEquals(1, count(16, 3));
        click(R.id.wb_toolbar_pageNavigation);                 // local only
        assertEquals(View.GONE, view(R.id.wb_nav_widget).getVisibility());
        click(R.id.wb_flipchart_list_switch);                  // the page list hides the board
        await(() -> view(R.id.wb_canvas).getVisibility() == View.GONE);
    }

    @Test
    public void screenEffects() throws Exception {
        open();
        click(R.id.wb_toolbar_screenEffect);
        clickInPopup(R.id.wb_tool_se_spotlight);
        assertEquals(1, count(0, 3));
        await(() -> view(R.id.wb_toolbar).getVisibility() == View.GONE);
        // in spotlight, a pinch sets the spotlight's size
        View target = (View) view(R.id.wb_canvas).getParent();
        long t = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] p = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        p[1].id = 1;
        target.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 400, 0));
        target.dispatchTouchEvent(twoFingers(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), p, 500));
        target.dispatchTouchEvent(twoFingers(t + 20, MotionEvent.ACTION_MOVE, p, 700));
        target.dispatchTouchEvent(twoFingers(t + 40, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), p, 700));
        target.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 400, 400, 0));
        await(() -> count(0xEFFB, WBConsts.PINCH_ENUM.PINCH_END.ordinal()) == 1);
        assertEquals(1, count(0xEFFB, WBConsts.PINCH_ENUM.PINCH_MOVE.ordinal()));

        click(R.id.wb_toolbar_screenEffect);
        clickInPopup(R.id.wb_tool_se_mask);
        assertEquals(1, count(0, 4));
    }

    private static MotionEvent twoFingers(long t, int action, MotionEvent.PointerProperties[] p, float x1) {
        MotionEvent.PointerCoords[] c = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        c[0].x = 400; c[0].y = 400; c[1].x = x1; c[1].y = 400;
        return MotionEvent.obtain(t, t, action, 2, p, c, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void settingsPopup() throws Exception {
        open();
        click(R.id.wb_toolbar_setting);
        ((CheckBox) popup().findViewById(R.id.wb_setting_autoclear_switch)).setChecked(false);
        assertEquals(1, count(2, 0));
        ((CheckBox) popup().findViewById(R.id.wb_setting_gestrue_switch)).setChecked(false);
        assertFalse(appPrefs().getBoolean("ISGESTUREON", true));
        assertFalse(appPrefs().getBoolean("auto_clear_switch", true));
        clickInPopup(R.id.wb_setting_help_button);
        assertTrue(hostGot(603));
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    private android.content.SharedPreferences appPrefs() {
        return com.galsario.remote.utils.Common.getAppPreferences(activity);
    }

    @Test
    public void exit() throws Exception {
        open();
        click(R.id.wb_toolbar_exit);
        assertTrue(hostGot(110));
        assertFalse(wb.canUndo());
        assertEquals(0, sent(0).getRes()[0]);
    }

    @Test
    public void minimiseMaximiseAndMoveTheBar() throws Exception {
        open();
        click(R.id.wb_toolbar_minimize);
        View bar = view(R.id.wb_minimized_toolbar);
        assertEquals(View.GONE, view(R.id.wb_toolbar).getVisibility());
        assertEquals(View.VISIBLE, bar.getVisibility());
        click(R.id.wb_minimizedToolbar_lastPicked);            // re-runs the last tool: its menu opens
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

        View root = (View) view(R.id.wb_canvas).getParent();
        root.dispatchDragEvent(drag(android.view.DragEvent.ACTION_DRAG_STARTED, 10));
        root.dispatchDragEvent(drag(android.view.DragEvent.ACTION_DRAG_LOCATION, 600));
        root.dispatchDragEvent(drag(android.view.DragEvent.ACTION_DRAG_ENDED, 600));
        int left = ((FrameLayout.LayoutParams) bar.getLayoutParams()).leftMargin;
        assertEquals(600 - bar.getWidth() / 2, left);
        float saved = activity.getSharedPreferences("paint_state_share_file", Context.MODE_PRIVATE).getFloat("last_position", -1);
        assertEquals((float) left / (root.getWidth() - bar.getWidth()), saved, 1e-4);

        click(R.id.wb_minimizedToolbar_maximize);
        assertEquals(View.VISIBLE, view(R.id.wb_toolbar).getVisibility());
        assertEquals(View.GONE, bar.getVisibility());
    }

    private static android.view.DragEvent drag(int action, float x) throws Exception {
        java.lang.reflect.Constructor<android.view.DragEvent> c = android.view.DragEvent.class.getDeclaredConstructor();
        c.setAccessible(true);
        android.view.DragEvent e = c.newInstance();
        Field field = android.view.DragEvent.class.getDeclaredField("mAction");
        field.setAccessible(true);
        field.setInt(e, action);
        field = android.view.DragEvent.class.getDeclaredField("mX");
        field.setAccessible(true);
        field.setFloat(e, x);
        return e;
    }

    @Test
    public void recordingWithStatusHints() throws Exception {
        open();
        click(R.id.wb_toolbar_rec);
        assertEquals(1, count(21, 1));
        await(() -> view(R.id.wb_toolbar_rec).isActivated());
        click(R.id.wb_toolbar_rec);
        assertEquals(1, count(21, 0));
        await(() -> !view(R.id.wb_toolbar_rec).isActivated());
        assertNull(hostMessage(608));                         // a plain stop has no hint

        Channels.recordingSpace = 0;
        click(R.id.wb_toolbar_rec);
        await(() -> hostGot(608));
        assertEquals(activity.getString(R.string.wb_err_recording_no_space), hostMessage(608).obj);
        assertFalse(view(R.id.wb_toolbar_rec).isActivated());
    }
    // --- rules ---

    @Test
    public void colourTables() {
        android.content.res.Resources res = activity.getResources();
        assertEquals(0x80FF0000, WBConsts.TRANSLUCENT_COLOR_5);   // attr keycode is the first attr id
        org.junit.Assert.assertArrayEquals(new int[]{WBConsts.COLOR_RED, WBConsts.COLOR_YELLOW, WBConsts.COLOR_BLUE,
                WBConsts.COLOR_GREEN, WBConsts.COLOR_BLACK}, res.getIntArray(R.array.wb_pen_color_value_table));
        org.junit.Assert.assertArrayEquals(new int[]{WBConsts.TRANSLUCENT_COLOR_5, WBConsts.TRANSLUCENT_COLOR_2,
                WBConsts.TRANSLUCENT_COLOR_3, WBConsts.TRANSLUCENT_COLOR_4, WBConsts.TRANSLUCENT_COLOR_1},
                res.getIntArray(R.array.wb_hpen_color_value_table));
        assertEquals("black", res.getStringArray(R.array.wb_pen_color_name_table)[4]);
        assertEquals("purple", res.getStringArray(R.array.wb_hpen_color_name_table)[4]);
        assertEquals(2, res.getStringArray(R.array.wb_dot_name_table).length);
    }

    @Test
    public void laserVersionGate() {
        click(R.id.wb_toolbar_laser);                           // 2.5 is new enough
        assertEquals(9, sent(1).getLparam());
        cmdReceiver.stop();
        dataReceiver.stop();
        session.removeAllViews();
        session.addView(widgets);
        wb = attach(server(5, 0x0203FFFF));
        assertFalse(view(R.id.wb_toolbar_laser).isEnabled());
        click(R.id.wb_toolbar_laser);
        assertTrue(hostGot(607));
        assertEquals(1, count(1, 9));
    }

    @Test
    public void recordingVersionGates() {
        int[][] cases = {{3, 0x020604FF, 0}, {3, 0x02060500, 1}, {5, 0x020407FF, 0}, {5, 0x02040800, 1}, {1, 0, 1}};
        for (int[] c : cases) {
            cmdReceiver.stop();
            dataReceiver.stop();
            session.removeAllViews();
            session.addView(widgets);
            host.clear();
            Channels.sent.clear();
            wb = attach(server(c[0], c[1]));
            click(R.id.wb_toolbar_rec);
            assertEquals(c[2], count(21, 1));
            assertEquals(c[2] == 0, hostGot(609));
            if (c[2] == 0)
                assertEquals(activity.getString(R.string.wb_err_recording_upgrade_title), hostMessage(609).obj);
        }
    }

    @Test
    public void lastToolIsSavedAndRestored() throws Exception {
        open();
        click(R.id.wb_toolbar_text);
        click(R.id.wb_toolbar_text);
        assertEquals("text", activity.getSharedPreferences("paint_state_share_file", Context.MODE_PRIVATE)
                .getString("wb_last_painter_tool", null));
        wb.disableInput();
        cmdReceiver.stop();
        dataReceiver.stop();
        session.removeAllViews();
        session.addView(widgets);
        host.clear();
        Channels.sent.clear();
        wb = attach(server(5, 0x02050000));
        open();
        assertTrue(view(R.id.wb_toolbar_text).isSelected());
        assertFalse(view(R.id.wb_toolbar_pen).isSelected());
        assertEquals(5, sent(1).getLparam());
    }

    @Test
    public void helpDialogPages() {
        android.support.v4.app.FragmentActivity owner = Robolectric.setupActivity(android.support.v4.app.FragmentActivity.class);
        com.galsario.remote.whiteboard.dialog.HelpDialog help = new com.galsario.remote.whiteboard.dialog.HelpDialog();
        help.setShowClose(false);
        help.show(owner.getSupportFragmentManager(), com.galsario.remote.whiteboard.dialog.HelpDialog.HELP_DIALOG_TAG);
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = help.getView();
        assertEquals(View.GONE, dialog.findViewById(R.id.wb_help_close).getVisibility());
        android.widget.Button next = (android.widget.Button) dialog.findViewById(R.id.wb_help_next);
        for (int page = 1; page < 8; page++) {
            next.performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(activity.getString(R.string.start_button), next.getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.wb_help_back).getVisibility());
        next.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(help.isAdded());
    }
}
