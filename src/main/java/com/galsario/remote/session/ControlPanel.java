/*
 * Builds and drives the bottom control bar of a remote session screen. The constructor adds the
 * bar to the given RelativeLayout, hidden, then creates a feature panel, a floating icon and one
 * ControlButton per button view, keyed by view id. Every click lands in onClick, which looks up
 * the matching button and runs its action. Most actions call native JNILib options, post numbered
 * messages to the shared Handler or show image toasts through ToastHandler, then close the bar.
 * show and hidePanel swap visibility between the bar and the icon and report to an optional state
 * listener, while touchMode and win8Streamer are shared by the trackpad button, its choice popup
 * and the icon. setTrackpad must be called before the scroll and trackpad methods are used, and
 * saveState and restoreState carry the toggle states across a Bundle.
 */
package com.galsario.remote.session;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.galsario.enterprise.CACHATTO.R;
import com.galsario.remote.JNILib;
import com.galsario.remote.policy.ProductPolicy;
import com.galsario.remote.player.SessionEventHandler.TouchMode;
import com.galsario.remote.preference.AppPreferences;
import com.galsario.remote.session.scrollbar.ScrollbarController;
import com.galsario.remote.session.support.KeyDelegate;
import com.galsario.remote.session.trackpad.MousePanel.Layout;
import com.galsario.remote.session.trackpad.Trackpad;
import com.galsario.remote.session.trackpad.Trackpad.TrackpadStateChangeListener;
import com.galsario.remote.utils.ViewUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import junit.framework.Assert;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ControlPanel implements OnClickListener, OnTouchListener {

    private static final Logger         LOG                         = LoggerFactory.getLogger("ST-View");
    private              Context        context                     = null;
    private              LinearLayout   panelView                   = null;
    private              RelativeLayout container                   = null;
    private              Handler        handler                     = null;
    private              FeaturePanel   panel                       = null;
    private              ControlPanelIcon icon                      = null;
    private              ToastHandler   toastHandler                = new ToastHandler();
    private              Trackpad       trackpad                    = null;
    /**
     * Maps each button view id to its ControlButton. It is null until initButtons runs in the
     * constructor, and getButton returns null for ids that were never registered.
     */
    private              HashMap<Integer, ControlButton> buttons    = null;
    private              AppPreferences prefs                       = null;
    /**
     * Current touch mode, shared by the trackpad button, its popup and updateTrackpadIcon. In
     * normal sessions it flips between gesture and trackpad; when win8Streamer is set it is chosen
     * from the popup.
     */
    private              TouchMode      touchMode                   = TouchMode.GESTURE_MODE;
    /**
     * When true, the trackpad button opens a choice popup instead of toggling, and the charm
     * button is shown.
     */
    private              boolean        win8Streamer                = false;
    /**
     * Bottom offsets keyed by dimension resource id. setPanelOffset sums all entries, so each
     * source contributes one value, and setting the same id again replaces its earlier value.
     */
    private final        SparseIntArray bottomOffsets               = new SparseIntArray();

    private ControlButton getButton(int id) {
        return buttons.get(id);
    }

    /**
     * Registers every button of the inflated layout, giving each view this panel as click listener
     * so onClick can route by id. context, container and prefs must already be set, because
     * ScrollButton and LockOrientationButton use them while constructing.
     */
    private void initButtons(ViewGroup panel) {
        buttons = new HashMap<>();
        ControlButton button = null;

        // disconnect button
        View v = panel.findViewById(R.id.controlpanel_disconnect);
        button = new DisconnectButton(v);
        v.setOnClickListener(this);
        buttons.put(v.getId(), button);

        // hints button
        v = panel.findViewById(R.id.controlpanel_hints);
        button = new HintsButton(v);
        v.setOnClickListener(this);
        buttons.put(v.getId(), button);

        // win8 charm button
        v = panel.findViewById(R.id.controlpanel_win8_charm);
        button = new Win8Button(v);
        v.setOnClickListener(this);
        buttons.put(v.getId(), button);

        // lock orientation button
        v = panel.findViewById(R.id.controlpanel_lock_orientation);
        // The context is cast to Activity inside this button, so the panel must be built with an
        // Activity context.
        button = new LockOrientationButton(v, context);
        v.setOnClickListener(this);
        buttons.put(v.getId(), button);

        // monitor button
        v = panel.findViewById(R.id.controlpanel_monitor);
        button = new MonitorButton(v);
        v.setOnClickListener(this);
        buttons.put(v.getId(), button);

        // scroll button
        v = panel.findViewById(R.id.controlpanel_scroll);
        // Builds the scrollbar in the same container and writes its enabled state into prefs.
        button = new ScrollButton(v, context, container);
        v.setOnClickListener(this);
        buttons.put(v.getId(), button);

        // trackpad button
        v = panel.findViewById(R.id.controlpanel_trackpad);
        button = new TrackpadButton(v);
        v.setOnClickListener(this);
        buttons.put(v.getId(), button);

        // scale button
        v = panel.findViewById(R.id.controlpanel_scale);
        button = new ScaleButton(v);
        v.setOnClickListener(this);
        buttons.put(v.getId(), button);

        // mute button
        v = panel.findViewById(R.id.controlpanel_mute);
        button = new MuteButton(v);
        v.setOnClickListener(this);
        buttons.put(v.getId(), button);

        // close button
        v = panel.findViewById(R.id.controlpanel_close);
        button = new CloseButton(v);
        v.setOnClickListener(this);
        buttons.put(v.getId(), button);
    }

    /**
     * Called when the trackpad changes state. It refreshes the trackpad icon, closes the bar,
     * passes the visibility and the trackpad's left offset to the icon, and moves the scrollbar to
     * the trackpad's right offset. Any exception from the scrollbar step is caught and ignored, so
     * the earlier steps stay in effect.
     */
    private TrackpadStateChangeListener trackpadListener = new TrackpadStateChangeListener() {

        @Override
        public void onStateChanged(boolean visible, Layout layout) {
            updateTrackpadIcon();
            ControlPanel.this.hidePanel();
            ControlPanel.this.icon.switchToTrackpad(visible, trackpad.getLeftOffset());
            try {
                int rightOffset = trackpad.getRightOffset();
                ScrollButton button = (ScrollButton) getButton(R.id.controlpanel_scroll);
                button.setScrollPosition(rightOffset);
            } catch (Exception e) {

            }
        }

    };

    /**
     * Must be called before disableScroll, restoreScrollState or any trackpad event, since those
     * use the trackpad without a null check. Registering the listener here is what makes trackpad
     * changes update this panel.
     */
    public void setTrackpad(Trackpad t) {
        trackpad = t;
        trackpad.setStateChangeListener(trackpadListener);
        updateTrackpadIcon();
    }

    private void hideGestureChoices() {
        TrackpadButton button = (TrackpadButton) getButton(R.id.controlpanel_trackpad);
        if (button != null)
            button.dismissPopup();
    }

    /**
     * Closes the gesture popup if it is open and, only while the feature panel is showing, removes
     * its toasts.
     */
    public void release() {
        hideGestureChoices();
        if (panel != null) {
            if (panel.isPanelShown()) {
                panel.removeToasts();
            }
        }
    }

    @Override
    public void onClick(View v) {
        ControlButton button = getButton(v.getId());
        if (button != null) {
            button.onClick(v, handler, toastHandler);
        }
    }

    /**
     * isShown is true only when the bar and all its ancestors are visible, so while the container
     * is hidden this call takes the show branch.
     */
    public void toggle() {
        if (panelView.isShown()) {
            hidePanel();
        } else {
            show();
        }
    }

    public void hideIcon() {
        this.icon.hide();
    }

    public void showIcon() {
        this.icon.show();
    }

    /**
     * Slides the bar in, raises it and the container above sibling views, and hides the floating
     * icon. The state listener is notified through the handler, so it runs after this method
     * returns, unlike hidePanel, which notifies at once.
     */
    public void show() {
        Animation pushOut = AnimationUtils.loadAnimation(context, R.anim.push_top_in);
        panelView.startAnimation(pushOut);
        panelView.setVisibility(View.VISIBLE);
        panelView.bringToFront();
        container.bringToFront();
        icon.hide();
        if (null != stateListener) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    stateListener.onStateChanged(ControlPanel.this, true);
                }
            });
        }

        // On tablets with API 13 or later, or when ProductPolicy reports isStpProduct, the feature
        // panel is shown as well. The bar height is read inside the posted runnable, so it is
        // taken after this call, and 5 dp is added to it. For example, with a 96 px bar and 2 px
        // per dp the feature panel's bottom margin becomes 106 px.
        if ((ViewUtil.isTablet(context) && Build.VERSION.SDK_INT >= 13) || ProductPolicy.PolicyResolver.isStpProduct()) {
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    int height = getPanelHeight();
                    panel.setBottomMargin(height + ViewUtil.dpToPx(context, 5));
                    panel.showPanel();
                }
            });
        }
    }

    /**
     * Returns true only when the bar was visible and has now been hidden, with the icon shown
     * again and the feature panel hidden. Otherwise nothing changes and false is returned.
     */
    public boolean hidePanel() {
        boolean hide = false;
        if (panelView.isShown()) {
            panelView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.push_bottom_out));
            panelView.setVisibility(View.GONE);
            icon.show();
            panel.hidePanel();
            hide = true;
            if (null != stateListener) {
                stateListener.onStateChanged(this, false);
            }
        }
        return hide;
    }

    /**
     * Records the offset for one dimension id and sets the bar's bottom margin to the sum of all
     * recorded offsets. For example, 10 px for one id and 20 px for another give a 30 px margin;
     * putting 5 px again for the first id then gives 25 px. The same total is passed to the icon.
     */
    public void setPanelOffset(int dimenID, int px) {
        bottomOffsets.put(dimenID, px);

        int bottom = 0;
        for (int i = 0; i < bottomOffsets.size(); i++)
            bottom += bottomOffsets.get(bottomOffsets.keyAt(i));

        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
        param.bottomMargin = bottom;

        panelView.setLayoutParams(param);

        icon.putSize(1, bottom);
    }

    /**
     * Disable the scroll bar and hide the trackpad view. The scroll bar
     * visibility is not saved into the persistent config.
     *
     * @param hideTrackpad
     * not used; the trackpad is always hidden
     * @see #restoreScrollState()
     */
    public void disableScroll(boolean hideTrackpad) {
        // Unchecks without persisting, so prefs still hold the user's choice for
        // restoreScrollState to bring back.
        ScrollButton button = (ScrollButton) getButton(R.id.controlpanel_scroll);
        if (button != null)
            button.setChecked(false, false);
        trackpad.setTrackpadVisible(false);
    }

    /**
     * Resume the scroll bar to what the persistent config has defined and
     * restore the trackpad visibility.
     *
     * @see #disableScroll(boolean)
     */
    public void restoreScrollState() {
        // Reapplies the stored scrollbar preference, again without writing it back.
        ScrollButton button = (ScrollButton) getButton(R.id.controlpanel_scroll);
        if (button != null)
            button.setChecked(prefs.getShowScrollbar(), false);
        trackpad.restoreVisibility();
    }

    public int getPanelHeight() {
        return panelView.getHeight();
    }

    public boolean isMuted() {
        MuteButton button = (MuteButton) getButton(R.id.controlpanel_mute);
        // The view's selected state is the mute flag; the result is false when no mute button was
        // registered.
        return button != null ? (boolean) button.getState() : false;
    }

    /**
     * Stores each toggle state under a fixed key that restoreState reads back. The Boolean casts
     * unbox the values from getState, which for these four buttons read the view's selected state.
     */
    public void saveState(Bundle outState) {
        outState.putBoolean("mScaleMode",
                            (Boolean) getButton(R.id.controlpanel_scale).getState());
        outState.putBoolean("mMuteStatus",
                            (Boolean) getButton(R.id.controlpanel_mute).getState());
        outState.putBoolean("mLockOrientation", (Boolean) getButton(R.id.controlpanel_lock_orientation).getState());
        outState.putBoolean("mScrollbarPanelShown", (Boolean) getButton(R.id.controlpanel_scroll).getState());
        outState.putBoolean("mIsWin8Streamer", win8Streamer);
    }

    /**
     * Reapplies the saved toggles through each button's own applyState, so toasts appear and
     * native calls are made only for values that differ from the current view state. The scrollbar
     * is restored without persisting. The streamer flag is set last, which also posts the charm
     * and trackpad button updates.
     */
    public void restoreState(Bundle savedState) {
        ((ScaleButton) getButton(R.id.controlpanel_scale))
                .applyState(savedState.getBoolean("mScaleMode"), toastHandler);

        ((MuteButton) getButton(R.id.controlpanel_mute))
                .applyState(savedState.getBoolean("mMuteStatus"), toastHandler);

        ((LockOrientationButton) getButton(R.id.controlpanel_lock_orientation))
                .applyState(savedState.getBoolean("mLockOrientation"),
                            toastHandler);

        ((ScrollButton) getButton(R.id.controlpanel_scroll)).setChecked(savedState.getBoolean("mScrollbarPanelShown"), false);
        setWin8Streamer(savedState.getBoolean("mIsWin8Streamer"));
    }

    /**
     * Consumes every touch on the bar background so it is not handled any further.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

    /**
     * Has no effect when no scale button is registered.
     */
    public void setScaleAllowed(boolean allow) {
        ControlButton button = getButton(R.id.controlpanel_scale);
        if (button != null) {
            ((ScaleButton) button).setAllowed(allow);
        }
    }

    /**
     * Shows image-only toasts centred horizontally. It is created by the panel's field
     * initialiser, so it runs on the looper of the thread that builds the panel. The scale toasts
     * come in two stages: the first message shows one image and schedules the second message 500
     * ms later, which swaps the image in the same toast.
     */
    private class ToastHandler extends Handler {

        public static final int SHARP_TO_SMOOTH_1  = 100;
        public static final int SHARP_TO_SMOOTH_2  = 101;
        public static final int SMOOTH_TO_SHARP_1  = 102;
        public static final int SMOOTH_TO_SHARP_2  = 103;
        public static final int LOCK_ORIENTATION   = 104;
        public static final int UNLOCK_ORIENTATION = 105;
        public static final int MUTE               = 106;
        public static final int UNMUTE             = 107;
        private             Toast toast            = null;
        private ImageView image;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHARP_TO_SMOOTH_1:
                    showToast(R.drawable.toast_sharp_to_smooth_01);
                    sendEmptyMessageDelayed(SHARP_TO_SMOOTH_2, 500);
                    break;
                case SHARP_TO_SMOOTH_2:
                    updateImage(R.drawable.toast_sharp_to_smooth_02);
                    break;
                case SMOOTH_TO_SHARP_1:
                    showToast(R.drawable.toast_smooth_to_sharp_01);
                    sendEmptyMessageDelayed(SMOOTH_TO_SHARP_2, 500);
                    break;
                case SMOOTH_TO_SHARP_2:
                    updateImage(R.drawable.toast_smooth_to_sharp_02);
                    break;
                case LOCK_ORIENTATION:
                    showToast(R.drawable.toast_switchto_lock_orientation);
                    break;
                case UNLOCK_ORIENTATION:
                    showToast(R.drawable.toast_switchto_unlock_orientation);
                    break;
                case MUTE:
                    showToast(R.drawable.toast_mute);
                    break;
                case UNMUTE:
                    showToast(R.drawable.toast_unmute);
                    break;
            }
        }

        /**
         * Creates a fresh ImageView and Toast each time and keeps the image in a field so that
         * updateImage can change it later.
         */
        private void showToast(int resId) {
            image = new ImageView(ControlPanel.this.context);
            image.setImageResource(resId);
            toast = new Toast(ControlPanel.this.context);
            toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
            toast.setView(image);
            toast.show();
        }

        /**
         * Changes the image of the most recently shown toast. If another toast was shown during
         * the 500 ms gap, that newer toast is the one that changes.
         */
        private void updateImage(int resId) {
            image.setImageResource(resId);
        }
    }

    /**
     * Wraps one panel view. getState returns the toggle value for stateful buttons and null for
     * action-only ones.
     */
    private abstract class ControlButton {
        protected View view = null;

        public ControlButton(View v) {
            view = v;
        }

        public void setVisibility(int v) {
            Assert.assertNotNull(view);

            view.setVisibility(v);
        }

        public void setImage(int r) {
            Assert.assertNotNull(view);

            ((ImageView) view).setImageResource(r);
        }

        /**
         * The default action closes the bar; subclasses do their own work first and call this
         * last.
         */
        public void onClick(View v, Handler handler, ToastHandler toastHandler) {
            hidePanel();
        }

        public abstract Object getState();
    }

    /**
     * Only closes the bar.
     */
    private class CloseButton extends ControlButton {
        public CloseButton(View v) {
            super(v);
        }

        @Override
        public void onClick(View v, Handler handler, ToastHandler toastHandler) {
            super.onClick(v, handler, toastHandler);
        }

        @Override
        public Object getState() {
            return null;
        }
    }

    /**
     * Toggles between sharp and smooth scaling. The field initialiser runs after super(v) has set
     * view, so it reads the layout's initial selected state.
     */
    private class ScaleButton extends ControlButton {
        private Boolean selected = view.isSelected();   // init selected with content of main XML
        private boolean allowed  = true;

        public ScaleButton(View v) {
            super(v);
        }

        /**
         * Reapplies the current state without a toast. When allow is false the button is disabled
         * and forced to unselected, so a selected scale is switched back: the view is deselected,
         * and the native option and message carry the sharp values.
         */
        public void setAllowed(boolean allowed) {
            this.allowed = allowed;
            applyState((Boolean) getState(), null);
        }

        @Override
        public void onClick(View v, Handler handler, ToastHandler toastHandler) {
            applyState(!(Boolean) getState(), toastHandler);
            super.onClick(v, handler, toastHandler);
        }

        /**
         * allowed is checked first. After that the method acts only when the requested state
         * differs from the view's, so repeated calls with the same value do nothing. The handler
         * used for message 117 is the panel's own handler field, not a parameter, and arg1 carries
         * 1 for selected and 0 otherwise.
         */
        private void applyState(boolean selected, ToastHandler toastHandler) {
            if (!allowed) {
                view.setEnabled(false);
                selected = false;
            } else {
                view.setEnabled(true);
            }

            if (selected != (Boolean) getState()) {
                view.setSelected(selected);
                if (toastHandler != null)
                    toastHandler.sendEmptyMessage(selected ? ToastHandler.SHARP_TO_SMOOTH_1 : ToastHandler.SMOOTH_TO_SHARP_1);

                // option 1: 2 when smooth, 1 when sharp
                JNILib.nativeSetOption(1, selected ? 2 : 1);
                handler.obtainMessage(117,
                                      selected ? 1 : 0, 0, null).sendToTarget();
            }
        }

        @Override
        public Object getState() {
            // Reads the view's selected state and caches it in the field; the view, not the field,
            // is the source of truth.
            return selected = view.isSelected();
        }
    }

    /**
     * Sends a fixed pair of key codes to the remote side and closes the bar.
     */
    private class Win8Button extends ControlButton {
        public Win8Button(View v) {
            super(v);
        }

        @Override
        public void onClick(View v, Handler handler, ToastHandler toastHandler) {
            final int[] keyCodes = new int[] {
                    171,
                    31,
                    };

            // press all keys, then release them
            for (int i = 0; i < keyCodes.length; i++) {
                JNILib.nativeSendKeyboardEvent(1, keyCodes[i], -1);
            }

            // Releases go out in the same order as the presses, not in reverse.
            for (int i = 0; i < keyCodes.length; i++) {
                JNILib.nativeSendKeyboardEvent(2, keyCodes[i], -1);
            }

            super.onClick(v, handler, toastHandler);
        }

        @Override
        public Object getState() {
            return null;
        }
    }

    /**
     * Shows or hides the scrollbar overlay. Only the three-argument constructor creates the
     * scrollbar, which setScrollPosition and setChecked rely on.
     */
    private class ScrollButton extends ControlButton {
        private Boolean selected = view.isSelected();  // init selected with content of main XML
        private ScrollbarController scrollbar = null;
        public ScrollButton(View v) {
            super(v);
        }

        public ScrollButton(View v, Context context, RelativeLayout container) {
            this(v);
            scrollbar = new ScrollbarController(context, container);
            // Starts prefs from the controller's own enabled state.
            prefs.setShowScrollbar(scrollbar.isScrollbarEnabled());
        }

        public void setScrollPosition(int pos) {
            scrollbar.scrollTo(pos);
        }

        @Override
        public void onClick(View v, Handler handler, ToastHandler toastHandler) {
            // A click persists the new visibility, unlike disableScroll, restoreScrollState and
            // restoreState.
            setChecked(!(Boolean) getState(), true);
            super.onClick(v, handler, toastHandler);
        }

        /**
         * Set scroll bar visibility. Depends on what the persist is, the new
         * visibility might not be saved into persist config.
         *
         */
        private void setChecked(boolean checked, boolean persist) {
            // Does nothing when the view already has the requested state, so the scrollbar and
            // prefs are touched only on a real change.
            if (checked != (Boolean) getState()) {
                view.setSelected(checked);
                if (checked)
                    scrollbar.show();
                else
                    scrollbar.hide();

                if (persist)
                    prefs.setShowScrollbar(checked);
            }
        }

        @Override
        public Object getState() {
            return selected = view.isSelected();
        }
    }

    /**
     * Posts message 100 to the given handler when one is present, then closes the bar.
     */
    private class HintsButton extends ControlButton {
        public HintsButton(View v) {
            super(v);
        }

        @Override
        public void onClick(View v, Handler handler, ToastHandler toastHandler) {
            if (handler != null)
                handler.sendEmptyMessage(100);

            super.onClick(v, handler, toastHandler);
        }

        @Override
        public Object getState() {
            return null;
        }
    }

    /**
     * Switches the touch mode. In normal sessions a click flips between gesture and trackpad; when
     * win8Streamer is set, a click opens a radio popup that also offers WIN8_MODE.
     */
    private class TrackpadButton extends ControlButton {
        private PopupWindow       popup   = null;
        private List<GestureChoice> choices = null;
        /**
         * Popup width in pixels, computed once from 220 dp; showPopup also uses it to centre the
         * popup.
         */
        private final int popupWidth = ViewUtil.dpToPx(context, 220/*dp*/);

        private class GestureChoice {
            public int       id   = 0;
            public TouchMode mode = TouchMode.GESTURE_MODE;

            public GestureChoice(TouchMode mode, int id) {
                this.mode = mode;
                this.id = id;
            }
        }

        public TrackpadButton(View v) {
            super(v);
        }

        @Override
        public void onClick(View v, Handler handler, ToastHandler toastHandler) {
            // In this branch the bar stays open; it is closed from the popup's checked-change
            // listener once a mode is picked.
            if (win8Streamer) {
                showPopup(v);
            } else {
                touchMode = touchMode == TouchMode.GESTURE_MODE ? TouchMode.TRACKPAD_MODE
                        : TouchMode.GESTURE_MODE;
                // Sends the new mode as the message object, with arg1 1, to the panel's handler.
                ControlPanel.this.handler.obtainMessage(101, 1, 0,
                                      touchMode).sendToTarget();
                super.onClick(v, handler, toastHandler);
            }
        }

        /**
         * Uses the radio drawable only when ViewUtil finds an id for it; otherwise the default
         * stays.
         */
        private void tintButton(RadioButton button) {
            if (button != null) {
                int drawableId = ViewUtil.getDrawableId("btn_radio_holo_dark");
                if (drawableId > 0) {
                    button.setButtonDrawable(drawableId);
                }
            }
        }

        /**
         * Built once, on the first showPopup. Each RadioButton in the group becomes a
         * GestureChoice pairing its view id with a touch mode; a button whose id is not listed
         * takes the current touchMode.
         */
        private void buildPopup() {
            updateTrackpadIcon();
            LayoutInflater inflator = (LayoutInflater) context.getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);

            View choicesView = inflator.inflate(R.layout.session_gesturemode_choice_list, null);

            RadioGroup rg = (RadioGroup) choicesView.findViewById(R.id.session_gesturemode_choices);
            choices = new ArrayList<>();
            for (int i = 0; i < rg.getChildCount(); i++) {
                View childView = rg.getChildAt(i);
                if (childView instanceof RadioButton) {
                    TouchMode mode = touchMode;
                    switch (childView.getId()) {
                        case R.id.choices_trackpadmode:
                            mode = TouchMode.TRACKPAD_MODE;
                            break;
                        case R.id.choices_gesturemode:
                            mode = TouchMode.GESTURE_MODE;
                            break;
                        case R.id.choices_win8:
                            mode = TouchMode.WIN8_MODE;
                            break;
                    }
                    tintButton((RadioButton)childView);
                    choices.add(new GestureChoice(mode, childView.getId()));
                }
            }

            // The last argument makes the popup focusable.
            popup = new PopupWindow(choicesView, popupWidth, LayoutParams.WRAP_CONTENT, true);
            // below is needed to force 'off-clicking' to close the popup
            popup.setBackgroundDrawable(new BitmapDrawable());
        }

        /**
         * Syncs the radio group to touchMode each time the popup opens. The listener is removed
         * before check so that setting the selection does not send a mode message, and check(-1)
         * clears the selection when no choice matches the current mode.
         */
        private void bindChoices() {
            View contentView = popup.getContentView();
            if (contentView != null) {
                RadioGroup rg = (RadioGroup) contentView
                        .findViewById(R.id.session_gesturemode_choices);
                if (rg != null) {
                    rg.setOnCheckedChangeListener(null);
                    rg.check(findChoice(touchMode) != null ? findChoice(touchMode).id : -1); // to reset old state
                    rg.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group, int checkedId) {
                            // A pick sends the chosen mode with arg1 1, stores it, and closes
                            // first the popup and then the bar.
                            LOG.debug("checkedId:{}", checkedId);
                            handler.obtainMessage(101,
                                                  1,
                                                  0,
                                                  findChoiceById(checkedId).mode).sendToTarget();
                            touchMode = findChoiceById(checkedId).mode;
                            popup.dismiss();
                            ControlPanel.this.hidePanel();
                        }
                    });
                }
            }
        }

        /**
         * Toggles the popup: opens it when hidden and dismisses it when showing.
         */
        private void showPopup(View anchor) {
            if (popup == null) {
                buildPopup();
            }

            if (!popup.isShowing()) {
                bindChoices();
                int[] pos = new int[2];
                anchor.getLocationOnScreen(pos);
                int w = anchor.getWidth();
                // Centres the popup over the anchor, then shifts it 5 dp left. With 2 px per dp, a
                // 440 px popup and a 100 px anchor at x 300 give an offset of 170 + 10 = 180 and a
                // left edge at 120. With Gravity.BOTTOM, the y value of panelView's height places
                // the popup's bottom edge that far above the window bottom.
                int offset = ((popupWidth - w) / 2) + ViewUtil.dpToPx(context, 5);
                popup.showAtLocation(anchor,
                                     Gravity.LEFT | Gravity.BOTTOM,
                                     pos[0] - offset,
                                     panelView.getHeight());
            } else {
                popup.dismiss();
            }
        }

        private void dismissPopup() {
            if (popup != null) {
                if (popup.isShowing()) {
                    popup.dismiss();
                }
            }
        }

        /**
         * Returns the first choice with the given mode, or null when the popup has not been built
         * or no choice matches.
         */
        private GestureChoice findChoice(TouchMode mode) {
            GestureChoice res = null;
            if (choices != null) {
                for (GestureChoice g : choices) {
                    if (g.mode == mode) {
                        res = g;
                        break;
                    }
                }
            }
            return res;
        }

        /**
         * Same search, by radio view id.
         */
        private GestureChoice findChoiceById(int id) {
            GestureChoice res = null;
            if (choices != null) {
                for (GestureChoice g : choices) {
                    if (g.id == id) {
                        res = g;
                        break;
                    }
                }
            }
            return res;
        }

        @Override
        public Object getState() {
            // The state is the panel's shared touchMode, not a per-button value.
            return touchMode;
        }
    }

    /**
     * Sets native option 2 to 2 and posts message 104 when a handler is present, then closes the
     * bar.
     */
    private class MonitorButton extends ControlButton {
        public MonitorButton(View v) {
            super(v);
        }

        @Override
        public void onClick(View v, Handler handler, ToastHandler toastHandler) {
            JNILib.nativeSetOption(2, 2);
            if (handler != null)
                handler.sendEmptyMessage(104);
            super.onClick(v, handler, toastHandler);
        }

        @Override
        public Object getState() {
            return null;
        }
    }

    /**
     * Locks or unlocks screen orientation through OrientationHelper; selected means locked.
     */
    private class LockOrientationButton extends ControlButton {
        private Boolean selected = view.isSelected();
        private OrientationHelper orientation;

        public LockOrientationButton(View v) {
            super(v);
        }

        public LockOrientationButton(View v, Context context) {
            this(v);
            orientation = new OrientationHelper((Activity)context);
        }

        @Override
        public void onClick(View v, Handler handler, ToastHandler toastHandler) {
            applyState(!(Boolean) getState(), toastHandler);
            super.onClick(v, handler, toastHandler);
        }

        /**
         * Acts only on a change: it flips the view, posts the matching toast, then applies or
         * releases the orientation lock.
         */
        private void applyState(boolean selected, ToastHandler toastHandler) {
            if (selected != (Boolean) getState()) {
                view.setSelected(selected);
                toastHandler.sendEmptyMessage(selected ? ToastHandler.LOCK_ORIENTATION : ToastHandler.UNLOCK_ORIENTATION);
                if (selected)
                    orientation.applyOrientation();
                else
                    orientation.unlockOrientation();
            }
        }

        @Override
        public Object getState() {
            return selected = view.isSelected();
        }
    }

    /**
     * Mute toggle; selected means muted, and the view's state is what isMuted and saveState read.
     */
    private class MuteButton extends ControlButton {
        private Boolean selected = view.isSelected();   // init selected with content of main XML

        public MuteButton(View v) {
            super(v);
        }

        @Override
        public void onClick(View v, Handler handler, ToastHandler toastHandler) {
            applyState(!(Boolean) getState(), toastHandler);
            super.onClick(v, handler, toastHandler);
        }

        /**
         * Acts only on a change: selecting stops native audio and deselecting starts it, each with
         * its own toast.
         */
        private void applyState(boolean selected, ToastHandler toastHandler) {
            if (selected != (Boolean) getState()) {
                view.setSelected(selected);
                toastHandler.sendEmptyMessage(selected ? ToastHandler.MUTE
                        : ToastHandler.UNMUTE);
                if (selected)
                    JNILib.nativeAudioStop();
                else
                    JNILib.nativeAudioStart();
            }
        }

        @Override
        public Object getState() {
            return selected = view.isSelected();
        }
    }

    /**
     * Posts message 105 to the given handler when one is present, then closes the bar.
     */
    private class DisconnectButton extends ControlButton {

        public DisconnectButton(View v) {
            super(v);
        }

        @Override
        public void onClick(View v, Handler handler, ToastHandler toastHandler) {

            if (handler != null)
                handler.sendEmptyMessage(105);

            super.onClick(v, handler, toastHandler);
        }

        @Override
        public Object getState() {
            return null;
        }
    }

    /**
     * Fields are set in the order the later steps need. context, container, handler and prefs come
     * first because the buttons and the trackpad popup width read them during initButtons. The bar
     * is added hidden, at full width and aligned to the container bottom.
     */
    public ControlPanel(Context c, RelativeLayout container, Handler h) {
        context = c;
        this.container = container;
        handler = h;
        prefs = new AppPreferences(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        LayoutInflater inflater = (LayoutInflater)context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        panelView = (LinearLayout) inflater.inflate(R.layout.session_controlpanel, null);
        panelView.setVisibility(View.GONE);
        panelView.setOnTouchListener(this);
        this.container.addView(panelView, params);

        // Created before the icon and the buttons; show and hidePanel call into it.
        panel = new FeaturePanel(context, container, handler);
        panel.setControlPanel(this);

        icon = new ControlPanelIcon(context, container, handler);

        initButtons(panelView);
        bottomOffsets.clear();
    }

    public void setStateChangeListener(ControlPanelStateChangeListener l) {
        stateListener = l;
    }

    public interface ControlPanelStateChangeListener {
        public void onStateChanged(ControlPanel panel, boolean visible);
    }

    /**
     * Optional; show and hidePanel skip notification while it is null.
     */
    private ControlPanelStateChangeListener stateListener;

    /**
     * Wraps an existing key listener so that the Menu key toggles the bar.
     */
    public OnKeyListener wrapKeyListener(OnKeyListener listener) {
        return new KeyInterceptor(listener);
    }

    private class KeyInterceptor extends KeyDelegate {
        public KeyInterceptor() {
            super();
        }

        public KeyInterceptor(OnKeyListener original) {
            super(original);
        }

        /**
         * Menu key events are consumed on both down and up, with the toggle only on up, so the
         * wrapped listener never sees them; all other keys go to KeyDelegate's onKey.
         */
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            boolean res = true;
            switch (keyCode) {
                case KeyEvent.KEYCODE_MENU:
                    if (event.getAction() == KeyEvent.ACTION_UP)
                        ControlPanel.this.toggle();
                    break;
                default:
                    res = super.onKey(v, keyCode, event);
                    break;
            }
            return res;
        }
    }

    /**
     * Picks the trackpad button image: the switch image for a win8Streamer session, otherwise one
     * chosen by touchMode, falling back to the gesture image for any other mode.
     */
    private void updateTrackpadIcon() {
        int drawableId = R.drawable.controlpanel_gesture;
        ImageView controlBtn = (ImageView)panelView.findViewById(R.id.controlpanel_trackpad);

        if (!win8Streamer) {
            switch (touchMode) {
                case GESTURE_MODE:
                    drawableId = R.drawable.controlpanel_gesture;
                    break;
                case TRACKPAD_MODE:
                    drawableId = R.drawable.controlpanel_trackpad;
                    break;
            }
        } else {
            drawableId = R.drawable.controlpanel_switch_gesture;
        }

        controlBtn.setImageResource(drawableId);
    }

    /**
     * Only stores the mode; the icon changes on the next updateTrackpadIcon call.
     */
    public void setTouchMode(TouchMode touchMode) {
        this.touchMode = touchMode;
    }

    /**
     * The flag is set at once, while the button updates are posted to the handler.
     */
    public void setWin8Streamer(boolean isWin8Streamer) {
        win8Streamer = isWin8Streamer;
        updateWin8Buttons(win8Streamer);
    }

    /**
     * Posting runs the view changes on the handler's thread. The charm button is visible only for
     * win8Streamer, and the trackpad image is set to the switch image only when the flag is true.
     */
    private void updateWin8Buttons(final boolean win8Streamer) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ControlButton button;
                button = getButton(R.id.controlpanel_win8_charm);
                if (button != null)
                    button.setVisibility(win8Streamer ? View.VISIBLE : View.GONE);

                button = getButton(R.id.controlpanel_trackpad);
                if (button != null && win8Streamer)
                    button.setImage(R.drawable.controlpanel_switch_gesture);
            }
        });
    }

    /**
     * Forwarded to the feature panel when it exists.
     */
    public void setPanelEnabled(boolean enabled) {
        if (panel != null)
            panel.setPanelEnabled(enabled);
    }
}
