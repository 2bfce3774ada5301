/*
 * Wraps one gamepad widget in a frame for the layout editor, so the widget can be moved but not
 * operated. createView builds the frame: a TouchBlockLayout that takes every child touch, carries
 * a border drawable and holds the real widget made by BitmapSaver.createWidget. Touches fed to
 * onTouch go through a GestureDetector. A press records where inside the frame the finger landed,
 * a scroll starts a system drag with this editor as local state, and a long press is reported to
 * the Editor. moveAndShow later places the frame at a drop point, shifted by that offset, kept
 * inside the parent and snapped to the editor's grid.
 */
package com.galsario.remote.xpad.editor;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.galsario.enterprise.CACHATTO.R;
import com.galsario.remote.xpad.AbstractViewActor;
import com.galsario.remote.xpad.BitmapSaver;
import com.galsario.remote.xpad.IGamepadContext;
import com.galsario.remote.xpad.profile.dao.WidgetInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WidgetEditor extends AbstractViewActor {
    private static final Logger logger = LoggerFactory.getLogger("ST-XPad");

    private final Editor editor;

    /**
     * Real widget shown inside the frame; set by createWidgetLayout and used by applyLayoutParams,
     * so applyLayoutParams needs createView to have run first.
     */
    private AbstractViewActor<?, ?> widget;
    /**
     * Touch point relative to the frame's top-left at the last press; null until the first onDown,
     * in which case moveTo uses the raw coordinates.
     */
    private PointF dragOffset;

    /**
     * Assigned only in createWidgetLayout, so onTouch also needs createView to have run first.
     */
    private GestureDetector gestureDetector;

    private final FrameLayout.LayoutParams matchParams =
            new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams
                            .MATCH_PARENT);

    private final GestureDetector.OnGestureListener gestureListener = new GestureHandler();

    public WidgetEditor(Editor editor, RelativeLayout container) {
        this.editor = editor;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return this.gestureDetector.onTouchEvent(event);
    }

    @Override
    protected View createView(WidgetInfo widget_info) {
        FrameLayout layout = createWidgetLayout(widget_info);

        return layout;
    }

    protected FrameLayout createWidgetLayout(WidgetInfo widget_info) {
        final IGamepadContext context = getGamepadContext();
        this.gestureDetector = new GestureDetector(context.getContext(), this.gestureListener);

        this.widget = (AbstractViewActor<?, ?>) BitmapSaver.createWidget(context, widget_info);

        final FrameLayout layout = new TouchBlockLayout(context.getContext());
        layout.setForeground(context.getContext().getResources().getDrawable(R.drawable.gamepad_editor_widget_border));
        layout.addView(this.widget.getView(), this.matchParams);


        return layout;
    }

    @Override
    public void applyLayoutParams(RelativeLayout.LayoutParams lp) {
        this.widget.applyLayoutParams(lp);
    }

    public void refreshLayoutParams() {
        FrameLayout frame = (FrameLayout) getView();
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) frame.getLayoutParams();
        updateLayoutParams(lp);
    }

    /**
     * Checks min first, then max; e.g. clamp(120, 0, 100) is 100 and clamp(-8, 0, 100) is 0.
     */
    static int clamp(int value, int min, int max) {
        if (value < min) return min;
        else if (value > max) return max;
        else return value;
    }

    /**
     * Limits the margins to parent size minus frame size, so the whole frame stays inside; with a
     * 1000 px wide parent and a 200 px frame, leftMargin stays in 0..800. Assumes lp.width and
     * lp.height hold pixel sizes.
     */
    public void clampToParent(RelativeLayout.LayoutParams lp, View parent_view) {
        lp.leftMargin = clamp(lp.leftMargin, 0, parent_view.getWidth() - lp.width);
        lp.topMargin = clamp(lp.topMargin, 0, parent_view.getHeight() - lp.height);
    }

    private void moveTo(float screen_x, float screen_y) {
        FrameLayout layout = (FrameLayout) getView();
        View parent = (View) layout.getParent();
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) layout.getLayoutParams();

        // Subtracting the press offset puts the frame under the finger at the spot where it was
        // grabbed, instead of putting its corner at the touch.
        if (this.dragOffset != null) {
            screen_x -= this.dragOffset.x;
            screen_y -= this.dragOffset.y;
        }

        lp.leftMargin = (int) screen_x;
        lp.topMargin = (int) screen_y;

        // Clamping comes before snapping, and snapping only rounds down, so the snapped frame
        // stays inside the parent.
        clampToParent(lp, parent);

        // implement snap-to grid
        int grid_size = this.editor.getGridSize();
        if (grid_size != 0) {
            // Integer division rounds the non-negative margin down to a grid multiple; with grid
            // 16, a margin of 37 becomes 32. The zero check above avoids dividing by zero and
            // turns snapping off.
            lp.leftMargin = (lp.leftMargin / grid_size) * grid_size;
            lp.topMargin = (lp.topMargin / grid_size) * grid_size;
        }

        layout.setLayoutParams(lp);
        updateLayoutParams(lp);
    }

    public void hide() {
        FrameLayout  layout = (FrameLayout) getView();
        layout.setVisibility(View.GONE);
    }

    /**
     * Moves before making the frame visible, so it first appears at the new spot.
     */
    public void moveAndShow(float screen_x, float screen_y) {
        moveTo(screen_x, screen_y);
        ((FrameLayout) getView()).setVisibility(View.VISIBLE);
    }

    @Override
    protected void onRelease() {}


    @Override
    protected void onReset() {}


    @Override
    protected void onPrepare() {}


    public void setBorderVisible(boolean border_visible) {
        Resources res = getGamepadContext().getContext().getResources();
        // A null foreground removes the border; true restores the drawable that createWidgetLayout
        // sets.
        Drawable border = border_visible ? res.getDrawable(R.drawable.gamepad_editor_widget_border) : null;
        final FrameLayout layout = (FrameLayout) getView();
        layout.setForeground(border);
    }

    // intercept and discard all touch/motion events sent to the children. That
    // way, the layout
    // is read-only
    private static final class TouchBlockLayout extends FrameLayout {

        public TouchBlockLayout(Context context) {
            super(context);
        }

        /**
         * Returning true keeps every event from the child widget and hands it to this frame's own
         * touch handling.
         */
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            return true;
        }
    }

    private class WidgetDragShadow extends View.DragShadowBuilder {

        public WidgetDragShadow(View v) {
            super(v);
        }

        /**
         * The base class sizes the shadow to the view and centres the touch point; moving the
         * touch point to dragOffset keeps the shadow under the finger where the frame was grabbed.
         */
        public void onProvideShadowMetrics(Point outShadowSize, Point outShadowTouchPoint) {
            super.onProvideShadowMetrics(outShadowSize, outShadowTouchPoint);

            if (dragOffset != null) {
                outShadowTouchPoint.set((int) dragOffset.x, (int) dragOffset.y);
            }
        }

    }

    private class GestureHandler implements GestureDetector.OnGestureListener {

        @Override
        public boolean onDown(MotionEvent event) {
            dragOffset = new PointF(event.getX(), event.getY());
            // Returning true claims the gesture, so the detector goes on to receive the following
            // moves and can report a scroll or a long press.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocity_x, float velocity_y) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent event) {
            editor.onWidgetLongPressed(WidgetEditor.this);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distance_x, float distance_y) {
            FrameLayout layout = (FrameLayout) getView();
            // Starts a system drag with no clip data; this editor is the local state, so the drop
            // handler can tell which widget is moving.
            layout.startDrag(null, new WidgetDragShadow(layout),
                    WidgetEditor.this, 0);
            return true;
        }

        @Override
        public void onShowPress(MotionEvent event) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            return false;
        }
    }
}
