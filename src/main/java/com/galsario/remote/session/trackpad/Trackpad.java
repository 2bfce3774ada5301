/*
 * Assembles the trackpad mode of a remote session: a touch pad view, a cursor overlay, the mouse
 * button panel and a settings popup, all inflated into the given parent by initialize, which must
 * run before the other methods. Touches on the pad pass through a gesture detector to
 * TrackpadController, which moves the cursor, and the panel's buttons read the controller's cursor
 * position when sending mouse events. Showing and hiding toggle a native option, the panel, the
 * overlay, the zoom padding and the controller inset together, and persist the shown state in
 * SharedPreferences. Settings values from 0 to 100 are stored there too and turned into controller
 * sensitivities and panel alpha.
 */
package com.galsario.remote.session.trackpad;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PointF;
import android.graphics.Region;
import android.os.Handler;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.galsario.enterprise.CACHATTO.R;
import com.galsario.remote.JNILib;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.gesture.GestureDetector;
import com.galsario.remote.gesture.MultiGestureDetector;
import com.galsario.remote.hotkey.HotkeyManager;
import com.galsario.remote.player.SessionEventHandler;
import com.galsario.remote.preference.AppPreferences;
import com.galsario.remote.session.receiver.DataMessageReceiver;
import com.galsario.remote.session.support.StylusTouchSupport;
import com.galsario.remote.utils.Common;
import com.galsario.remote.utils.StZoomPaddingManager;
import com.galsario.zoom.ZoomController;
import com.galsario.zoom.ZoomModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Trackpad implements TrackpadSettings.ITrackpadSettingsChanger {
    private static final String PREF_MOUSE_SENSITIVITY = "SP_KEY_TRACKPAD_MOUSE_SENSITIVITY";
    private static final String PREF_MOUSE_ACCELERATION = "SP_KEY_TRACKPAD_MOUSE_ACCELERATION";
    private static final String PREF_MOUSE_BUTTON_TRANSPARENCY = "SP_KEY_TRACKPAD_MOUSE_BUTTON_TRANSPARENCY";
    private static final String PREF_TRACKPAD_ENABLED = "TRACKPAD_ENABLED";
    private static final String PREF_MOUSE_LAYOUT = "SP_KEY_TRACKPAD_MOUSE_LAYOUT";

    private Handler handler;

    public Trackpad(Handler handler) {
        this.handler = handler;
    }

    /**
     * Order matters: the controller must exist before applyAcceleration and applySensitivity, and
     * mousePanel before applyTransparency, since each apply step writes into one of them.
     */
    public void initialize(RelativeLayout parentLayout, ServerInfoBean serverInfo, ZoomController zoomController, StZoomPaddingManager paddingManager) {
        this.zoomController = zoomController;
        this.zoomPaddingManager = paddingManager;
        Context context = parentLayout.getContext();
        preferences = Common.getAppPreferences(context);

        AppPreferences appPrefs = new AppPreferences(context);

        // trackpad layout
        LayoutInflater inflater = (LayoutInflater) parentLayout.getContext().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        layoutView = (RelativeLayout) inflater.inflate(R.layout.trackpad, parentLayout, false);

        parentLayout.addView(layoutView, layoutView.getLayoutParams());

        // pickup those others element we cares about
        padView = layoutView.findViewById(R.id.trackpad_pad);

        overlay = new TrackpadCursor(context, layoutView, this);

        GestureDetector gestureDetector = new GestureDetector(context);
        gestureDetector.setLongPressEnabled(false);
        gestureDetector.setDoubleTapEnabled(false);

        // With the two-finger switch on, a finger tap sends message 101 with arg1 1 and the
        // gesture touch mode to the handler given to the constructor.
        if (appPrefs.getTrackpadTwoFingerSwitch()) {
            gestureDetector.setOnFingerTapListener(new MultiGestureDetector.OnFingerTapListener() {
                @Override
                public void onFingerTap(MotionEvent event) {
                    Trackpad.this.handler.obtainMessage(101, 1, 0,
                            SessionEventHandler.TouchMode.GESTURE_MODE).sendToTarget();
                }
            });
        }

        controller = new TrackpadController(context, serverInfo, this);
        controller.attachGestures(gestureDetector);
        // The stylus wrapper sits between the pad view and the detector, so pad touches reach the
        // controller only through it.
        padView.setOnTouchListener(new StylusTouchSupport(gestureDetector));

        // apply initial settings
        applyAcceleration();
        applySensitivity();

        // mouse layout
        int layoutId = getMouseLayout();
        // The stored id indexes the Layout values directly; setMouseLayout stores only ids that
        // index successfully.
        MousePanel.Layout layout = MousePanel.Layout.values()[layoutId];
        mousePanel = new MousePanel(layoutView, this, layout);
        mousePanel.inflatePanel();
        // A double tap on the left button is handled like a double tap on the pad.
        mousePanel.setDoubleClickListener(new MousePanel
                .OnDoubleClickListener() {
            @Override
            public void onDoubleClick(MotionEvent event) {
                controller.getDoubleTapListener().onDoubleTap(event);
            }
        });

        applyTransparency();

        // The trackpad starts hidden; restoreVisibility or showTrackpad makes it visible.
        layoutView.setVisibility(View.GONE);

        // Offsets from earlier use are dropped so the insets start from zero.
        offsetsByKey.clear();

        settings = new TrackpadSettings(context, this);
        saveVisibility();
    }

    public void destroy() {
        mousePanel.removeFromParent();
        overlay.release();
    }

    public void attachOverlay() {
        overlay.show();
    }

    public void resetController() {
        controller.recenter();
    }

    public void detachOverlay() {
        overlay.hide();
    }

    /**
     * update hot spot based on stream view size
     */
    public void updateCursorPosition(int width, int height) {
        overlay.setHotspot(width, height);

        controller.setScreenSize(width, height);

        // While the settings popup is open it is repositioned by the current keyboard offset.
        if (settings.isShowing())
            settings.updateOffset(offsetsByKey.get(KEYBOARD_OFFSET, 0));
    }

    /**
     * Unlike getLeftOffset this ignores the layout, reporting the 50 dp default whenever the
     * trackpad view is shown; getRightPanelWidth likewise reports the button width for every
     * layout.
     */
    public int getLeftPanelWidth() {
        return (layoutView.isShown() ? mousePanel.getDefaultWidth() : 0);
    }

    public int getRightPanelWidth() {
        return (layoutView.isShown() ? mousePanel.getButtonWidth() : 0);
    }

    public Region getUiRegion() {
        return mousePanel.getUiRegion();
    }

    /**
     * @return current left offset regarding to trackpad view
     */
    public int getLeftOffset() {
        return mousePanel.getLeftPanelWidth();
    }

    /**
     * @return current right offset regarding to trackpad view
     */
    public int getRightOffset() {
        return mousePanel.getRightPanelWidth();
    }

    public void setDataReceiver(DataMessageReceiver dataReceiver) {
        overlay.attachReceiver(dataReceiver);
    }

    /**
     * Hides the trackpad and persists the now hidden state.
     */
    public void hideTrackpad() {
        setTrackpadVisible(true);
    }

    /**
     * Hides whatever the argument: native option 6 is set to 0, the padding and controller bottom
     * inset drop to 0 and the listener hears false. The argument only decides whether the hidden
     * state is written to preferences.
     */
    public void setTrackpadVisible(boolean visible) {
        JNILib.nativeSetOption(6, 0);
        layoutView.setVisibility(View.GONE);
        mousePanel.hide();
        zoomPaddingManager.setPadding(0, 0);
        controller.setBottomInset(0);
        overlay.hide();

        if (stateListener != null)
            stateListener.onStateChanged(false, mousePanel.getLayout());

        if (visible)
            saveVisibility();
    }

    public void showTrackpad() {
        JNILib.nativeSetOption(6, 1);
        layoutView.setVisibility(View.VISIBLE);
        mousePanel.show();
        // The left panel width, 0 for layouts without a left panel, becomes both the zoom padding
        // and the controller's bottom inset; recenter runs before the inset is set.
        zoomPaddingManager.setPadding(0, mousePanel.getLeftPanelWidth());
        controller.recenter();
        controller.setBottomInset(mousePanel.getLeftPanelWidth());
        overlay.show();

        if (stateListener != null)
            stateListener.onStateChanged(true, mousePanel.getLayout());

        saveVisibility();
    }

    /**
     * After swapping the panel layout, the padding and listener are updated and the controller
     * inset is recomputed from the stored offsets.
     */
    public void setLayout(MousePanel.Layout layout) {
        mousePanel.setLayout(layout);
        zoomPaddingManager.setPadding(0, mousePanel.getLeftPanelWidth());

        if (stateListener != null)
            stateListener.onStateChanged(isShown(), layout);

        // bottom inset for the controller: all offsets except the keyboard, plus the panel width
        int keyboard = offsetsByKey.get(KEYBOARD_OFFSET, 0);
        int bottom = 0;
        // For example offsets {1: 300, 2: 40} and a panel width of 150 give 340 + 150 - 300 = 190.
        for (int i = 0; i < offsetsByKey.size(); i++) {
            bottom += offsetsByKey.get(offsetsByKey.keyAt(i));
        }

        controller.setBottomInset(bottom + mousePanel.getLeftPanelWidth()
                - keyboard);
    }

    public MousePanel.Layout getLayout() {
        return mousePanel.getLayout();
    }

    public void toggleSettings(View anchor) {
        if (settings.isShowing()) {
            settings.dismiss();
        } else {
            settings.show(anchor);
        }
    }

    public boolean isShown() {
        return layoutView.isShown();
    }

    private void saveVisibility() {
        // commit writes synchronously, so the flag is stored before this returns.
        preferences.edit().putBoolean(PREF_TRACKPAD_ENABLED, isShown()).commit();
    }

    public void restoreVisibility() {
        boolean lastEnabled = preferences.getBoolean(PREF_TRACKPAD_ENABLED, false);
        if (lastEnabled) {
            showTrackpad();
        }
    }

    // -- callback & listener ---
    public interface TrackpadStateChangeListener {
        /**
         * called when the trackpad is shown, hidden or its layout changes
         *
         * @param trackpadEnabled : true indicate trackpad mode
         */
        void onStateChanged(boolean trackpadEnabled, MousePanel.Layout layout);
    }

    public void setStateChangeListener(TrackpadStateChangeListener stateListener) {
        this.stateListener = stateListener;
    }

    // -- callback & listener ---

    protected void notifyCursorMoved(int x, int y) {
        overlay.updatePosition(x, y);
    }

    protected boolean isLeftButtonLocked() {
        return mousePanel.isLeftSelected();
    }

    protected ZoomController getZoomController() {
        return zoomController;
    }

    /**
     * MousePanel calls this with the controller's cursor X and Y truncated to int; the zoom model
     * maps them from client to content coordinates before HotkeyManager sees the click.
     */
    public void sendKeyCombination(int clientX, int clientY) {
        ZoomModel model = zoomController.getModel();
        PointF pointInContent = model.toContent(clientX, clientY);
        HotkeyManager.getInstance().onMouseClick(pointInContent);
    }

    //-- keyboard part ---
    public void setOffset(int which, int value) {
        // Replaces any earlier value for this key, then recomputes from all keys: the panel bottom
        // margin gets the full sum, while the controller inset excludes the keyboard offset and
        // adds the left panel width.
        offsetsByKey.put(which, value);

        int leftPanel = offsetsByKey.get(KEYBOARD_OFFSET, 0);
        int margin = 0;
        for (int i = 0, n = offsetsByKey.size(); i < n; i++) {
            margin += offsetsByKey.get(offsetsByKey.keyAt(i));
        }
        mousePanel.setBottomMargin(margin);

        // update controller
        controller.setBottomInset(margin + mousePanel.getLeftPanelWidth() - leftPanel);

        // update view
        zoomPaddingManager.setPadding(which, value);
    }

    //-- keyboard part ---

    private void applyTransparency() {
        // A stored 0 means fully opaque. Otherwise alpha falls linearly towards 0.1: value 50
        // gives 0.1 + 50 × 0.9 / 100 = 0.55 and value 100 gives 0.1.
        float alpha = 1.0f;
        int value = getValue(TrackpadSettings.ITrackpadSettingsChanger.TYPE.TRANSPARENCY);
        if (value > 0) {
            alpha = (0.1f + ((100.0f - value) * 0.9f / 100));
            alpha = (alpha > 1.0f ? 1.0f : alpha);
        }
        mousePanel.setAlpha(alpha);
    }

    private void applySensitivity() {
        int value = getValue(TrackpadSettings.ITrackpadSettingsChanger.TYPE.SENSITIVITY);
        // Maps 0..100 to 0.5..1.5, the default 50 giving 1.0, and passes it to the controller's X
        // sensitivity.
        float sensi = 1.0f + (value - 50) / 100.0f;
        controller.setSensitivityX(sensi);
    }

    private void applyAcceleration() {
        int value = getValue(TrackpadSettings.ITrackpadSettingsChanger.TYPE.ACCELERATION);
        // Maps 0..100 to 0..4, the default 50 giving 2.0, and passes it to the controller's Y
        // sensitivity.
        float accl = value * 4 / 100.0f;
        controller.setSensitivityY(accl);
    }

    // clamp value to 0~100
    @Override
    public void setValue(TrackpadSettings.ITrackpadSettingsChanger.TYPE type, int value) {
        value = value > 100 ? 100 : value;
        value = value < 0 ? 0 : value;

        // Each type persists the clamped value first and then applies it, so the apply step reads
        // back what was just stored.
        if (type == TYPE.TRANSPARENCY) {
            preferences.edit().putInt(PREF_MOUSE_BUTTON_TRANSPARENCY, value).commit();
            // In the posted path a burst of changes collapses: any pending update is removed and
            // one runs 50 ms after the last change.
            if (transparencyPosted) {
                if (transparencyUpdater == null) {
                    transparencyUpdater = new Runnable() {
                        @Override
                        public void run() {
                            applyTransparency();
                        }
                    };
                } else {
                    handler.removeCallbacks(transparencyUpdater);
                }
                handler.postDelayed(transparencyUpdater, 50);
            } else {
                applyTransparency();
            }
        } else if (type == TYPE.SENSITIVITY) {
            preferences.edit().putInt(PREF_MOUSE_SENSITIVITY, value).commit();
            applySensitivity();
        } else if (type == TYPE.ACCELERATION) {
            preferences.edit().putInt(PREF_MOUSE_ACCELERATION, value).commit();
            applyAcceleration();
        }
    }

    @Override
    public int getValue(TYPE type) {
        int value = 0;
        switch (type) {
            case SENSITIVITY:
                // Defaults when nothing is stored: 50 for sensitivity and acceleration, 0 for
                // transparency.
                value = preferences.getInt(PREF_MOUSE_SENSITIVITY, 50);
                break;
            case ACCELERATION:
                value = preferences.getInt(PREF_MOUSE_ACCELERATION, 50);
                break;
            case TRANSPARENCY:
                value = preferences.getInt(PREF_MOUSE_BUTTON_TRANSPARENCY, 0);
                break;
        }
        return value;
    }

    @Override
    public void setMouseLayout(int id) {
        try {
            // An id outside 0 to 4 is neither stored nor applied.
            setLayout(MousePanel.Layout.values()[id]);
            preferences.edit().putInt(PREF_MOUSE_LAYOUT, id).commit();
        } catch (ArrayIndexOutOfBoundsException e) {
        }
    }

    @Override
    public int getMouseLayout() {
        int value = 0;
        // default is layout1
        value = preferences.getInt(PREF_MOUSE_LAYOUT, 0);
        return value;
    }

    private static final int KEYBOARD_OFFSET = 1;

    private SharedPreferences preferences;
    private RelativeLayout layoutView;
    private View padView;

    private MousePanel mousePanel;

    // housekeeping
    private ZoomController zoomController;
    private StZoomPaddingManager zoomPaddingManager;

    private TrackpadController controller;
    private TrackpadCursor overlay;
    private TrackpadSettings settings;

    /**
     * Bottom offsets keyed by source, KEYBOARD_OFFSET among them; setOffset fills it and setLayout
     * and updateCursorPosition read it.
     */
    private final SparseIntArray offsetsByKey = new SparseIntArray();

    private boolean transparencyPosted = false;
    private Runnable transparencyUpdater = null;

    private TrackpadStateChangeListener stateListener;

    private final static Logger logger = LoggerFactory.getLogger("ST-Trackpad");

    /**
     * Returns the controller's cursor X; MousePanel truncates it to int and sends it with each
     * mouse event.
     */
    protected float getMouseSensitivity() {
        return controller.getCursorX();
    }

    /**
     * Returns the controller's cursor Y, used by MousePanel the same way as getMouseSensitivity.
     */
    protected float getMouseAcceleration() {
        return controller.getCursorY();
    }

    // forwards touch events to the trackpad layout
    private final View.OnTouchListener passThroughTouchListener = new View.OnTouchListener() {
        // Replays each event on the trackpad layout and reports it consumed, so another view can
        // hand its touches to the trackpad.
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            layoutView.dispatchTouchEvent(event);
            return true;
        }
    };

    public View.OnTouchListener getTouchListener() {
        return passThroughTouchListener;
    }
}
