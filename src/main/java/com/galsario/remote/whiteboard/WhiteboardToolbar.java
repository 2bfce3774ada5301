/*
 * Builds the whiteboard toolbar's click handling. The constructor looks up each toolbar,
 * minimized-toolbar, flipchart and read-only gallery view inside the given view, wraps it in a
 * ToolButton subclass bound to the shared WhiteboardController, sets that object as the view's
 * click listener and records it in a map keyed by view id. A second map turns six drawing-tool
 * names into view ids, so callers can reach a tool's listener either by id or by name. The eraser
 * view also gets a gesture detector that adds a secondary gesture, and the laser view can start
 * disabled. Public bit flags, one bit per toolbar item, can be OR'ed into masks.
 */
package com.galsario.remote.whiteboard;

import android.view.MotionEvent;
import android.view.View;

import com.galsario.enterprise.CACHATTO.R;
import com.galsario.remote.gesture.GestureDetector;
import com.galsario.remote.whiteboard.toolbar.ClearButton;
import com.galsario.remote.whiteboard.toolbar.DrawOffButton;
import com.galsario.remote.whiteboard.toolbar.DrawOnButton;
import com.galsario.remote.whiteboard.toolbar.EraserButton;
import com.galsario.remote.whiteboard.toolbar.ExportButton;
import com.galsario.remote.whiteboard.toolbar.HighlighterButton;
import com.galsario.remote.whiteboard.toolbar.LaserButton;
import com.galsario.remote.whiteboard.toolbar.MenuHandlerButton;
import com.galsario.remote.whiteboard.toolbar.MessageButton;
import com.galsario.remote.whiteboard.toolbar.OptionsButton;
import com.galsario.remote.whiteboard.toolbar.PanelButton;
import com.galsario.remote.whiteboard.toolbar.PenButton;
import com.galsario.remote.whiteboard.toolbar.RecordButton;
import com.galsario.remote.whiteboard.toolbar.RedoButton;
import com.galsario.remote.whiteboard.toolbar.ResetButton;
import com.galsario.remote.whiteboard.toolbar.SaveButton;
import com.galsario.remote.whiteboard.toolbar.SelectButton;
import com.galsario.remote.whiteboard.toolbar.ShapeButton;
import com.galsario.remote.whiteboard.toolbar.SwitchButton;
import com.galsario.remote.whiteboard.toolbar.TakeActionButton;
import com.galsario.remote.whiteboard.toolbar.TextButton;
import com.galsario.remote.whiteboard.toolbar.ToolButton;
import com.galsario.remote.whiteboard.toolbar.UndoButton;

import java.util.HashMap;

public class WhiteboardToolbar {


    /**
     * Each flag is a distinct power of two, from bit 0 up to bit 18, so any set of items fits in
     * one int and is tested with a bitwise AND.
     */
    public static int FLAG_MINIMIZE = 1 << 0;
    public static int FLAG_FLIPCHART = 1 << 1;
    public static int FLAG_SNAPSHOT = 1 << 2;
    public static int FLAG_GALLERY = 1 << 3;
    public static int FLAG_PEN = 1 << 4;
    public static int FLAG_HIGHLIGHTER = 1 << 5;
    public static int FLAG_SHAPE = 1 << 6;
    public static int FLAG_TEXT = 1 << 7;
    public static int FLAG_ERASER = 1 << 8;
    public static int FLAG_LASER = 1 << 9;
    public static int FLAG_UNDO = 1 << 10;
    public static int FLAG_REDO = 1 << 11;
    public static int FLAG_PAGE_NAVIGATION = 1 << 12;
    public static int FLAG_SCREEN_EFFECT = 1 << 13;
    public static int FLAG_SETTING = 1 << 14;
    public static int FLAG_EXIT = 1 << 15;

    /**
     * The page-turn and record flags take bits 16 to 18, after the sixteen main toolbar items in
     * bits 0 to 15.
     */
    public static int FLAG_NAV_PRE_PAGE = 1 << 16;
    public static int FLAG_NAV_NEXT_PAGE = 1 << 17;
    public static int FLAG_REC = 1 << 18;

    public static int FLAG_NONE = 0;
    /**
     * The default mask holds minimize, the six drawing tools, undo, redo, exit and both page-turn
     * arrows. That is bits 0, 4 to 11, 15, 16 and 17, so 1 + 4080 + 32768 + 65536 + 131072 =
     * 233457. Flipchart, snapshot, gallery, record, page navigation, screen effect and setting are
     * left out.
     */
    public static int FLAG_DEFAULT_TOOLS = FLAG_MINIMIZE | FLAG_PEN | FLAG_HIGHLIGHTER | FLAG_SHAPE | FLAG_TEXT | FLAG_ERASER | FLAG_LASER | FLAG_UNDO | FLAG_REDO | FLAG_EXIT | FLAG_NAV_PRE_PAGE | FLAG_NAV_NEXT_PAGE;

    /**
     * Filled once by initToolbar. Each key is the view's own id, which is the R.id it was found
     * by, so lookups use the same R.id constants.
     */
    private HashMap<Integer, ToolButton> listenersById;
    /**
     * Maps the six tool names to R.id values; filled by initNameIds.
     */
    private HashMap<String, Integer> idsByName;

    /**
     * Pairs each single-item flag with the R.id of its button. There are nineteen pairs, one for
     * every flag except FLAG_NONE and the combined default mask.
     */
    private int[][] toolIdMap = {{FLAG_MINIMIZE, R.id.wb_toolbar_minimize},
            {FLAG_FLIPCHART, R.id.wb_toolbar_flipchart},
            {FLAG_SNAPSHOT, R.id.wb_toolbar_snapshot},
            {FLAG_GALLERY, R.id.wb_toolbar_gallery},
            {FLAG_REC, R.id.wb_toolbar_rec},
            {FLAG_PEN, R.id.wb_toolbar_pen},
            {FLAG_HIGHLIGHTER, R.id.wb_toolbar_highlighter},
            {FLAG_SHAPE, R.id.wb_toolbar_shape},
            {FLAG_TEXT, R.id.wb_toolbar_text},
            {FLAG_ERASER, R.id.wb_toolbar_eraser},
            {FLAG_LASER, R.id.wb_toolbar_laser},
            {FLAG_UNDO, R.id.wb_toolbar_undo},
            {FLAG_REDO, R.id.wb_toolbar_redo},
            {FLAG_PAGE_NAVIGATION, R.id.wb_toolbar_pageNavigation},
            {FLAG_SCREEN_EFFECT, R.id.wb_toolbar_screenEffect},
            {FLAG_SETTING, R.id.wb_toolbar_setting},
            {FLAG_EXIT, R.id.wb_toolbar_exit},
            {FLAG_NAV_PRE_PAGE, R.id.wb_nav_pre_page},
            {FLAG_NAV_NEXT_PAGE, R.id.wb_nav_next_page},};

    /**
     * The given view must contain every id that initToolbar looks up. For a missing one,
     * findViewById returns null and the following getId call throws NullPointerException, so
     * construction fails.
     */
    public WhiteboardToolbar(View toolbarView, WhiteboardController controller){
        initToolbar(toolbarView, controller);
        initNameIds();

    }

    /**
     * Returns null for an id that initToolbar did not register.
     */
    public ToolButton getListener(int id) {
        return listenersById.get(id);
    }
    /**
     * The map holds Integer values, so an unknown name yields null, and unboxing it to int throws
     * NullPointerException. Only the six names from initNameIds work; for example "shapes" is
     * accepted but "shape" is not.
     */
    public int getIdByName(String toolName) {
        return idsByName.get(toolName);
    }

    /**
     * Resolves the name to an id, then the id to a listener. An unknown name throws
     * NullPointerException at the unboxing instead of returning null. Example: "laser" gives
     * R.id.wb_toolbar_laser, then the listener built for the laser view.
     */
    public ToolButton getListenerByName(String toolName) {
        int id = idsByName.get(toolName);
        return listenersById.get(id);
    }

    /**
     * The null guard makes repeat calls no-ops. The keys put here are the only names the by-name
     * lookups accept.
     */
    private void initNameIds() {
        if (idsByName == null) {
            idsByName = new HashMap<String, Integer>();
            idsByName.put("pen", R.id.wb_toolbar_pen);
            idsByName.put("highlighter", R.id.wb_toolbar_highlighter);
            idsByName.put("shapes", R.id.wb_toolbar_shape);
            idsByName.put("text", R.id.wb_toolbar_text);
            idsByName.put("eraser", R.id.wb_toolbar_eraser);
            idsByName.put("laser", R.id.wb_toolbar_laser);
        }
    }

    /**
     * For each view the steps are the same: find it, build its ToolButton from the controller and
     * the view, register it under the view's id, and set it as the click listener. A click and a
     * map lookup therefore reach the same instance. Where one class is used for several views,
     * each view still gets its own instance.
     */
    private void initToolbar(View toolbarView, final WhiteboardController controller) {
        if (listenersById == null) {
            listenersById = new HashMap<Integer, ToolButton>();
            View minimize = toolbarView.findViewById(R.id.wb_toolbar_minimize);
            ToolButton l_minimize = new UndoButton(controller, minimize);
            listenersById.put(minimize.getId(), l_minimize);
            minimize.setOnClickListener(l_minimize);

            View flipchart = toolbarView.findViewById(R.id.wb_toolbar_flipchart);
            ToolButton l_flipchart = new com.galsario.remote.whiteboard.toolbar.ModeButton(controller, flipchart);
            listenersById.put(flipchart.getId(), l_flipchart);
            flipchart.setOnClickListener(l_flipchart);

            View snapshot = toolbarView.findViewById(R.id.wb_toolbar_snapshot);
            ToolButton l_snapshot = new ResetButton(controller, snapshot);
            listenersById.put(snapshot.getId(), l_snapshot);
            snapshot.setOnClickListener(l_snapshot);

            View close_gallery_edit = toolbarView.findViewById(R.id.wb_toolbar_close_gallery_edit);
            ToolButton l_close_gallery_edit = new DrawOffButton(controller, close_gallery_edit);
            listenersById.put(close_gallery_edit.getId(), l_close_gallery_edit);
            close_gallery_edit.setOnClickListener(l_close_gallery_edit);

            View save_gallery_edit = toolbarView.findViewById(R.id.wb_toolbar_save_gallery_edit);
            ToolButton l_save_gallery_edit = new ClearButton(controller, save_gallery_edit);
            listenersById.put(save_gallery_edit.getId(), l_save_gallery_edit);
            save_gallery_edit.setOnClickListener(l_save_gallery_edit);

            View gallery = toolbarView.findViewById(R.id.wb_toolbar_gallery);
            ToolButton l_gallery = new SelectButton(controller, gallery);
            listenersById.put(gallery.getId(), l_gallery);
            gallery.setOnClickListener(l_gallery);

            View rec = toolbarView.findViewById(R.id.wb_toolbar_rec);
            ToolButton l_rec = new RecordButton(controller, rec);
            // The record and laser listeners also take the controller's server info right after
            // construction, before any click can reach them.
            l_rec.setServerInfo(controller.getServerInfo());
            listenersById.put(rec.getId(), l_rec);
            rec.setOnClickListener(l_rec);

            View pen = toolbarView.findViewById(R.id.wb_toolbar_pen);
            ToolButton l_pen = new TextButton(controller, pen);
            listenersById.put(pen.getId(), l_pen);
            pen.setOnClickListener(l_pen);

            View highlighter = toolbarView.findViewById(R.id.wb_toolbar_highlighter);
            ToolButton l_highlighter = new HighlighterButton(controller, highlighter);
            listenersById.put(highlighter.getId(), l_highlighter);
            highlighter.setOnClickListener(l_highlighter);

            View shapes = toolbarView.findViewById(R.id.wb_toolbar_shape);
            ToolButton l_shape = new ShapeButton(controller, shapes);
            listenersById.put(shapes.getId(), l_shape);
            shapes.setOnClickListener(l_shape);

            View text = toolbarView.findViewById(R.id.wb_toolbar_text);
            ToolButton l_text = new EraserButton(controller, text);
            listenersById.put(text.getId(), l_text);
            text.setOnClickListener(l_text);

            final View eraser = toolbarView.findViewById(R.id.wb_toolbar_eraser);
            ToolButton l_eraser = new PenButton(controller, eraser);
            listenersById.put(eraser.getId(), l_eraser);
            eraser.setOnClickListener(l_eraser);

            // Only the eraser gets a gesture detector. It is built from the view's context and is
            // fed only by the touch listener below.
            final GestureDetector detector = new GestureDetector(eraser.getContext());
            // A secondary gesture, as the detector defines it, calls sendNotify19 on the
            // controller and does not act as a click.
            detector.setOnSecondaryGestureListener(new com.galsario.remote.gesture.GestureDetector.OnSecondaryGestureListener(){
                @Override
                public boolean onSecondaryGesture(MotionEvent event) {
                    if (controller != null)
                        controller.sendNotify19();
                    return true;
                }
            });

            // A plain tap is turned back into a click with performClick, which runs the eraser's
            // click listener set above. This is the path by which clicks reach the eraser, since
            // the touch listener consumes the raw events.
            detector.setOnTapListener(new com.galsario.remote.gesture.GestureDetector.OnTapListener() {
                @Override
                public boolean onTap(MotionEvent ev) {
                    eraser.performClick();
                    return true;
                }
            });
            // forward touches to the gesture detector and track the pressed state
            eraser.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    // Each event reaches the detector before the pressed state is updated.
                    detector.onTouch(view, event);
                    switch (event.getAction()){
                        case MotionEvent.ACTION_DOWN:
                            view.setPressed(true);
                            break;
                        case MotionEvent.ACTION_UP:
                            view.setPressed(false);
                            break;
                        // A cancel must also clear the pressed state, or the button would stay
                        // drawn as pressed.
                        case MotionEvent.ACTION_CANCEL:
                            view.setPressed(false);
                            break;
                    }
                    // Returning true consumes every event, so the view's own onTouchEvent never
                    // runs. Without the setPressed calls the pressed look would not show, and
                    // clicks arrive only through the detector's tap callback.
                    return true;
                }
            });

            View laser = toolbarView.findViewById(R.id.wb_toolbar_laser);
            ToolButton l_laser = new LaserButton(controller, laser);
            l_laser.setServerInfo(controller.getServerInfo());
            listenersById.put(laser.getId(), l_laser);
            laser.setOnClickListener(l_laser);
            // The laser stays enabled only when its listener's getPaintStatePrefs returns true. A
            // disabled view gets no clicks, yet its listener is still registered and reachable by
            // id or by the name "laser".
            if (!l_laser.getPaintStatePrefs())
                laser.setEnabled(false);

            View undo = toolbarView.findViewById(R.id.wb_toolbar_undo);
            ToolButton l_undo = new PanelButton(controller, undo);
            listenersById.put(undo.getId(), l_undo);
            undo.setOnClickListener(l_undo);

            View redo = toolbarView.findViewById(R.id.wb_toolbar_redo);
            ToolButton l_redo = new SwitchButton(controller, redo);
            listenersById.put(redo.getId(), l_redo);
            redo.setOnClickListener(l_redo);

            View pageNavigation = toolbarView.findViewById(R.id.wb_toolbar_pageNavigation);
            ToolButton l_pageNavigation = new ExportButton(controller, pageNavigation);
            listenersById.put(pageNavigation.getId(), l_pageNavigation);
            pageNavigation.setOnClickListener(l_pageNavigation);

            View screenEffect = toolbarView.findViewById(R.id.wb_toolbar_screenEffect);
            ToolButton l_screenEffect = new OptionsButton(controller, screenEffect);
            listenersById.put(screenEffect.getId(), l_screenEffect);
            screenEffect.setOnClickListener(l_screenEffect);

            View setting = toolbarView.findViewById(R.id.wb_toolbar_setting);
            ToolButton l_setting = new MenuHandlerButton(controller, setting);
            listenersById.put(setting.getId(), l_setting);
            setting.setOnClickListener(l_setting);

            View exit = toolbarView.findViewById(R.id.wb_toolbar_exit);
            ToolButton l_exit = new MessageButton(controller, exit);
            listenersById.put(exit.getId(), l_exit);
            exit.setOnClickListener(l_exit);

            // From here on, the ids belong to the minimized toolbar, the flipchart list, the page
            // arrows and the read-only gallery bar. All are still looked up in toolbarView, which
            // must contain them.
            View maximize = toolbarView.findViewById(R.id.wb_minimizedToolbar_maximize);
            ToolButton l_maximize = new TakeActionButton(controller, maximize);
            listenersById.put(maximize.getId(), l_maximize);
            maximize.setOnClickListener(l_maximize);

            View flipchart_switch = toolbarView.findViewById(R.id.wb_flipchart_list_switch);
            ToolButton l_flipchart_switch = new DrawOnButton(controller, flipchart_switch);
            listenersById.put(flipchart_switch.getId(), l_flipchart_switch);
            flipchart_switch.setOnClickListener(l_flipchart_switch);

            View nav_pre = toolbarView.findViewById(R.id.wb_nav_pre_page);
            ToolButton l_nav_pre = new SaveButton(controller, nav_pre);
            listenersById.put(nav_pre.getId(), l_nav_pre);
            nav_pre.setOnClickListener(l_nav_pre);

            View nav_next = toolbarView.findViewById(R.id.wb_nav_next_page);
            ToolButton l_nav_next = new RedoButton(controller, nav_next);
            listenersById.put(nav_next.getId(), l_nav_next);
            nav_next.setOnClickListener(l_nav_next);

            // The read-only gallery bar reuses the classes used earlier for close_gallery_edit,
            // snapshot and gallery, each as a new instance bound to its own view.
            View btn_exit_gallery = toolbarView.findViewById(R.id.wb_gallery_readonly_exit);
            ToolButton l_btn_exit_gallery = new DrawOffButton(controller, btn_exit_gallery);
            listenersById.put(btn_exit_gallery.getId(), l_btn_exit_gallery);
            btn_exit_gallery.setOnClickListener(l_btn_exit_gallery);

            View btn_snapshot_gallery = toolbarView.findViewById(R.id.wb_gallery_readonly_snapshot);
            ToolButton l_btn_snapshot_gallery = new ResetButton(controller, btn_snapshot_gallery);
            listenersById.put(btn_snapshot_gallery.getId(), l_btn_snapshot_gallery);
            btn_snapshot_gallery.setOnClickListener(l_btn_snapshot_gallery);

            View btn_gallery_gallery = toolbarView.findViewById(R.id.wb_gallery_readonly_gallery);
            ToolButton l_btn_gallery_gallery = new SelectButton(controller, btn_gallery_gallery);
            listenersById.put(btn_gallery_gallery.getId(), l_btn_gallery_gallery);
            btn_gallery_gallery.setOnClickListener(l_btn_gallery_gallery);

        }
    }


}
