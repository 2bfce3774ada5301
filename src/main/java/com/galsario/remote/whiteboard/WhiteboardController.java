/*
 * Runs a whiteboard overlay on top of a remote session view. It shows and hides the canvas and the
 * main, minimized and gallery toolbars in response to session commands, records the resulting
 * layout as an integer modeState, and sends commands back through JNILib. handleAction is the
 * entry point for incoming commands, and each layout method sets view visibility and then writes
 * modeState, which isActiveMode, setSuspended, saveState and restoreState read later. Tool choice
 * flows from toolbar buttons through setSelectedTool and selectTool, is persisted to a private
 * preferences file, and is reapplied to the canvas by restoreLastTool. openWhiteboard sets lock,
 * which resumeWhiteboard and enabling remote drawing both require, and closeWhiteboard clears it.
 */
package com.galsario.remote.whiteboard;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.galsario.enterprise.CACHATTO.R;
import com.galsario.remote.JNILib;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.bean.SessionCmdBean;
import com.galsario.remote.gesture.GestureDetector;
import com.galsario.remote.hotkey.Softkeyboard;
import com.galsario.remote.session.gesture.WhiteboardHdOnGestureListener;
import com.galsario.remote.utils.Common;
import com.galsario.remote.utils.TypeConversion;
import com.galsario.remote.utils.ViewUtil;
import com.galsario.remote.whiteboard.WBConsts.PluginFeatureCmd;
import com.galsario.remote.whiteboard.WBConsts.ToolbarStateCmd;
import com.galsario.remote.whiteboard.WBConsts.WBCommand;
import com.galsario.remote.whiteboard.toolbar.ToolButton;
import com.galsario.remote.whiteboard.toolbar.PenButton;
import com.galsario.remote.whiteboard.toolbar.HighlighterButton;
import com.galsario.remote.whiteboard.toolbar.LaserButton;
import com.galsario.remote.whiteboard.toolbar.TextButton;
import com.galsario.remote.whiteboard.toolbar.RecordButton;
import com.galsario.remote.whiteboard.toolbar.ShapeButton;
import com.galsario.remote.whiteboard.toolbar.EraserButton;
import com.galsario.remote.whiteboard.menu.ToolPopupMenu;
import com.galsario.remote.whiteboard.paintstate.AbstractPaintState;
import com.galsario.zoom.ZoomController;
import com.galsario.zoom.ZoomModel;

import java.util.Observable;
import java.util.Observer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WhiteboardController implements Observer {
    private ZoomController zoomController;
    private Context context;
    private ServerInfoBean serverInfo;
    private View rootView;
    private WBCanvasView canvasView;
    private ViewGroup widgetFrame;
    private ViewGroup toolbar;
    private ViewGroup minimizedToolbar;
    private ViewGroup galleryReadonlyToolbar;
    /**
     * Button on the minimized toolbar; its tag holds the ToolButton whose onClick a click forwards
     * to (set by showGalleryMenu), and restoreLastTool and setLastPickedIcon set its icon.
     */
    private ImageView lastPickedButton;
    private GestureDetector gestureDetector;
    /**
     * selectedTool changes only when selectTool accepts a tool and view, while activeTool is
     * overwritten on every setSelectedTool call, so the two can differ.
     */
    private ToolButton selectedTool;
    private ToolButton activeTool;
    private ImageView selectedToolButton;
    private WhiteboardHdOnGestureListener.OnSimpleTapListener simpleTapListener;
    private WhiteboardHdOnGestureListener gestureListener;
    private WhiteboardToolbar toolManager;
    private MinimizedToolbarController menuController;
    /**
     * True between openWhiteboard (or restoreState) and closeWhiteboard; resumeWhiteboard and
     * setRemoteEnabled(true) do nothing while it is false.
     */
    private Boolean lock = false;
    /**
     * Layout code written by the show* methods: 0 default, 256 and 257 from showMode, 512 to 514
     * from showLayoutForMode, 768 hidden, 1024 suspended; previousModeState holds the code from
     * before the last hidden or suspended layout so actions 3 and 4 can return to it.
     */
    private int modeState;
    private int previousModeState;
    private SharedPreferences paintStatePrefs;
    private SharedPreferences settings = null;
    private static final Logger log = LoggerFactory.getLogger("ST-WB");
    private static final String paintStateFileName = "paint_state_share_file";
    private static final String lastToolPrefKey = "wb_last_painter_tool";
    private Handler handler;
    /**
     * Loaded from the ISGESTUREON preference (default true), cleared while suspended; uiHandler
     * drops gesture messages 4 to 7 while it is false.
     */
    private boolean gestureOn = false;
    /**
     * Last value passed to setNavigationVisible; setSuspended hides and re-shows the nav widget
     * only when this is true, without changing it.
     */
    private boolean navEnabled = false;
    /**
     * True while setSuspended(true) is in effect; saved in saveState so restoreState can reapply
     * the suspension.
     */
    private boolean msgBoxShown = false;

    /**
     * Views are looked up first because the tap listener and initLastPickedButton use canvasView
     * and the minimized toolbar. toolManager and menuController are built last with this
     * controller, so restoreLastTool, which calls toolManager, must not run before the constructor
     * finishes.
     */
    public WhiteboardController(View rootView, ZoomController zoomController, ServerInfoBean serverInfoBean) {
        this.rootView = rootView;
        this.zoomController = zoomController;
        context = rootView.getContext();
        this.serverInfo = serverInfoBean;
        canvasView = (WBCanvasView) rootView.findViewById(R.id.wb_canvas);
        widgetFrame = (ViewGroup) rootView.findViewById(R.id.wb_widget_frame);
        toolbar = (ViewGroup) rootView.findViewById(R.id.wb_toolbar);
        minimizedToolbar = (ViewGroup) rootView.findViewById(R.id.wb_minimized_toolbar);
        galleryReadonlyToolbar = (ViewGroup) rootView.findViewById(R.id.wb_gallery_readonly_toolbar);
        initGestureListeners(context, zoomController);

        lastPickedButton = (ImageView) minimizedToolbar.findViewById(R.id.wb_minimizedToolbar_lastPicked);
        paintStatePrefs = context.getSharedPreferences(paintStateFileName, Context.MODE_PRIVATE);
        initLastPickedButton();

        settings = Common.getAppPreferences(context);
        gestureOn = settings.getBoolean("ISGESTUREON", true);

        toolManager = new WhiteboardToolbar(this.rootView, this);
        menuController = new MinimizedToolbarController(this);
    }

    /**
     * Returns false when no tool has been set through setSelectedTool.
     */
    public boolean isToolActive() {
        return activeTool != null ? activeTool.isToolActive() : false;
    }

    /**
     * Only tablets get a WhiteboardHdOnGestureListener; elsewhere gestureListener stays null, and
     * every use of it in this class checks for null first. uiHandler is already assigned here
     * because field initializers run before the constructor body. The detector starts disabled,
     * and simple taps are passed to the canvas together with the current zoom model.
     */
    private void initGestureListeners(Context context, ZoomController zoomController2) {
        if (ViewUtil.isTablet(context)) {
            gestureListener = new WhiteboardHdOnGestureListener(context);
            gestureListener.setZoomPolicy(zoomController2);
            gestureListener.setHandler(uiHandler);

        }
        gestureDetector = new GestureDetector(context);
        gestureDetector.setEnabled(false);
        simpleTapListener = new WhiteboardHdOnGestureListener.OnSimpleTapListener() {
            @Override
            public boolean onSimpleTap(int action, MotionEvent event) {

                return canvasView.handleTouch(event, zoomController.getModel());
            }
        };
        if (gestureListener != null) {
            gestureListener.setSimpleTapListener(simpleTapListener);
            gestureListener.registerListeners(gestureDetector);
        }
    }

    public ServerInfoBean getServerInfo() {
        return serverInfo;
    }

    public WhiteboardToolbar getToolManager() {
        return toolManager;
    }

    public MinimizedToolbarController getMenuController() {
        return menuController;
    }

    public Resources getResources() {
        return context.getResources();
    }

    public View getRootView() {
        return rootView;
    }

    public View findChildView(int id) {
        return rootView.findViewById(id);
    }

    public void setLastPickedIcon(int iconId) {
        lastPickedButton.setImageResource(iconId);
    }

    /**
     * Sets up the canvas paint before any tool state is applied; the click handler does nothing
     * until showGalleryMenu has tagged the button with a tool.
     */
    private void initLastPickedButton() {
        canvasView.initPaint();
        lastPickedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToolButton tool = (ToolButton) v.getTag();
                if (tool != null) {
                    tool.onClick(v);
                }
            }
        });
    }

    public SharedPreferences getPaintStatePrefs() {
        return paintStatePrefs;
    }

    public View inflateView(int layoutId) {
        return ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layoutId, null);
    }

    /**
     * Returns the button's screen position with y moved down by the toolbar height, e.g. a button
     * at (40, 900) under a 120 px toolbar gives (40, 1020).
     */
    public int[] getToolbarLocation(View toolButton) {
        int[] xy = new int[2];
        toolButton.getLocationOnScreen(xy);
        xy[1] += toolbar.getHeight();
        return xy;
    }

    public void setPaintState(AbstractPaintState state) {
        canvasView.setPaintState(state);
    }

    /**
     * Only a non-zero state with toolbar 1 changes anything, and it restores the default layout;
     * every other combination is ignored.
     */
    private void handleStateChange(ToolbarStateCmd cmd) {
        if (cmd != null && cmd.state != 0) {
            switch (cmd.toolbar) {
                case 1:
                    showDefaultLayout();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * A state of 0 or a first extra byte of 0 sends message 110 to the external handler and stops;
     * a null extra array stops silently. Otherwise message 601 is sent with no delay and the
     * whiteboard resumes, which has effect only while lock is set.
     */
    private void handleStreamerStatus(ToolbarStateCmd cmd) {
        if (cmd == null) {
            return;
        }

        if (cmd.state == 0) {
            log.warn("State = off, Streamer not support WB");
            if (handler != null) {
                handler.sendEmptyMessage(110);
            }
            return;
        }

        if (cmd.extra == null) {
            return;
        }

        if (cmd.extra[0] == 0) {
            log.warn("Ext = 0, Streamer not support WB");
            if (handler != null) {
                handler.sendEmptyMessage(110);
            }
            return;
        }
        if (handler != null)
            handler.sendEmptyMessageDelayed(601, 0);

        resumeWhiteboard();
    }

    /**
     * Dispatches an incoming toolbar command by action 0 to 5; action 0 is handled only for
     * streamerMode 0 or 32768. Whatever branch runs, the final check turns hover gestures off when
     * the resulting modeState is 257, 512, 514, 768 or 1024, the same set isActiveMode reports as
     * inactive.
     */
    public void handleAction(int action, ToolbarStateCmd cmd, int streamerMode) {
        switch (action) {
            case 0:
                if (streamerMode == 0) {
                    handleStateChange(cmd);
                } else if (32768 == streamerMode) {
                    handleStreamerStatus(cmd);
                }
                break;
            case 1:
                // With state 0, subMode 0 only hides the flipchart switch and subMode 1 returns to
                // mode 256; a non-zero state shows subMode, where 0 gives 256 and any other value
                // gives 257.
                if (cmd.state == 0) {
                    if (cmd.subMode == 0) {
                        setFlipchartSwitch(false);
                        break;
                    }
                    if (cmd.subMode == 1) {
                        showMode(0);
                    }
                } else {
                    showMode(cmd.subMode);
                    zoomController.update();
                }
                break;
            case 2:
                if (cmd.state != 0) {
                    showLayoutForMode(cmd.subMode, cmd.toolbar);
                    zoomController.update();
                }
                break;
            case 3:
                // Leaving the hidden layout restores only previous modes 0, 513 and 256; any other
                // saved mode leaves the views hidden. previousModeState holds one level, so
                // entering twice without leaving saves 768 and a later leave restores nothing.
                if (cmd.state == 0) {
                    if (gestureListener != null) {
                        gestureListener.setPinchMode(false);
                    }
                    if (previousModeState == 0) {
                        showDefaultLayout();
                    } else if (513 == previousModeState) {
                        showLayoutForMode(1, 2);
                    } else if (256 == previousModeState) {
                        showMode(0);
                    }
                } else {
                    // Must be saved before showHiddenLayout, which overwrites modeState with 768.
                    previousModeState = modeState;
                    showHiddenLayout();
                    zoomController.update();
                    if (gestureListener != null) {
                        gestureListener.setPinchMode(true);
                    }
                }
                break;
            case 4:
                // Same save and restore as action 3, but for the suspended layout (1024) and
                // without switching pinch mode.
                if (cmd.state == 0) {
                    if (previousModeState == 0) {
                        showDefaultLayout();
                    } else if (513 == previousModeState) {
                        showLayoutForMode(1, 2);
                    } else if (256 == previousModeState) {
                        showMode(0);
                    }
                } else {
                    previousModeState = modeState;
                    showSuspendedLayout();
                    zoomController.update();
                }
                break;
            case 5:
                // Resuming reapplies the tool before setSuspended(false) re-shows toolbars by
                // modeState; suspending turns hover gestures off first.
                if (cmd.state == 0) {
                    restoreLastTool();
                    setSuspended(false);
                } else {
                    setGestureEnabled(false);
                    setSuspended(true);
                    zoomController.update();
                }
                break;
            default:
                break;
        }
        if (modeState == 514 ||
                modeState == 512 ||
                modeState == 257 ||
                modeState == 768 ||
                modeState == 1024) {
            setGestureEnabled(false);
        }
    }

    /**
     * Unlike mode 256, this leaves the flipchart switch and navigation widget as they were.
     */
    private void showDefaultLayout() {
        canvasView.setVisibility(View.VISIBLE);
        widgetFrame.setVisibility(View.VISIBLE);
        setToolbarVisible(true);
        setMinimizedToolbarVisible(false);
        setGalleryToolbarVisible(false);
        setGalleryEditButtons(false);
        restoreLastTool();
        modeState = 0;
    }

    /**
     * Mode 0 gives 256 with the toolbar, flipchart switch and navigation shown; any other value
     * gives 257 with the canvas, widget frame and all toolbars gone. The tool is reapplied in both
     * cases.
     */
    private void showMode(int mode) {
        if (mode == 0) {
            canvasView.setVisibility(View.VISIBLE);
            widgetFrame.setVisibility(View.VISIBLE);
            setToolbarVisible(true);
            setMinimizedToolbarVisible(false);
            setGalleryToolbarVisible(false);
            setGalleryEditButtons(false);
            setFlipchartSwitch(true);
            setNavigationVisible(true);
            modeState = 256;
        } else {
            canvasView.setVisibility(View.GONE);
            widgetFrame.setVisibility(View.GONE);
            setMinimizedToolbarVisible(false);
            setGalleryToolbarVisible(false);
            setToolbarVisible(false);
            setGalleryEditButtons(false);
            setFlipchartSwitch(false);
            modeState = 257;
        }
        restoreLastTool();
    }

    /**
     * Asks the external handler (message 111, arg1 1) for the normal soft keyboard; nothing
     * happens if no handler was set.
     */
    public void requestKeyboardShow() {
        if (handler != null) {
            Message msg = handler.obtainMessage(111);
            Softkeyboard.VirtualKeyboardType type = Softkeyboard.VirtualKeyboardType.KEYBOARD_TYPE_NORMAL;
            msg.obj = type;
            msg.arg1 = 1;
            msg.sendToTarget();
        }
    }

    /**
     * Counterpart of requestKeyboardShow using message 112.
     */
    public void requestKeyboardHide() {
        if (handler != null) {
            Message msg = handler.obtainMessage(112);
            Softkeyboard.VirtualKeyboardType type = Softkeyboard.VirtualKeyboardType.KEYBOARD_TYPE_NORMAL;
            msg.obj = type;
            msg.arg1 = 1;
            msg.sendToTarget();
        }
    }

    /**
     * (1, 2) gives the editable gallery layout 513 with the save and close buttons; (1, 3) gives
     * the read-only gallery 514, where the canvas is gone but the widget frame stays; any other
     * first argument gives 512 with everything hidden. (1, x) for other x changes no view and
     * leaves modeState as it was, so the tool is reapplied only if the mode was already 513.
     */
    private void showLayoutForMode(int toolbarLayout, int extra) {
        if (toolbarLayout == 1) {
            if (extra == 2) {
                canvasView.setVisibility(View.VISIBLE);
                widgetFrame.setVisibility(View.VISIBLE);
                setToolbarVisible(true);
                setMinimizedToolbarVisible(false);
                setGalleryToolbarVisible(false);
                setGalleryEditButtons(true);
                setFlipchartSwitch(false);
                modeState = 513;
            } else if (extra == 3) {
                canvasView.setVisibility(View.GONE);
                widgetFrame.setVisibility(View.VISIBLE);
                setGalleryToolbarVisible(true);
                setToolbarVisible(false);
                setMinimizedToolbarVisible(false);
                setGalleryEditButtons(false);
                setFlipchartSwitch(false);
                modeState = 514;
            }
        } else {
            canvasView.setVisibility(View.GONE);
            widgetFrame.setVisibility(View.GONE);
            setToolbarVisible(false);
            setMinimizedToolbarVisible(false);
            setGalleryToolbarVisible(false);
            setGalleryEditButtons(false);
            setFlipchartSwitch(false);
            modeState = 512;
        }
        if (modeState == 513) {
            restoreLastTool();
        }
    }

    /**
     * Unlike the other layouts, this leaves the gallery edit buttons and flipchart switch
     * untouched.
     */
    private void showHiddenLayout() {
        canvasView.setVisibility(View.GONE);
        widgetFrame.setVisibility(View.GONE);
        setToolbarVisible(false);
        setMinimizedToolbarVisible(false);
        setGalleryToolbarVisible(false);
        modeState = 768;
    }

    /**
     * Maps to the listener's hover mode; on non-tablet devices this does nothing.
     */
    public void setGestureEnabled(boolean enabled) {
        if (gestureListener != null)
            gestureListener.setHoverMode(enabled);
    }

    private void showSuspendedLayout() {
        canvasView.setVisibility(View.GONE);
        widgetFrame.setVisibility(View.GONE);
        setToolbarVisible(false);
        setMinimizedToolbarVisible(false);
        setGalleryToolbarVisible(false);
        modeState = 1024;
    }

    /**
     * Suspending hides the toolbars and switch and turns gestures off, and hides the nav widget
     * without clearing navEnabled so that resuming can bring it back. Resuming re-shows views by
     * modeState: 256 shows the switch and falls through to show the toolbar, 512 moves to the
     * editable gallery layout (modeState becomes 513), and 257, 768 and 1024 show nothing.
     * gestureOn is reloaded from settings, which replaces any value set through setGestureOn.
     */
    private void setSuspended(boolean swState) {
        if (swState) {
            if (modeState == 514) {
                setGalleryToolbarVisible(false);
            }
            setToolbarVisible(false);
            setMinimizedToolbarVisible(false);
            setFlipchartSwitch(false);
            gestureOn = false;
            if (navEnabled) {
                setNavWidgetVisible(false);
            }
            msgBoxShown = true;
        } else {
            switch (modeState) {
                case 256:
                    setFlipchartSwitch(true);
                    // falls through
                case 0:
                case 513:
                    setToolbarVisible(true);
                    break;
                case 512:
                    showLayoutForMode(1, 2);
                    break;
                case 514:
                    setGalleryToolbarVisible(true);
                    break;
                default:
                    break;
            }
            gestureOn = settings.getBoolean("ISGESTUREON", true);
            if (navEnabled) {
                setNavWidgetVisible(true);
            }
            msgBoxShown = false;
        }
    }

    /**
     * Reads the switch's current visibility and sends a request for the opposite state; the switch
     * itself is changed only by the layout methods that handleAction calls.
     */
    public void toggleFlipchartList() {
        if (rootView.findViewById(R.id.wb_flipchart_list_switch).getVisibility() == View.VISIBLE) {
            sendFlipchartToggle(false);
        } else {
            sendFlipchartToggle(true);
        }
    }

    /**
     * Sends action 1 with state and subMode both 1.
     */
    public void showFlipchartList() {
        sendNavToggle(true);
    }

    /**
     * activeTool is always updated, but the tool is highlighted and persisted only when its
     * requestKeyboardShow returns true.
     */
    public void setSelectedTool(ToolButton tool, View v) {
        if (tool != activeTool) {
            isToolActive();
        }
        activeTool = tool;
        if (tool != null && tool.requestKeyboardShow()) {
            selectTool(tool, v);
        }
    }

    /**
     * The minimized toolbar's last-picked button is never stored as the highlighted view, so the
     * main toolbar button keeps its selection. The previous button is deselected, hover gestures
     * follow whether the new tool is an EraserButton, and the choice is written to preferences.
     */
    private void selectTool(ToolButton tool, View v) {
        if (v != null && tool != null && tool.requestKeyboardShow()) {
            if (v == lastPickedButton) {
                return;
            } else {
                if (selectedTool != null) {
                    selectedToolButton.setSelected(false);
                }
                selectedTool = tool;
                selectedToolButton = (ImageView) v;
                selectedToolButton.setSelected(true);
                if (selectedTool instanceof EraserButton) {
                    setGestureEnabled(true);
                } else {
                    setGestureEnabled(false);
                }
                saveLastTool();
            }
        }
    }

    /**
     * Writes a name chosen by the tool's class under wb_last_painter_tool; this is the string
     * restoreLastTool later passes to toolManager.getListenerByName. commit writes synchronously,
     * and a tool of any other class writes a null name.
     */
    private void saveLastTool() {
        String toolName = null;
        if (selectedTool != null) {
            if (selectedTool instanceof TextButton) {
                toolName = "pen";
            } else if (selectedTool instanceof HighlighterButton) {
                toolName = "highlighter";
            } else if (selectedTool instanceof ShapeButton) {
                toolName = "shapes";
            } else if (selectedTool instanceof EraserButton) {
                toolName = "text";
            } else if (selectedTool instanceof PenButton) {
                toolName = "eraser";
            } else if (selectedTool instanceof LaserButton) {
                toolName = "laser";
            }
            paintStatePrefs.edit()
                    .putString(lastToolPrefKey, toolName)
                    .commit();
        }
    }

    /**
     * With no selected tool (for example, right after construction), the saved name (default
     * "pen") is looked up, the last-picked icon is set from the menu value or the laser drawable,
     * and the tool is selected through its own button view; a saved "text" name turns hover
     * gestures on first. An already-selected EraserButton only turns hover gestures on. The paint
     * state is then applied: a laser tool clears it on the canvas and the tool, and other tools
     * copy the menu's state only when it is non-null.
     */
    private void restoreLastTool() {
        ToolButton tool = selectedTool;
        ToolPopupMenu menu;
        String lastToolName;
        int value;
        if (tool == null) {
            lastToolName = paintStatePrefs.getString(lastToolPrefKey, "pen");
            if (lastToolName.equalsIgnoreCase("text")) {
                setGestureEnabled(true);
            }
            tool = toolManager.getListenerByName(lastToolName);
            menu = tool.getMenuController();
            if (menu == null && lastToolName.equalsIgnoreCase("laser")) {
                lastPickedButton.setImageResource(R.drawable.wb_toolbar_laser_d);
            } else {
                menu.getPaintState();
                value = menu.getValue();
                lastPickedButton.setImageResource(value);
            }
            selectTool(tool, tool.getToolManager());
        } else if (tool instanceof EraserButton) {
            setGestureEnabled(true);
        }
        try {
            if (tool instanceof LaserButton) {
                setPaintState(null);
                tool.setPaintState(null);
            } else {
                AbstractPaintState temp = tool.getMenuController().getPaintState();
                if (temp != null) {
                    setPaintState(temp);
                    tool.setPaintState(temp);
                }
            }
        } catch (Exception e) {
            log.error("exception:" + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Returns early when the toolbar is already in the requested state so the slide animation does
     * not replay; an INVISIBLE toolbar counts as hidden and hiding uses GONE.
     */
    private void setToolbarVisible(boolean visible) {
        if ((visible && toolbar.getVisibility() == View.VISIBLE) || (!visible && toolbar.getVisibility() != View.VISIBLE))
            return;
        toolbar.setVisibility(visible ? View.VISIBLE : View.GONE);
        toolbar.startAnimation(AnimationUtils.loadAnimation(context, visible ? R.anim.push_bottom_in : R.anim.push_top_out));
    }

    /**
     * Same guard and animation as setToolbarVisible, applied to the minimized toolbar.
     */
    private void setMinimizedToolbarVisible(boolean visible) {
        if ((visible && minimizedToolbar.getVisibility() == View.VISIBLE) || (!visible && minimizedToolbar.getVisibility() != View.VISIBLE))
            return;
        minimizedToolbar.setVisibility(visible ? View.VISIBLE : View.GONE);
        minimizedToolbar.startAnimation(AnimationUtils.loadAnimation(context, visible ? R.anim.push_bottom_in : R.anim.push_top_out));
    }

    /**
     * Same guard and animation as setToolbarVisible, applied to the read-only gallery toolbar.
     */
    private void setGalleryToolbarVisible(boolean visible) {
        if ((visible && galleryReadonlyToolbar.getVisibility() == View.VISIBLE) || (!visible && galleryReadonlyToolbar.getVisibility() != View.VISIBLE))
            return;
        galleryReadonlyToolbar.setVisibility(visible ? View.VISIBLE : View.GONE);
        galleryReadonlyToolbar.startAnimation(AnimationUtils.loadAnimation(context, visible ? R.anim.push_bottom_in : R.anim.push_top_out));
    }

    /**
     * True swaps the flipchart and snapshot buttons for the close and save buttons of gallery
     * editing; false swaps them back.
     */
    private void setGalleryEditButtons(boolean visible) {
        rootView.findViewById(R.id.wb_toolbar_flipchart).setVisibility(visible ? View.GONE : View.VISIBLE);
        rootView.findViewById(R.id.wb_toolbar_snapshot).setVisibility(visible ? View.GONE : View.VISIBLE);
        rootView.findViewById(R.id.wb_toolbar_close_gallery_edit).setVisibility(visible ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.wb_toolbar_save_gallery_edit).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Does nothing if either view is missing from the layout; the toolbar's flipchart button is
     * activated exactly when the switch is shown.
     */
    private void setFlipchartSwitch(boolean visible) {
        View switchView = rootView.findViewById(R.id.wb_flipchart_list_switch);
        ImageView flipchartButton = (ImageView) rootView.findViewById(R.id.wb_toolbar_flipchart);
        if (switchView == null || flipchartButton == null) {
            return;
        }
        switchView.setVisibility(visible ? View.VISIBLE : View.GONE);
        flipchartButton.setActivated(visible);
    }

    /**
     * Tags the last-picked button with the selected tool so that a click re-runs that tool, then
     * swaps the full toolbar for the minimized one. The left margin is posted to uiHandler so it
     * runs after the current message finishes.
     */
    public void showGalleryMenu() {
        isToolActive();
        if (null != selectedToolButton) {
            lastPickedButton.setTag(selectedTool);
        }
        setMinimizedToolbarVisible(true);
        setToolbarVisible(false);
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                menuController.applyLeftMargin(rootView.getWidth());
            }
        });
    }

    /**
     * The activated state of the page navigation button is taken as the current visibility.
     */
    public void toggleNavigation() {
        setNavigationVisible(!rootView.findViewById(R.id.wb_toolbar_pageNavigation).isActivated());
    }

    /**
     * navEnabled is updated even when the widget or button is missing.
     */
    public void setNavigationVisible(Boolean visible) {
        View widget = rootView.findViewById(R.id.wb_nav_widget);
        ImageView toggleButton = (ImageView) rootView.findViewById(R.id.wb_toolbar_pageNavigation);
        if (widget != null && toggleButton != null) {
            widget.setVisibility(visible ? View.VISIBLE : View.GONE);
            toggleButton.setActivated(visible);
        }
        navEnabled = visible;
    }

    /**
     * Changes only the widget, not navEnabled or the button, so it can hide the widget temporarily
     * during suspension.
     */
    public void setNavWidgetVisible(boolean visible) {
        View widget = rootView.findViewById(R.id.wb_nav_widget);
        if (widget != null) {
            widget.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Sends command 16 with action 2; stopNavigation sends action 3, and both hide the keyboard
     * afterwards.
     */
    public void startNavigation() {
        sendNavCommand(true);
    }

    public void stopNavigation() {
        sendNavCommand(false);
    }

    /**
     * Gives the canvas a white background at alpha 153 of 255 (60 percent), fades it out over 100
     * ms, and resets the background to transparent when the animation ends.
     */
    public void flashCanvas() {
        int color = Color.argb(153, 255, 255, 255);
        canvasView.setBackgroundColor(color);
        Animation flash = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
        flash.setDuration(100);
        flash.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                canvasView.setBackgroundColor(Color.TRANSPARENT);
            }
        });
        canvasView.startAnimation(flash);

    }

    /**
     * Sends command 0, action 4, with state 1; requestStateCommand3 does the same with action 3.
     */
    public void requestStateCommand4() {
        sendStateCommand4();
    }

    public void requestStateCommand3() {
        sendStateCommand3();
    }

    public void onIdle() {
    }

    /**
     * Reverse of showGalleryMenu: brings back the full toolbar and hides the minimized one.
     */
    public void showToolbarOnly() {
        isToolActive();
        setToolbarVisible(true);
        setMinimizedToolbarVisible(false);
    }

    /**
     * Receives messages from the gesture listener, which is given this handler in
     * initGestureListeners. Codes 4 to 7 act only while gestureOn is set and isActiveMode is true;
     * 8 forwards arg1 and arg2 as the action and packed value of sendActionCommand.
     */
    private Handler uiHandler = new UiHandler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    resumeWhiteboard();
                    break;
                case 4:
                    if (gestureOn && isActiveMode()) {
                        showGalleryMenu();
                    }
                    break;
                case 5:
                    if (gestureOn && isActiveMode()) {
                        showToolbarOnly();
                    }
                    break;
                case 6:
                    if (gestureOn && isActiveMode()) {
                        stopNavigation();
                    }
                    break;
                case 7:
                    if (gestureOn && isActiveMode()) {
                        startNavigation();
                    }
                    break;
                case 8:
                    sendActionCommand(msg.arg1, msg.arg2);
                    break;
                case 9:
                    requestKeyboardShow();
                    break;
                case 10:
                    requestKeyboardHide();
                    break;
                default:
                    break;
            }
        }
    };

    public boolean isLocked() {
        return lock;
    }

    /**
     * Holds the same lock as openWhiteboard, resumeWhiteboard and setRemoteEnabled. It detaches
     * from zoom updates, hides the overlay, removes touch handling, and sends the disable command
     * before clearing lock. A record button that is still activated has its gesture turned off.
     */
    public void closeWhiteboard() {
        synchronized (this) {
            zoomController.update();
            zoomController.removeObserver(this);
            rootView.setVisibility(View.GONE);
            rootView.setOnTouchListener(null);
            setRemoteEnabled(false);
            RecordButton record = (RecordButton) toolManager.getListener(R.id.wb_toolbar_rec);
            if (record != null && record.getToolManager() != null && record.getToolManager().isActivated()) {
                record.setGestureEnabled(false);
            }
            lock = false;
        }
    }

    /**
     * The overlay is shown only when Common.isFeatureMOn() is true, but the hotswap auth check is
     * sent and lock is set in either case. Touch handling is attached later by resumeWhiteboard.
     */
    public void openWhiteboard() {
        synchronized (this) {
            if (Common.isFeatureMOn()) {
                zoomController.addObserver(this);
                rootView.setVisibility(View.VISIBLE);
                setToolbarVisible(true);
            }
            sendHotswapPlugin(WBConsts.HOTSWAP_ENUM.PLUGIN_HOTSWAP_CHECK_AUTH.ordinal());
            lock = true;
        }

    }

    /**
     * While a tool is active, events reach the gesture detector only if that tool's
     * requestKeyboardShow returns true; otherwise every event goes to the detector. Each event is
     * consumed.
     */
    private View.OnTouchListener canvasTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (isToolActive()) {
                if (activeTool != null && activeTool.requestKeyboardShow()) {
                    gestureDetector.onTouch(v, event);
                }
            } else {
                gestureDetector.onTouch(v, event);

            }
            return true;
        }
    };

    /**
     * Does nothing unless openWhiteboard or restoreState has set lock; it reattaches zoom updates
     * and touch handling and reapplies the tool.
     */
    private void resumeWhiteboard() {
        synchronized (this) {
            if (lock) {
                zoomController.addObserver(this);
                zoomController.update();
                rootView.setVisibility(View.VISIBLE);
                setToolbarVisible(true);
                rootView.setOnTouchListener(canvasTouchListener);
                restoreLastTool();
            }
        }
    }

    /**
     * Every zoom change clears the canvas and redraws it.
     */
    @Override
    public void update(Observable observable, Object data) {
        ZoomModel model = (ZoomModel) observable;
        canvasView.clearAndRefresh();
    }

    /**
     * The value lasts only until setSuspended(false) reloads it from settings.
     */
    public void setGestureOn(boolean onOff) {
        gestureOn = onOff;
    }

    public Handler getUiHandler() {
        return uiHandler;
    }

    public void setHandler(Handler h) {
        handler = h;
    }

    public Handler getHandler() {
        return handler;
    }

    private void sendHotswapStop() {
        sendHotswapPlugin(WBConsts.HOTSWAP_ENUM.PLUGIN_HOTSWAP_DO_STOP.ordinal());
    }

    /**
     * True for 0, 256, 513 and any code not listed below.
     */
    private boolean isActiveMode() {

        boolean ret = true;
        switch (modeState) {
            case 257:
            case 512:
            case 514:
            case 768:
            case 1024:
                ret = false;
                break;
            default:
                break;
        }
        return ret;
    }

    private boolean isMode514() {
        boolean ret = false;
        switch (modeState) {
            case 514:
                ret = true;
                break;
            default:
                break;
        }
        return ret;
    }

    /**
     * Enabling is ignored unless lock is set, but disabling is always sent; the state byte travels
     * as command 0 with action 0.
     */
    public void setRemoteEnabled(boolean enable) {
        synchronized (this) {
            if ((enable && !lock)) {
                return;
            }
            ToolbarStateCmd ss = new ToolbarStateCmd();
            ss.state = (byte) (enable ? 1 : 0);
            sendSessionCommand(0, ss, 0);
        }

    }

    /**
     * Sends action 1 with subMode 0 and the requested state.
     */
    private void sendFlipchartToggle(boolean enable) {
        ToolbarStateCmd ss = new ToolbarStateCmd();
        ss.state = (byte) (enable ? 1 : 0);
        ss.subMode = 0;
        sendSessionCommand(0, ss, 1);
    }

    /**
     * State and subMode both follow enable, so true sends 1 and 1 and false sends 0 and 0, both as
     * action 1.
     */
    private void sendNavToggle(boolean enable) {
        ToolbarStateCmd ss = new ToolbarStateCmd();
        ss.state = (byte) (enable ? 1 : 0);
        ss.subMode = (byte) (enable ? 1 : 0);
        sendSessionCommand(0, ss, 1);
    }

    /**
     * Sends wparam 61436 with the ordinal of the transfer enum as lparam and no payload;
     * sendFileTransferDone differs only in the ordinal.
     */
    private void sendFileTransferProcessing() {
        sendSessionCommand(61436,
                null, WBConsts.FILE_TRANSFER_ENUM.FILE_TRANSFER_PROCESSING.ordinal());
    }

    private void sendFileTransferDone() {
        sendSessionCommand(61436,
                null, WBConsts.FILE_TRANSFER_ENUM.FILE_TRANSFER_DONE.ordinal());

    }

    /**
     * Sends command 19 with action 1, then hides the soft keyboard.
     */
    public void sendNotify19() {
        sendSessionCommand(19,
                null, 1);
        requestKeyboardHide();
    }

    /**
     * Sends command 16 with action 1 for true and 0 for false.
     */
    private void sendCommand16(boolean enabled) {
        sendSessionCommand(16, null,
                enabled ? 1 : 0);
    }

    private void sendNavCommand(boolean enabled) {
        sendSessionCommand(16,
                null, enabled ? 2 : 3);
        requestKeyboardHide();
    }

    private void sendStateCommand4() {
        ToolbarStateCmd ss = new ToolbarStateCmd();
        ss.state = 1;
        sendSessionCommand(0, ss, 4);
    }

    private void sendStateCommand3() {
        ToolbarStateCmd ss = new ToolbarStateCmd();
        ss.state = 1;
        sendSessionCommand(0, ss, 3);
    }

    /**
     * The four bytes returned by TypeConversion.intToBytes go to state, subMode, toolbar and
     * extra[0] in that order, and the action travels as lparam with wparam 61435.
     */
    public void sendActionCommand(int action, int int_value) {
        log.debug("action:" + action);
        ToolbarStateCmd ss = new ToolbarStateCmd();
        byte[] bytes = TypeConversion.intToBytes(int_value);
        ss.state = bytes[0];
        ss.subMode = bytes[1];
        ss.toolbar = bytes[2];
        ss.extra[0] = bytes[3];
        sendSessionCommand(61435, ss, action);
    }

    /**
     * Unlike sendSessionCommand, this uses plugin id 0, takes the message type from the hotswap
     * enum ordinal, and always sends lparam 1 with a feature-flag payload.
     */
    public void sendHotswapPlugin(int action) {
        SessionCmdBean sessionCmdBean = new SessionCmdBean();
        PluginFeatureCmd featCmd = new PluginFeatureCmd();
        featCmd.featMandatory |= 2;
        featCmd.featOptional |= 0xe200020;

        sessionCmdBean.setPluginId((short) 0);
        sessionCmdBean.setMsgType((short) WBConsts.CMD_DESKTOP_TYPE_ENUM.CMD_DESKTOP_TYPE_PLUGIN_HOTSWAP.ordinal());

        sessionCmdBean.setWparam(action);
        sessionCmdBean.setLparam(1);
        sessionCmdBean.setRes(featCmd.toBytes());
        JNILib.nativeSessionCmdSend(sessionCmdBean);
    }

    /**
     * Every whiteboard command goes out as plugin 16, message type 1, with xdata as wparam and
     * action as lparam; a payload is attached only when cmd is non-null.
     */
    public void sendSessionCommand(int xdata, WBCommand cmd, int action) {
        SessionCmdBean sessionCmdBean = new SessionCmdBean();
        sessionCmdBean.setPluginId((short) 16);
        sessionCmdBean.setMsgType((short) 1);
        sessionCmdBean.setWparam(xdata);
        sessionCmdBean.setLparam(action);
        if (cmd != null) {
            sessionCmdBean.setRes(cmd.toBytes());
        }
        JNILib.nativeSessionCmdSend(sessionCmdBean);
    }

    /**
     * These three keys are the ones restoreState reads back.
     */
    public void saveState(Bundle outState) {
        outState.putBoolean("mMsgBoxShown", msgBoxShown);
        outState.putBoolean("isPagNavEnable", navEnabled);
        outState.putInt("mCurrentWBMode", modeState);
    }

    /**
     * Reattaches zoom updates and touch handling and sets lock without sending anything to the
     * session, then replays the layout for the saved mode; an unknown code changes no view. A
     * missing key reads as 0, which gives the default layout. Because setSuspended runs last, a
     * saved 512 with no message box ends in mode 513.
     */
    public void restoreState(Bundle savedInstanceState) {
        zoomController.addObserver(this);
        rootView.setVisibility(View.VISIBLE);
        rootView.setOnTouchListener(canvasTouchListener);
        lock = true;
        modeState = savedInstanceState.getInt("mCurrentWBMode");
        switch (modeState) {
            case 0:
                showDefaultLayout();
                break;
            case 256:
                showMode(0);
                break;
            case 257:
                showMode(1);
                break;
            case 512:
                showLayoutForMode(0, 0);
                break;
            case 513:
                showLayoutForMode(1, 2);
                break;
            case 514:
                showLayoutForMode(1, 3);
                break;
            case 768:
                showHiddenLayout();
                break;
            case 1024:
                showSuspendedLayout();
                break;
            default:
                break;
        }
        navEnabled = savedInstanceState.getBoolean("isPagNavEnable");
        setNavigationVisible(navEnabled);
        msgBoxShown = savedInstanceState.getBoolean("mMsgBoxShown");
        setSuspended(msgBoxShown);
    }

    /**
     * The auto_clear_switch preference (default true) is sent as command 2 with action 1 or 0.
     */
    public void sendAutoClear() {
        boolean al = settings.getBoolean("auto_clear_switch", true);
        int data = 0;
        data = al ? 1 : 0;
        sendSessionCommand(2, null, data);
    }

    /**
     * Runs on the external handler, so setHandler must have been called first; nothing changes
     * when toolManager has no button for resId.
     */
    public void setItemEnabled(final boolean enabled, final int resId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ToolButton menu = toolManager.getListener(resId);
                if (menu != null && menu.getToolManager() != null)
                    menu.getToolManager().setEnabled(enabled);
            }
        });
    }

    /**
     * Same posting and lookup as setItemEnabled, but it sets the button's activated state.
     */
    public void setItemActivated(final boolean activated, final int resId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ToolButton menu = toolManager.getListener(resId);
                if (menu != null && menu.getToolManager() != null)
                    menu.getToolManager().setActivated(activated);
            }
        });
    }
}
