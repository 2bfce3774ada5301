/*
 * Shows a slide-in panel at the bottom right of a session screen with entries for the xpad and
 * whiteboard features, and floats tip toasts beside them. The constructor adds the panel to the
 * container, hidden. showPanel reveals it only after setPanelEnabled(true), then showTips sets
 * which icons are active and may show a first-time tip. Tapping an active entry posts a message to
 * the shared Handler, records the tip as seen in preferences, and hides the panel. Toasts are
 * tracked in toastViews so removeToasts, the auto-hide timer and hidePanel can take them off the
 * container.
 */
package com.galsario.remote.session;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsario.enterprise.CACHATTO.R;
import com.galsario.remote.FeatureManager;
import com.galsario.remote.player.DesktopActivity;
import com.galsario.remote.utils.Common;
import com.galsario.remote.utils.ViewUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FeaturePanel implements View.OnClickListener, View.OnTouchListener {
    private static final Logger LOG = LoggerFactory.getLogger("ST-View");

    /**
     * showTips reads CSG_NEW_KEY with a default of true to decide whether the xpad tip appears;
     * onClick writes false to either key once the user taps an entry whose tip was shown.
     */
    private final static String CSG_NEW_KEY = "SP_KEY_FP_NEW_CSG";
    private final static String WB_NEW_KEY = "SP_KEY_FP_NEW_WB";

    private final RelativeLayout container;
    final LinearLayout panel;
    /**
     * Optional; when set, hidePanel hides it along with this panel.
     */
    private ControlPanel controlPanel = null;

    /**
     * Replaced on each scheduleAutoHide after cancelling the old one, so at most one auto-hide
     * task is pending.
     */
    private Timer hideTimer;
    private List<View> toastViews;
    private SharedPreferences prefs = null;
    private View xpadToast;
    View wbToast;

    private final Context context;
    private final Handler handler;

    /**
     * Set only once a tip has actually been displayed, so a tap persists the seen flag only for
     * tips the user saw.
     */
    private boolean xpadTipShown = false;
    boolean wbTipShown = false;

    /**
     * Starts false, so showPanel does nothing until setPanelEnabled(true) is called.
     */
    private boolean panelEnabled;

    /**
     * The context must be an Activity, since its layout inflater is reached through a cast.
     */
    public FeaturePanel(Context context, RelativeLayout container, Handler handler) {
        this.context = context;
        this.container = container;
        this.handler = handler;

        prefs = Common.getAppPreferences(context);

        panelEnabled = false;

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Anchors the panel to the container's bottom-right corner; setBottomMargin later lifts
        // it.
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        panel = (LinearLayout) ((Activity) context)
                .getLayoutInflater().inflate(
                        R.layout.session_featurepanel, null);
        panel.setOnTouchListener(this);

        this.container.addView(panel, params);

        panel.setVisibility(View.GONE);
        panel.findViewById(R.id.featurepanel_shop).setVisibility(View.GONE);

        panel.findViewById(R.id.featurepanel_xpad).setOnClickListener(this);
        panel.findViewById(R.id.featurepanel_wb).setOnClickListener(this);

        inflateToasts(context);
    }

    /**
     * Runs on every showPanel. On tablets at HONEYCOMB_MR2 or later, the xpad icon's activated
     * state mirrors FeatureManager's hasXpad, and onClick later acts only on activated icons; on
     * other devices the xpad icon is hidden.
     */
    private void showTips() {
        boolean autoHideTip = false;
        ImageView imageView = (ImageView) panel.findViewById(R.id.featurepanel_xpad_icon);
        if (ViewUtil.isTablet(context) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            boolean xpadInstalled = FeatureManager.getInstance().hasXpad();
            imageView.setActivated(xpadInstalled);
            // Example: xpad present and CSG_NEW_KEY never written gives a tip; after one tap on
            // the active entry the key is false and the tip does not return.
            if (xpadInstalled && prefs.getBoolean(CSG_NEW_KEY, true)) {
                // Posted so the toast is placed after layout, when the entry's on-screen position
                // read by showToast is known.
                panel.post(new Runnable() {
                    @Override
                    public void run() {
                        showToast(panel.findViewById(R.id.featurepanel_xpad), xpadToast);
                        xpadTipShown = true;
                    }
                });

                autoHideTip = true;
            }
        } else {
            imageView.setVisibility(View.GONE);
        }

        imageView = (ImageView) panel.findViewById(R.id.featurepanel_wb_icon);
        // Any context other than a DesktopActivity reporting the whiteboard counts as unavailable.
        boolean wbAvailable = context instanceof DesktopActivity && ((DesktopActivity) context).isWhiteboardAvailable();
        if (ViewUtil.isTablet(context) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            imageView.setActivated(wbAvailable);
        }
        // the whiteboard icon is always hidden
        imageView.setVisibility(View.GONE);

        if (autoHideTip) {
            scheduleAutoHide();
        }
    }

    public LinearLayout getPanel() {
        return panel;
    }

    public void setControlPanel(ControlPanel controlPanel) {
        this.controlPanel = controlPanel;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.featurepanel_xpad: {
                ImageView xpad = (ImageView) panel.findViewById(R.id.featurepanel_xpad_icon);
                if (xpad.isActivated()) {
                    // Queued with zero delay, so the owner of the Handler acts on it from its
                    // message loop after this click returns.
                    Message msg = handler.obtainMessage(109);
                    handler.sendMessageDelayed(msg, 0);

                    if (xpadTipShown) {
                        xpadTipShown = false;
                        // commit writes synchronously, so the flag is stored before the panel
                        // closes.
                        prefs.edit().putBoolean(CSG_NEW_KEY, false).commit();
                    }
                }
            }
            break;
            case R.id.featurepanel_wb: {
                ImageView wb = (ImageView) panel.findViewById(R.id.featurepanel_wb_icon);
                if (wb.isActivated()) {
                    Message msg = handler.obtainMessage(110);
                    handler.sendMessageDelayed(msg, 0);

                    if (wbTipShown) {
                        wbTipShown = false;
                        prefs.edit().putBoolean(WB_NEW_KEY, false).commit();
                    }
                }
            }
            break;
            case R.id.featurepanel_shop:


                handler.sendEmptyMessage(107);

                break;
            default:
                LOG.info("Unknown");
                break;
        }

        // Every click, including an unknown id or an inactive icon, ends by hiding the panel.
        hidePanel();
    }

    /**
     * isShown is also false when an ancestor of the panel is hidden.
     */
    public boolean isPanelShown() {
        return panel.isShown();
    }

    public void setPanelEnabled(boolean enabled) {
        this.panelEnabled = enabled;
    }

    public void showPanel() {
        if (!panelEnabled)
            return;

        panel.startAnimation(AnimationUtils.loadAnimation(context, R.anim.push_left_in));
        panel.setVisibility(View.VISIBLE);
        panel.bringToFront();

        showTips();
    }

    /**
     * Returns whether the panel was visible before the call, so a caller can tell if anything was
     * hidden. If it was, pending auto-hide is cancelled, toasts go at once, and the linked control
     * panel is hidden too.
     */
    public boolean hidePanel() {
        boolean isShown = panel.isShown();
        if (isShown) {
            cancelAutoHide();

            panel.startAnimation(AnimationUtils.loadAnimation(context, R.anim.push_right_out));
            panel.setVisibility(View.GONE);

            if (controlPanel != null)
                controlPanel.hidePanel();
        }

        return isShown;
    }

    /**
     * Relies on the RelativeLayout.LayoutParams given when the constructor added the panel;
     * setting them again requests a new layout.
     */
    public void setBottomMargin(int margin) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) panel.getLayoutParams();
        params.bottomMargin = margin;
        panel.setLayoutParams(params);
    }

    /**
     * Both state hooks are empty, so no panel state survives recreation through them.
     */
    public void restoreState(Bundle savedInstanceState) {
    }

    public void saveState(Bundle outState) {
    }

    // to prevent touch events be passed to the background view
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

    /**
     * The TimerTask runs on the Timer's own thread, so toast removal is posted to the container to
     * run on the UI thread; 3 * 1000 ms gives a three-second delay.
     */
    private void scheduleAutoHide() {
        if (hideTimer != null)
            hideTimer.cancel();
        hideTimer = new Timer();
        TimerTask autoHideTask = new TimerTask() {

            @Override
            public void run() {
                container.post(new Runnable() {

                    @Override
                    public void run() {
                        removeToasts();
                    }
                });
            }
        };
        hideTimer.schedule(autoHideTask, 3 * 1000);
    }

    /**
     * Toasts are removed immediately rather than waiting for the timer.
     */
    private void cancelAutoHide() {
        removeToasts();

        if (hideTimer != null)
            hideTimer.cancel();
    }

    /**
     * Both tip views are inflated once and reused by every showToast call; each fills the shared
     * feature_panel_toast format with its feature name.
     */
    private void inflateToasts(Context context) {
        toastViews = new ArrayList<View>();

        String format = context.getString(R.string.feature_panel_toast);
        wbToast = ((Activity) context).getLayoutInflater().inflate(R.layout.featurepanel_toast, null);
        String text = context.getString(R.string.feature_shop_wb);
        format = String.format(context.getString(R.string.feature_panel_toast), text);
        ((TextView) wbToast.findViewById(R.id.toast_text)).setText(format);

        xpadToast = ((Activity) context).getLayoutInflater().inflate(R.layout.featurepanel_toast, null);
        text = context.getString(R.string.feature_shop_xpad);
        format = String.format(context.getString(R.string.feature_panel_toast), text);
        ((TextView) xpadToast.findViewById(R.id.toast_text)).setText(format);
    }

    public void removeToasts() {
        for (View toastView : toastViews) {
            container.removeView(toastView);
        }

        toastViews.clear();
    }

    /**
     * A missing anchor or toast makes the call do nothing.
     */
    final void showToast(View attachTo, View toast) {
        if (null == attachTo || null == toast)
            return;

        int[] pos = new int[2];
        attachTo.getLocationOnScreen(pos);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.LEFT_OF, panel.getId());
        // pos holds the anchor's screen x then y; the y becomes the toast's top margin, with the
        // toast placed left of the panel 10 px away.
        params.topMargin = pos[1];
        params.rightMargin = 10;

        // addView throws IllegalStateException for a view that still has a parent, so removing
        // first lets a toast be shown again, and the list keeps one entry per toast.
        container.removeView(toast);
        toastViews.remove(toast);
        container.addView(toast, params);
        toast.startAnimation(AnimationUtils.loadAnimation(context, R.anim.push_left_in));

        toastViews.add(toast);
    }

    /**
     * Shows the whiteboard tip beside the whiteboard entry and marks it shown, so a later tap on
     * the active entry stores WB_NEW_KEY as false.
     */
    static class WhiteboardTip implements Runnable {
        final FeaturePanel featurePanel;

        WhiteboardTip(FeaturePanel featurePanel) {
            this.featurePanel = featurePanel;
        }

        @Override
        public void run() {
            this.featurePanel.showToast(this.featurePanel.panel.findViewById(R.id.featurepanel_wb), this.featurePanel.wbToast);
            this.featurePanel.wbTipShown = true;
        }
    }
}
