/*
 * Shows the hotkey bar as a full-width PopupWindow over an anchor view and keeps it in step with
 * the dispatcher. The constructor inflates the PC or Mac layout, creates the state and dispatcher,
 * and registers this panel as observer. bindTouchListeners then seeds HotkeyState with each key's
 * codes and an unpressed flag before any touch arrives. Touches on hotkeys go to the dispatcher,
 * and touches on other images are forwarded to the anchor. update turns each KeyStateChange into a
 * pressed look or bar visibility, hides the panel on a keyboard key-up, or toggles the settings
 * popup. KeyboardSettingsPopup manages a second popup for two boolean preferences, migrating an
 * inverted legacy key when it is built.
 */
package com.galsario.remote.hotkey;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.galsario.enterprise.CACHATTO.R;
import com.galsario.remote.bean.PreferenceBean;
import com.galsario.remote.preference.PreferenceListAdapter;
import com.galsario.remote.preference.PreferenceListView;
import com.galsario.remote.utils.Common;
import com.galsario.remote.utils.ViewUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HotkeyPanel implements Observer {
    public static final String PREF_IME_PREDICTION = "SP_KEY_IME_PREDICTION";
    public static final String PREF_AUTO_POPUP_KEYBOARD = "SP_KEY_AUTO_POPUP_KEYBOARD";

    /**
     * A legacy key with the inverse meaning of PREF_IME_PREDICTION. migratePreferences removes it.
     */
    public static final String PREF_DISABLE_IME_PREDICTION = "SP_KEY_DISABLE_IME_PREDICTION";

    private Context context = null;
    private Handler handler = null;
    private HotkeyState hotkeyState;
    private HotkeyDispatcher dispatcher;
    private View panelView;
    private PopupWindow panelWindow;
    private KeyboardSettingsPopup settingsPopup;
    private View anchorView;

    private final static Logger logger = LoggerFactory.getLogger("ST-View");

    /**
     * Shared by every bound view. For a non-hotkey image, the event is moved from view-local to
     * screen coordinates by adding the view's screen offset before the anchor receives it. For
     * example, a touch at (10, 5) on a view at (100, 1800) becomes (110, 1805).
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            final int targetViewId = v.getId();
            final boolean consumed;
            if (v instanceof HotkeyImage) {
                consumed = true;
                dispatcher.dispatchTouch(hotkeyState, event, targetViewId);
            } else {
                int[] location = new int[2];
                float x = event.getX();
                float y = event.getY();
                v.getLocationOnScreen(location);

                event.setLocation(x + location[0], y + location[1]);
                consumed = anchorView.dispatchTouchEvent(event);
            }
            return consumed;
        }
    };

    /**
     * type 3 selects the Mac layout, and any other value uses the default layout. The cast below
     * requires the context to be an Activity.
     */
    public HotkeyPanel(Context context, View anchorView, int type,
                       Handler handler){
        this.context = context;
        this.handler = handler;

        int resourceId = R.layout.hotkey_panel;
        // type 3 uses the Mac layout
        if (type == 3) {
            resourceId = R.layout.hotkey_panel_mac;
        }
        panelView = ((Activity)context).getLayoutInflater()
                .inflate(resourceId, null);
        hotkeyState = new HotkeyState(type);
        dispatcher = new HotkeyDispatcher();
        // Registration makes every state change from the dispatcher arrive in update on the same
        // thread as the touch.
        dispatcher.registerObserver(this);
        this.anchorView = anchorView;
        // Building the settings popup runs the preference migration immediately, before the popup
        // is ever shown.
        settingsPopup = new KeyboardSettingsPopup();

        init();
    }

    private void init(){
        bindTouchListeners(panelView);
    }

    /**
     * Walks the view tree depth first. HotkeyImage is checked before ImageView, so hotkeys get
     * their codes and an unpressed flag stored, while plain images get only the forwarding
     * listener.
     */
    private void bindTouchListeners(View v){
        try {
            if (v instanceof ViewGroup) {
                int subViewCount = ((ViewGroup) v).getChildCount();
                for (int i = 0; i < subViewCount; ++i) {
                    bindTouchListeners(((ViewGroup) v).getChildAt(i));
                }
            } else if (v instanceof HotkeyImage) {
                int viewId = v.getId();
                HotkeyImage hotkeyImage = (HotkeyImage)v;
                hotkeyState.setKeyCodes(viewId, hotkeyImage.getKeyCode());
                hotkeyState.setPressed(viewId, false);
                v.setOnTouchListener(touchListener);
            } else if (v instanceof ImageView) {
                v.setOnTouchListener(touchListener);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        if (arg != null) {
            final HotkeyDispatcher.KeyStateChange keyState = (HotkeyDispatcher.KeyStateChange)arg;
            int viewId = keyState.keyId;
            boolean pressed = keyState.pressed;

            View v = panelView.findViewById(viewId);
            if (v instanceof HotkeyImage) {
                v.setPressed(pressed);
            } else {
                v.setVisibility(pressed ? View.VISIBLE : View.GONE);
            }
            if (viewId == R.id.key_keyboard && !keyState.pressed) {
                InputMethodManager inputMgr = (InputMethodManager)
                        context.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMgr.hideSoftInputFromWindow(anchorView.getWindowToken(), 0);

                // Hide the key board bar
                hide();
            } else if (R.id.key_settings == viewId && !keyState.pressed){
                settingsPopup.toggleSettings(v);
            }
        }
    }

    /**
     * Showing is tracked only by panelWindow, which show sets and hide clears.
     */
    public boolean isPanelShowing(){
        return panelWindow != null;
    }

    /**
     * Each call resets the layout to the common bar and creates a new window at the top-left of
     * the anchor's window. The direction bar is looked up with a null check because not every
     * layout has one.
     */
    public void show(){
        panelView.findViewById(R.id.hotkeybar_common).setVisibility(View.VISIBLE);
        panelView.findViewById(R.id.hotkeybar_combo).setVisibility(View.GONE);
        panelView.findViewById(R.id.hotkeybar_function).setVisibility(View.GONE);
        // the direction bar is not present in every layout
        View directionPanel = panelView.findViewById(R.id.hotkeybar_direction);
        if (directionPanel != null) {
            directionPanel.setVisibility(View.GONE);
        }
        panelWindow = new PopupWindow(panelView,
                                      WindowManager.LayoutParams.MATCH_PARENT,
                                      WindowManager.LayoutParams.WRAP_CONTENT);
        panelWindow.showAtLocation(anchorView, Gravity.LEFT|Gravity.TOP, 0, 0);
    }

    public void hide(){
        // Modifiers are released before dismissing, so the remote side gets their key-ups. The
        // settings popup is dismissed even when the panel was not showing.
        if (panelWindow != null) {
            releaseModifierKeys();
            panelWindow.dismiss();
            panelWindow = null;
        }
        settingsPopup.dismissWindow();
    }

    public void releaseModifierKeys(){
        dispatcher.releaseModifiers(hotkeyState);
    }

    /**
     * True when any of the four modifier keys is latched.
     */
    public boolean isModifierHeld(){
        return hotkeyState.isPressed(R.id.key_shift)
                || hotkeyState.isPressed(R.id.key_ctrl)
                || hotkeyState.isPressed(R.id.key_cmd)
                || hotkeyState.isPressed(R.id.key_alt_or_opt);
    }

    public boolean isCmdHeld()
    {
        return hotkeyState.isPressed(R.id.key_cmd);
    }

    private class KeyboardSettingsPopup{
        private PreferenceListView prefList;
        /**
         * The popup width is 320 dp converted to pixels. It is used both for the window width and
         * for centering the popup over the settings key.
         */
        private final int popupWidth = ViewUtil.dpToPx(context, 320);

        private PopupWindow settingsWindow = null;

        public KeyboardSettingsPopup() {
            migratePreferences();
        }

        /**
         * Migrates the preference key(s) from previous release.
         */
        private void migratePreferences() {
            final SharedPreferences prefs = Common.getAppPreferences(context);

            if (prefs.contains(PREF_DISABLE_IME_PREDICTION)) {
                // migrate from reversed DISABLE_IME_PREDICTION to new IME_PREDICTION
                final boolean orgValue = prefs.getBoolean(PREF_DISABLE_IME_PREDICTION, false);
                logger.debug("KbdSettings::updatePreferencesKey: orgFlag=" + orgValue);
                // An existing PREF_IME_PREDICTION value wins. Otherwise the old value is inverted:
                // for example, disable=true becomes prediction=false. Removing the old key makes
                // the migration run only once.
                final boolean newValue = prefs.getBoolean(PREF_IME_PREDICTION, !orgValue);
                prefs.edit().putBoolean(PREF_IME_PREDICTION, newValue).commit();
                prefs.edit().remove(PREF_DISABLE_IME_PREDICTION).commit();
            }
        }

        private void createWindow(){
            View rootView = ((LayoutInflater)context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.session_kbd_settings, null);

            // The last argument makes the window focusable. INPUT_METHOD_NOT_NEEDED keeps the
            // popup from interacting with the soft keyboard.
            settingsWindow = new PopupWindow(rootView, popupWidth,
                WindowManager.LayoutParams.WRAP_CONTENT, true);
            settingsWindow.setBackgroundDrawable(new BitmapDrawable());
            settingsWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);

            populateList();
        }

        /**
         * The list is rebuilt from stored preferences each time the popup opens, with defaults of
         * false for auto popup and true for prediction. Changing auto popup sends message 115 to
         * the handler, with arg1 set to 1 or 0. Changing prediction restarts input on the anchor,
         * so the input method reads the new setting.
         */
        private void populateList(){
            final SharedPreferences spref = Common.getAppPreferences(context);

            prefList = (PreferenceListView) settingsWindow
                    .getContentView().findViewById(R.id.pref_list);

            final PreferenceListAdapter.OnPreferenceChangedListener listener
                    = new PreferenceListAdapter.OnPreferenceChangedListener() {
                @Override
                public void onPreferenceChanged(String key, Object value) {
                    logger.debug("KbdSettings::OnPreferenceChanged: <Key:" + key + "> Value=" + value);
                    if (PREF_AUTO_POPUP_KEYBOARD.equals(key)) {
                        handler.obtainMessage(
                                115,
                                (Boolean)value ? 1 : 0, 0).sendToTarget();
                    } else if (PREF_IME_PREDICTION.equals(key)){
                        InputMethodManager inputMgr = (InputMethodManager)
                                context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMgr.restartInput(anchorView);
                    }
                }
            };

            List<PreferenceBean> prefsList = new ArrayList<>();
            prefsList.add(new PreferenceBean(PREF_AUTO_POPUP_KEYBOARD,
                    R.string.settings_auto_popup_keyboard,
                    0,
                    spref.getBoolean(
                        PREF_AUTO_POPUP_KEYBOARD, false)));

            prefsList.add(new PreferenceBean(PREF_IME_PREDICTION,
                    R.string.settings_ime_prediction,
                    0,
                    spref.getBoolean(
                        PREF_IME_PREDICTION, true)));

            prefList.setListItemRes(R.layout.settings_general_list_nosummary_item);
            prefList.setPreferences(prefsList, listener);
        }

        public void toggleSettings(View anchor){
            // The window is created lazily on first use. createWindow already fills the list, so
            // the first show fills it twice.
            if (settingsWindow == null) createWindow();

            if (!settingsWindow.isShowing()) {
                populateList();

                int[] location = new int[2];
                anchor.getLocationOnScreen(location);

                // This centers the popup on the key. For example, with a popup of 960 px and a key
                // of 120 px, xOffset is 420, so the popup's left edge sits 420 px left of the key.
                // The y offset puts the popup 5 px below the key's height.
                final int xOffset =
                    (popupWidth - anchor.getWidth()) / 2;

                settingsWindow.showAtLocation(anchorView, Gravity.LEFT|Gravity.TOP,
                    location[0] - xOffset, anchor.getHeight() + 5);
            } else {
                settingsWindow.dismiss();
            }
        }

        /**
         * Does nothing when the window was never created or is already hidden.
         */
        private void dismissWindow() {
            if (settingsWindow != null && settingsWindow.isShowing())
                settingsWindow.dismiss();
        }
    }
}
