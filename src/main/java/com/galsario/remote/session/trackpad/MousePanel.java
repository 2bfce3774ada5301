/*
 * Builds the on-screen left and right mouse button panel for the trackpad and turns taps on those
 * buttons into mouse events through InputEventHelper. The constructor wires one gesture detector
 * per button; onTouch highlights the pressed button and forwards every event to that button's
 * detector, whose single tap, long press and double tap callbacks send the events. A long press
 * latches a button down until a later tap, double tap or releaseButtons lets it go. inflatePanel
 * must run before show, hide, onTouch or releaseButtons, since they use the inflated views, and
 * the chosen Layout picks the resource and decides whether the panel occupies the left or right
 * edge.
 */
package com.galsario.remote.session.trackpad;

import android.content.Context;
import android.graphics.Region;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galsario.enterprise.CACHATTO.R;
import com.galsario.remote.gesture.GestureDetector;
import com.galsario.remote.utils.InputEventHelper;
import com.galsario.remote.utils.ViewUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MousePanel implements View
        .OnTouchListener {
    private static final Logger logger = LoggerFactory.getLogger("ST-Trackpad");

    // Layout and its refs
    private RelativeLayout parentLayout;
    /**
     * Inflated root; null before inflatePanel and after removeFromParent, which the visibility,
     * alpha and margin methods check.
     */
    private ViewGroup panelView;
    private ImageView leftButton, rightButton;

    private Context context;

    private float alpha = 1.0f;
    /**
     * Latched state set by a long press; while set, the button stays highlighted after the finger
     * lifts.
     */
    private boolean leftLocked = false;
    private boolean rightLocked = false;

    /**
     * Last margin applied while inflated, kept so setLayout can reapply it to the newly inflated
     * panel.
     */
    private int bottomMargin;

    private Trackpad trackpad;

    public enum Layout {
        LAYOUT1,
        LAYOUT2,
        LAYOUT3,
        LAYOUT4,
        LAYOUT5
    }

    private Layout layout;

    private GestureDetector leftGestureDetector;
    private GestureDetector rightGestureDetector;
    private OnDoubleClickListener doubleClickListener;

    public MousePanel(RelativeLayout parent, Trackpad trackpad, Layout layout) {
        this.context = parent.getContext();
        this.parentLayout = parent;
        this.trackpad = trackpad;
        this.layout = layout;

        leftGestureDetector = new GestureDetector(context);
        leftGestureDetector.setOnTapListener(new GestureDetector.OnTapListener() {
            @Override
            public boolean onLongPress(MotionEvent e) {
                onLeftLongPress();
                return true;
            }

            @Override
            public boolean onSingleTap(MotionEvent e) {
                onLeftClick();
                return true;
            }
        });

        // A left double tap is always forwarded to doubleClickListener, which must be set before
        // the panel receives touches; a latched left button is also released with code 6 and
        // unhighlighted.
        leftGestureDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                doubleClickListener.onDoubleClick(e);
                if (leftLocked) {
                    leftLocked = false;
                    InputEventHelper.sendMouseEvent(6,
                            (int) trackpad.getMouseSensitivity(), (int) trackpad.getMouseAcceleration(), 0);
                    leftButton.setSelected(false);
                }
                return true;
            }
        });

        rightGestureDetector = new GestureDetector(context);
        rightGestureDetector.setOnTapListener(new GestureDetector.OnTapListener() {
            @Override
            public boolean onLongPress(MotionEvent e) {
                onRightLongPress();
                return true;
            }

            @Override
            public boolean onSingleTap(MotionEvent e) {
                onRightClick();
                return true;
            }
        });

        // A right double tap only releases a latched right button with code 9; otherwise it does
        // nothing.
        rightGestureDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (rightLocked) {
                    rightLocked = false;
                    InputEventHelper.sendMouseEvent(9,
                            (int) trackpad.getMouseSensitivity(), (int) trackpad.getMouseAcceleration(), 0);
                    rightButton.setSelected(false);
                }
                return true;
            }
        });
    }

    /**
     * Layout values without their own case fall back to the first resource. The panel is added
     * hidden with the stored alpha, and the buttons take the current latch state so a re-inflation
     * keeps their highlight.
     */
    public void inflatePanel() {
        int resId = R.layout.trackpad_mousepanel_1;
        switch (layout) {
            case LAYOUT1:
            default:
                resId = R.layout.trackpad_mousepanel_1;
                break;
            case LAYOUT2:
                resId = R.layout.trackpad_mousepanel_2;
                break;
            case LAYOUT3:
                resId = R.layout.trackpad_mousepanel_3;
                break;
            case LAYOUT4:
                resId = R.layout.trackpad_mousepanel_4;
                break;
            case LAYOUT5:
                resId = R.layout.trackpad_mousepanel_5;
                break;
        }

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context
                .LAYOUT_INFLATER_SERVICE);
        // Passing the parent with attachToRoot false yields RelativeLayout layout params, which
        // setBottomMargin casts to, while addView below does the attaching.
        panelView = (ViewGroup) inflater.inflate(resId, parentLayout, false);

        leftButton = (ImageView) panelView.findViewById(R.id.imageLButton);
        leftButton.setSelected(leftLocked);
        leftButton.setOnTouchListener(this);
        rightButton = (ImageView) panelView.findViewById(R.id.imageRButton);
        rightButton.setSelected(rightLocked);
        rightButton.setOnTouchListener(this);

        // hide by default
        panelView.setVisibility(View.GONE);
        setAlpha(alpha);

        parentLayout.addView(panelView);
    }

    /**
     * Afterwards isVisible reports false until inflatePanel runs again, while the button fields
     * still point at the removed views.
     */
    public void removeFromParent() {
        parentLayout.removeView(panelView);
        panelView = null;
    }

    public boolean isVisible() {
        // isShown is false if the panel or any ancestor is not visible, so hiding the parent also
        // makes this false.
        return (panelView != null) ? panelView.isShown() : false;
    }

    public boolean isLeftSelected() {
        return leftLocked;
    }

    public boolean isRightSelected() {
        return rightLocked;
    }

    /**
     * transparency of mouse buttons
     *
     * @param alpha 0.1f~1.0;
     */
    public void setAlpha(float alpha) {
        this.alpha = alpha;
        if (panelView != null) {
            panelView.setAlpha(alpha);
        }
    }

    /**
     * Sets the bottom margin of the panel; ignored while the panel is not inflated.
     */
    public void setBottomMargin(int bottomMargin) {
        if (panelView != null) {
            this.bottomMargin = bottomMargin;

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) panelView
                    .getLayoutParams();
            params.bottomMargin = bottomMargin;
            panelView.setLayoutParams(params);
        }
    }

    /**
     * Only LAYOUT1 and LAYOUT2 occupy the left edge, reported as the 50 dp default width; other
     * layouts and a hidden panel give 0.
     */
    public int getLeftPanelWidth() {
        int res = 0;
        if (isVisible()) {
            switch (layout) {
                case LAYOUT1:
                case LAYOUT2:
                    res = getDefaultWidth();
                    break;
                case LAYOUT3:
                case LAYOUT4:
                case LAYOUT5:
                default:
                    break;
            }
        }
        return res;
    }

    /**
     * Only LAYOUT3 and LAYOUT5 occupy the right edge, reported as the measured button width; other
     * layouts and a hidden panel give 0.
     */
    public int getRightPanelWidth() {
        int res = 0;
        if (isVisible()) {
            switch (layout) {
                case LAYOUT1:
                case LAYOUT2:
                case LAYOUT4:
                    break;
                case LAYOUT3:
                case LAYOUT5:
                    res = getButtonWidth();
                    break;
                default:
                    break;
            }
        }
        return res;
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        switch (v.getId()) {
            case R.id.imageLButton:
                // On down the button is highlighted. On up or cancel the highlight is cleared
                // unless the button is latched. The detector still sees every event.
                if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setSelected(true);
                } else if (MotionEvent.ACTION_UP == ev.getAction()
                        || MotionEvent.ACTION_CANCEL == ev.getAction()) {
                    if (!leftLocked) {
                        v.setSelected(false);
                    }
                }
                leftGestureDetector.onTouch(v, ev);
                break;
            case R.id.imageRButton:
                if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setSelected(true);
                } else if (MotionEvent.ACTION_UP == ev.getAction()
                        || MotionEvent.ACTION_CANCEL == ev.getAction()) {
                    if (!rightLocked) {
                        v.setSelected(false);
                    }
                }
                rightGestureDetector.onTouch(v, ev);
                break;
        }
        return true;
    }

    /**
     * A tap on a latched button only releases it with code 6. Otherwise it sends code 5 then code
     * 6 and passes the same two truncated trackpad values to sendKeyCombination, which maps them
     * to content coordinates for HotkeyManager.
     */
    private void onLeftClick() {
        int sensitivity = (int) trackpad.getMouseSensitivity();
        int acceleration = (int) trackpad.getMouseAcceleration();
        if (leftLocked) {
            leftLocked = false;
            leftButton.setSelected(false);
            InputEventHelper.sendMouseEvent(6, sensitivity,
                    acceleration, 0);
        } else {
            InputEventHelper.sendMouseEvent(5, sensitivity,
                    acceleration, 0);
            InputEventHelper.sendMouseEvent(6, sensitivity,
                    acceleration, 0);
            trackpad.sendKeyCombination(sensitivity, acceleration);
        }
    }

    /**
     * Mirrors the left click: a latched button gets only code 9, otherwise code 8 then code 9,
     * with no hotkey lookup.
     */
    private void onRightClick() {
        int sensitivity = (int) trackpad.getMouseSensitivity();
        int acceleration = (int) trackpad.getMouseAcceleration();
        if (rightLocked) {
            rightLocked = false;
            rightButton.setSelected(false);
            InputEventHelper.sendMouseEvent(9, sensitivity,
                    acceleration, 0);
        } else {
            InputEventHelper.sendMouseEvent(8, sensitivity,
                    acceleration, 0);
            InputEventHelper.sendMouseEvent(9, sensitivity,
                    acceleration, 0);
        }
    }

    /**
     * show and hide both release any held button first, so no button stays down across a
     * visibility change.
     */
    public void show() {
        releaseButtons();
        if (panelView != null) {
            panelView.setVisibility(View.VISIBLE);
        }
    }

    public void hide() {
        releaseButtons();
        if (panelView != null) {
            panelView.setVisibility(View.GONE);
        }
    }

    /**
     * Latches the button and sends code 5 alone; the matching code 6 comes from the next left tap,
     * left double tap or releaseButtons.
     */
    private void onLeftLongPress() {
        leftLocked = true;
        int sensitivity = (int) trackpad.getMouseSensitivity();
        int acceleration = (int) trackpad.getMouseAcceleration();
        InputEventHelper.sendMouseEvent(5, sensitivity, acceleration, 0);
    }

    /**
     * Latches the right button with code 8 alone; code 9 follows on the next right tap, right
     * double tap or releaseButtons.
     */
    private void onRightLongPress() {
        rightLocked = true;
        int sensitivity = (int) trackpad.getMouseSensitivity();
        int acceleration = (int) trackpad.getMouseAcceleration();
        InputEventHelper.sendMouseEvent(8, sensitivity, acceleration, 0);
    }

    public int getDefaultWidth() {
        return ViewUtil.dpToPx(context, 50);
    }

    /**
     * Falls back to 50 dp when the view has not been laid out yet and reports width 0.
     */
    public int getButtonWidth() {
        int res = 0;
        res = leftButton.getWidth();
        if (res == 0) {
            res = ViewUtil.dpToPx(context, 50);
            logger.warn("MousePanel::getWidth getWidth from View failed");
        }
        return res;
    }

    public Region getUiRegion() {
        Region region = new Region();

        logger.debug("MousePanel::getUiRegion left:" + leftButton.getLeft() + " top:" +
                leftButton.getTop() + " right:" + leftButton.getRight() + " bottom:"
                + leftButton.getBottom());

        return region;
    }

    public Layout getLayout() {
        return layout;
    }

    /**
     * Rebuilds the panel with the new layout resource, shows it at once whatever its earlier
     * visibility, then reapplies the remembered bottom margin.
     */
    public void setLayout(Layout layout) {
        this.layout = layout;

        removeFromParent();
        inflatePanel();
        panelView.setVisibility(View.VISIBLE);
        setBottomMargin(bottomMargin);
    }

    // releases any button that is still held down
    public void releaseButtons() {
        int sensitivity = (int) trackpad.getMouseSensitivity();
        int acceleration = (int) trackpad.getMouseAcceleration();

        // Keys off the highlight, so a button that is merely pressed and highlighted also gets its
        // release code, not only a latched one.
        if (leftButton.isSelected()) {
            leftLocked = false;
            InputEventHelper.sendMouseEvent(6, sensitivity,
                    acceleration, 0);
            leftButton.setSelected(false);
        }

        if (rightButton.isSelected()) {
            rightLocked = false;
            InputEventHelper.sendMouseEvent(9, sensitivity,
                    acceleration, 0);
            rightButton.setSelected(false);
        }
    }

    /**
     * Lets the owner react to a double tap on the left button.
     */
    public interface OnDoubleClickListener {
        void onDoubleClick(MotionEvent event);
    }

    public void setDoubleClickListener(OnDoubleClickListener listener) {
        doubleClickListener = listener;
    }
}
