/*
 * Keeps a small draggable control panel pinned near the bottom-right of a display layout and turns
 * taps on its buttons into messages for a main-thread handler. A long press starts a platform
 * drag. A full-size transparent DragTargetView placed over the layout receives the drag events and
 * snaps the panel's centre into a horizontal band, DragShadowRegion. The band sits just above the
 * combined height of other panels registered through putSize. Each snapped centre goes to
 * positionListener, which clamps it and rewrites the panel's margins. When the drag ends, the
 * horizontal and vertical position is saved as a ratio in app preferences, and later layout
 * updates restore the horizontal part.
 */
package com.galsario.remote.session;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.RegionIterator;
import android.os.Handler;
import android.util.SparseIntArray;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.galsario.enterprise.CACHATTO.R;
import com.galsario.remote.utils.Common;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ControlPanelIcon {
    private static final Logger LOG = LoggerFactory.getLogger("ST-View");
    private final Context context;
    private SizeObserverableLinearLayout panelLayout;
    private View trackpadSettingsButton;
    private View mobileButton;
    private View controlButton;
    private View keyboardButton;

    /**
     * Height of each other panel, keyed by the layout id passed to putSize; totalSize is their sum
     * and lifts the drag band above them.
     */
    private final SparseIntArray sizeByKey = new SparseIntArray();
    private int totalSize;

    private DragTargetView dragTarget;
    private Handler handler;


    /**
     * The panel is added to the layout before dragTarget, so the full-size target is drawn above
     * it; show() brings the panel back to the front.
     */
    public ControlPanelIcon(Context context, RelativeLayout displayLayout, Handler mainHandler) {
        this.context = context;
        this.handler = mainHandler;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        panelLayout = (SizeObserverableLinearLayout) inflater.inflate(R.layout.session_controlpanel_icon, null);
        // The panel's measured size becomes the drag shadow size. Size callbacks arrive during
        // layout, after dragTarget has been assigned below.
        panelLayout.setOnSizeChangeListener(new SizeObserverableLinearLayout.OnSizeChangeListener() {
            @Override
            public void onSizeChanged2(int w, int h, int oldw, int oldh) {
                dragTarget.setSize(w, h);
            }
        });

        // The panel starts aligned to the parent's bottom-right; positionListener later replaces
        // these rules with plain margins.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        displayLayout.addView(panelLayout, lp);

        // The target fills the whole layout so that it receives drag locations anywhere on screen.
        dragTarget = new DragTargetView(context);
        dragTarget.setPositionListener(positionListener);
        displayLayout.addView(dragTarget, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        // Initialize buttons
        trackpadSettingsButton = panelLayout.findViewById(R.id.controlicon_trackpad_settings);
        mobileButton = panelLayout.findViewById(R.id.controlicon_mobile);
        controlButton = panelLayout.findViewById(R.id.controlicon_control);
        keyboardButton = panelLayout.findViewById(R.id.controlicon_keyboard);

        View[] buttons = {trackpadSettingsButton, mobileButton, controlButton, keyboardButton};
        for (int i = 0; i < buttons.length; i++) {
            buttons[i].setOnClickListener(clickListener);
            buttons[i].setOnLongClickListener(longClickListener);
        }

        // The trackpad settings button stays hidden until switchToTrackpad asks for it.
        setTrackpadSettingsVisible(false);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.controlicon_trackpad_settings:
                    // The tapped view travels with the message as its object, unlike the other
                    // buttons, which send empty messages.
                    handler.obtainMessage(113, v).sendToTarget();
                    break;

                case R.id.controlicon_mobile:
                    // The mobile button toggles collapse. It expands when the panel is pushed past
                    // the flush-right position, and collapses only when the panel sits within 10
                    // px of the right edge.
                    if (isPanelHidden()) {
                        setCollapsed(false);
                    } else {
                        if (isNearRightEdge()) {
                            setCollapsed(true);
                        }
                    }
                    break;

                case R.id.controlicon_control:
                    handler.sendEmptyMessage(108);
                    break;

                case R.id.controlicon_keyboard:
                    handler.sendEmptyMessage(102);
                    break;

                default:
                    break;
            }
        }
    };

    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            startDragging();
            return true;
        }
    };

    /**
     * Passing this as the local state lets DragTargetView accept only drags started here.
     */
    public void startDragging() {
        panelLayout.startDrag(null, new View.DragShadowBuilder(panelLayout), this, 0);
    }

    private boolean isPanelHidden() {
        // Return true if the panel is trying to hide itself.
        int insetPixel = dragTarget.getWidth() - panelLayout.getWidth();
        return (panelLayout.getLeft() > insetPixel);
    }

    /**
     * Returns true if the panel is near to the right edge.
     */
    private boolean isNearRightEdge() {
        // Example: target width 1080, panel width 400, left 676 gives padding 4, so the panel
        // counts as near the edge; left 700 gives -20 and does not.
        int padding = dragTarget.getWidth() - panelLayout.getWidth() - panelLayout.getLeft();
        return (padding >= 0 && padding <= 10);
    }


    /**
     * set trackpad settings icon to hidden or show.
     */
    private void setTrackpadSettingsVisible(boolean visible) {
        panelLayout.findViewById(R.id.controlicon_trackpad_settings).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Turns a requested centre point into top-left margins, keeping the panel inside the target's
     * bounds.
     */
    private OnPositionUpdateListener positionListener = new OnPositionUpdateListener() {
        @Override
        public void onPositionUpdate(final int x, final int y) {
            final int panelWidth = panelLayout.getWidth();
            final int panelHeight = panelLayout.getHeight();
            final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            // Keep the panel visible.
            int inSetLeft = 0, inSetTop = 0;
            // A (-1, -1) request centres the panel on the bottom-right corner, so the clamps below
            // then push it flush right and bottom.
            int leftPixel = x == -1 && y == -1 ? dragTarget.getWidth() - panelWidth / 2 : x - panelWidth / 2;
            int topPixel = x == -1 && y == -1 ? dragTarget.getHeight() - panelHeight / 2 : y - panelHeight / 2;

            int insetRightPixel = dragTarget.getWidth() - panelWidth;
            int insetBottomPixel = dragTarget.getHeight() - panelHeight;
            // The collapsed left margin is the flush-right margin plus the widths of the visible
            // control and keyboard buttons, so those buttons slide past the right edge.
            int insetLeftPixel = dragTarget.getWidth() - panelWidth
                    + (controlButton.getVisibility() == View.VISIBLE ? controlButton.getWidth() : 0)
                    + (keyboardButton.getVisibility() == View.VISIBLE ? keyboardButton.getWidth() : 0);

            if (leftPixel < inSetLeft) {
                leftPixel = inSetLeft;
            } else if (leftPixel >= insetRightPixel) {
                leftPixel = insetLeftPixel;
            }

            if (topPixel < inSetTop) {
                topPixel = inSetTop;
            } else if (topPixel > insetBottomPixel) {
                topPixel = insetBottomPixel;
            }

            // Set transparency when touch the boundary.
            if (leftPixel == insetLeftPixel) {
                mobileButton.getBackground().setAlpha(0);
            } else {
                mobileButton.getBackground().setAlpha(204);
            }

            // Negative right and bottom margins stop the parent from shrinking the panel when its
            // margin pushes it against or past an edge.
            lp.setMargins(leftPixel, topPixel, -panelWidth, -panelHeight);
            panelLayout.setLayoutParams(lp);
        }


    };


    /**
     * Invisible overlay that accepts this panel's drags, snaps the dragged shadow into dragRegion
     * and paints that region while a drag is in progress.
     */
    class DragTargetView extends View {

        private int shadowWidth, shadowHeight;
        private int offsetX, offsetY;
        private OnPositionUpdateListener positionUpdateListener;

        private boolean dragging = false;
        /**
         * -1 means no location has been recorded, so DRAG_ENDED saves nothing.
         */
        private float dragX = -1, dragY = -1;

        private Paint paint = new Paint();
        private DragShadowRegion dragRegion = new DragShadowRegion();


        public DragTargetView(Context context) {
            super(context);
            int color = 0x88FF6C00;
            paint.setColor(color);

        }

        /**
         * Create drag shadow boundary Rect by given coordinate.
         */
        private Rect rectAt(int x, int y) {
            int w2 = shadowWidth / 2;
            int h2 = shadowHeight / 2;
            return new Rect(x - w2, y - h2, x + w2, y + h2);
        }

        /**
         *  Schedule update after other operations are done.
         */
        public void scheduleUpdate() {
            // Posting defers the update until the current layout pass is done, so getWidth,
            // getHeight and the panel's size are current when it runs.
            post(updateRunnable);
        }

        /**
         * Called through the panel's size listener, so the shadow always matches the panel's
         * current size.
         */
        public void setSize(int width, int height) {
            shadowWidth = width;
            shadowHeight = height;
            offsetX = shadowWidth - width / 2;
            offsetY = shadowHeight - height / 2;

            scheduleUpdate();
        }

        public void setPositionListener(OnPositionUpdateListener listener) {
            positionUpdateListener = listener;
        }


        private Rect tempRect = new Rect();
        /**
         * Rebuilds the allowed band and re-places the panel from the saved horizontal ratio.
         */
        private Runnable updateRunnable = new Runnable() {
            @Override
            public void run() {
                dragRegion.setEmpty();
                // The band spans the full width and is one panel high, with its bottom totalSize
                // pixels above this view's bottom. Example: height 1000, shadow height 100 and
                // totalSize 300 give a band from 600 to 700.
                dragRegion.set(new Rect(
                        0,
                        getHeight() - shadowHeight - totalSize,
                        getWidth(),
                        getHeight() - totalSize
                ));
                if (positionUpdateListener != null) {
                    SharedPreferences appPrefs = Common.getAppPreferences(getContext());

                    float prevX = appPrefs.getFloat("CONTROL_PANEL_ICON_POSITION_HORIZONTAL", 1);
                    appPrefs.getFloat("CONTROL_PANEL_ICON_POSITION_VERTICAL", 1);

                    // The saved ratio is mapped back to a centre: 0 is flush left and the default
                    // 1 is flush right. Example: width 1080, shadow 200, ratio 1 gives 1·880 + 100
                    // = 980.
                    int x = (int) (prevX * (getWidth() - shadowWidth) + shadowWidth / 2);
                    // The stored vertical position is not used; the panel starts at the bottom.
                    int y = (int) (1.0F * (getHeight() - shadowHeight) + shadowHeight / 2);
                    Rect rect = rectAt(x, y);
                    // Snapping moves the computed rect into the band, which also applies the
                    // totalSize lift to y.
                    dragRegion.snapToRegion(rect);
                    positionUpdateListener.onPositionUpdate(rect.centerX(), rect.centerY());
                }
            }
        };

        @Override
        public boolean onDragEvent(DragEvent event) {
            switch (event.getAction()) {
                case DragEvent.ACTION_DRAG_STARTED:
                    // Drags whose local state is not this panel are refused and clear the recorded
                    // position; returning false opts this view out of that drag.
                    if (ControlPanelIcon.this.equals(event.getLocalState()) == false) {
                        dragX = dragY = -1;
                        return false;
                    }

                    dragging = true;
                    invalidate();
                    return true;


                case DragEvent.ACTION_DRAG_LOCATION:
                    // dragged by user's finger and with the control panel icon
                    Rect rect = rectAt((int) event.getX(), (int) event.getY());
                    // The finger point is snapped into the band before use, so the panel only
                    // slides horizontally along the strip.
                    dragRegion.snapToRegion(rect);

                    if (positionUpdateListener != null) {
                        positionUpdateListener.onPositionUpdate(rect.centerX(), rect.centerY());
                    }

                    dragX = rect.centerX();
                    dragY = rect.centerY();
                    return true;

                case DragEvent.ACTION_DROP:
                    return true;

                case DragEvent.ACTION_DRAG_ENDED:
                    // Dismiss dragging effect immediately
                    dragging = false;
                    invalidate();

                    // A drag with no recorded location, such as a long press released without
                    // moving, leaves the saved position untouched.
                    if (dragX < 0 && dragY < 0) {
                        return true;
                    }

                    // Calculate the ratio from left, top in pixels
                    float x = (dragX - shadowWidth / 2) / (getWidth() - shadowWidth);
                    float y = (dragY - shadowHeight / 2) / (getHeight() - shadowHeight);

                    // commit writes synchronously on the UI thread before the event returns.
                    Common.getAppPreferences(getContext()).edit()
                            .putFloat("CONTROL_PANEL_ICON_POSITION_HORIZONTAL", x)
                            .putFloat("CONTROL_PANEL_ICON_POSITION_VERTICAL", y)
                            .commit();

                    return true;

                case DragEvent.ACTION_DRAG_ENTERED:
                    return true;

                default:
                    return true;
            }
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            // A resized overlay changes the band and the panel's clamp limits, so both are
            // recomputed.
            scheduleUpdate();
            super.onSizeChanged(w, h, oldw, oldh);
        }


        @Override
        protected void onDraw(Canvas canvas) {
            // The band is painted only during a drag, one rect per region piece, in the paint
            // colour set in the constructor.
            if (dragging) {
                RegionIterator regionIterator = new RegionIterator(dragRegion);
                while (regionIterator.next(tempRect)) {
                    canvas.drawRect(tempRect, paint);
                }
            }
            super.onDraw(canvas);
        }
    }

    /**
     * Visibility changes at once and the enter animation plays over it. bringToFront lifts the
     * panel above the overlay added after it.
     */
    public void show() {
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.push_top_in);
        panelLayout.startAnimation(anim);
        panelLayout.setVisibility(View.VISIBLE);
        panelLayout.bringToFront();
    }

    /**
     * The panel becomes GONE immediately while the exit animation runs on it.
     */
    public void hide() {
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.push_bottom_out);
        panelLayout.startAnimation(anim);
        panelLayout.setVisibility(View.GONE);
    }

    /**
     * Records the trackpad's height under the trackpad layout id, which raises the drag band above
     * it.
     */
    public void switchToTrackpad(boolean showTrackpadSettings, int trackpadSize) {
        setTrackpadSettingsVisible(showTrackpadSettings);
        putSize(R.layout.trackpad, trackpadSize);
    }

    /**
     * Reuses the flush-right and collapsed margins from positionListener and animates the slide.
     * It edits the existing margin params, so the top margin is kept.
     */
    private void setCollapsed(boolean collapsed) {
        int insetRightPixel = dragTarget.getWidth() - panelLayout.getWidth();
        int insetLeftPixel = dragTarget.getWidth() - panelLayout.getWidth()
                + (controlButton.getVisibility() == View.VISIBLE ? controlButton.getWidth() : 0)
                + (keyboardButton.getVisibility() == View.VISIBLE ? keyboardButton.getWidth() : 0);

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) panelLayout.getLayoutParams();

        if (collapsed) {
            lp.leftMargin = insetLeftPixel;
            mobileButton.getBackground().setAlpha(0);

            Animation anim = AnimationUtils.loadAnimation(context, R.anim.push_right_out);
            panelLayout.startAnimation(anim);
        } else {
            lp.leftMargin = insetRightPixel;
            mobileButton.getBackground().setAlpha(204);

            Animation anim = AnimationUtils.loadAnimation(context, R.anim.push_left_in);
            panelLayout.startAnimation(anim);
        }

        panelLayout.setLayoutParams(lp);
    }

    public interface OnPositionUpdateListener {

        /**
         * Called when the position should be updated.
         *
         * @param x center x
         * @param y center y
         */
        void onPositionUpdate(int x, int y);
    }

    /**
     * The allowed area for the drag shadow: a Region whose pieces a rect can be moved into.
     */
    public static class DragShadowRegion extends Region {

        /**
         * 將一個與本 Region 有交集的 Rect 移動到與本 Region 相交最佳的位置
         *
         * @param rect 一個與本 Region 有交集的 Rectangle
         * @return 是否有作位移
         */
        public boolean snapToRegion(Rect rect) {
            int dx = 0, dy = 0;
            // test if rect is inside region, if not found the shortest touching distance to the region
            if (!quickContains(rect)) {
                RegionIterator regionIterator = new RegionIterator(this);
                Rect srect = new Rect(); // rect in this region

                int distance = -1;

                // 找到最佳吻合位置
                while (regionIterator.next(srect)) {
                    int tdx = 0; // temporary dx, dy
                    int tdy = 0;

                    // test the boundary of 4 corner, 取最小的位移
                    // test left and right edge
                    if (rect.left < srect.left) {
                        tdx = srect.left - rect.left;
                    }
                    if (rect.right > srect.right) {
                        tdx = srect.right - rect.right;
                    }

                    // test top and bottom edge
                    if (rect.top < srect.top) {
                        tdy = srect.top - rect.top;
                    }
                    if (rect.bottom > srect.bottom) {
                        tdy = srect.bottom - rect.bottom;
                    }

                    // The squared offset length is compared, and -1 marks that no candidate exists
                    // yet. Example: rect 950..1050 × 150..250 against piece 0..1000 × 100..200
                    // gives dx = −50, dy = −50 and distance 5000.
                    if (distance == -1 || (tdx * tdx + tdy * tdy) < distance) {
                        dx = tdx;
                        dy = tdy;
                        distance = tdx * tdx + tdy * tdy;
                    }
                }
            }
            // The rect is moved in place. A rect already inside the region gets a zero offset and
            // the method returns false.
            rect.offset(dx, dy);
            return dx != 0 || dy != 0;
        }
    }

    /**
     * A repeated panel id replaces its earlier size rather than adding to it; the total is summed
     * again over all entries.
     */
    public void putSize(int panelId, int size) {
        sizeByKey.put(panelId, size);

        // Re-calculate the total height of the control panels.
        int total = 0;
        for (int i = 0; i < sizeByKey.size(); i++) {
            int key = sizeByKey.keyAt(i);
            total += sizeByKey.get(key);
        }

        totalSize = total;

        dragTarget.scheduleUpdate();
    }

}
