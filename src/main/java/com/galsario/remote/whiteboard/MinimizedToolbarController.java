/*
 * Lets the user drag the minimized whiteboard toolbar sideways and remembers where it was left. A
 * long press on the toolbar or on any of its children starts a platform drag. The drag listener on
 * the host's root view then moves the toolbar's left margin with the pointer and draws a highlight
 * strip while the drag lasts. When the drag ends, the margin is saved in the host's paint-state
 * preferences as a fraction of the free width. applyLeftMargin turns that fraction back into
 * pixels for a given container width, so the position carries over when the width changes.
 */
package com.galsario.remote.whiteboard;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.galsario.enterprise.CACHATTO.R;
import com.galsario.remote.utils.ViewUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MinimizedToolbarController {

    private static final Logger LOG = LoggerFactory.getLogger("ST-WB");

    private WhiteboardController host;

    private ViewGroup minimizedToolbar;

    private ViewGroup container;

    private DropHighlightView highlight;

    private SharedPreferences preferences;

    private Context context;

    private static final String LAST_POSITION_KEY = "last_position";

    /**
     * The same starter is set on each child and on the toolbar itself, so a long press anywhere on
     * the toolbar drags the whole toolbar. The drag listener goes on the host root view, which
     * also receives the highlight overlay.
     */
    public MinimizedToolbarController(WhiteboardController host) {
        super();

        this.host = host;
        this.minimizedToolbar = (ViewGroup)this.host.findChildView(R.id.wb_minimized_toolbar);
        LongClickDragStarter starter = new LongClickDragStarter();
        int childCount = minimizedToolbar.getChildCount();
        for (int i=0; i<childCount; i++) {
            minimizedToolbar.getChildAt(i).setOnLongClickListener(starter);
        }
        minimizedToolbar.setOnLongClickListener(starter);
        container = (ViewGroup)this.host.getRootView();
        container.setOnDragListener(new ToolbarDragListener());

        context = container.getContext();

        highlight = new DropHighlightView(container.getContext().getApplicationContext());
        // The overlay spans the container width. The height it actually paints is set at the start
        // of each drag from the toolbar height, in onDrag.
        container.addView(highlight, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

        this.preferences = this.host.getPaintStatePrefs();
    }

    /**
     * Converts the saved fraction back to pixels. With a 1000 px container, a 200 px toolbar and a
     * stored 0.5, the margin is 0.5 * 800 = 400. A fraction above 1 is capped at 800 so the
     * toolbar stays inside. With nothing saved, the default 0 puts the toolbar at the left edge.
     */
    private int computeStoredLeftMargin(int containerWidth) {

        int leftMargin = (int)(preferences.getFloat(LAST_POSITION_KEY, 0)*(containerWidth-minimizedToolbar.getWidth()));
        int maxLeftMargin = (containerWidth-minimizedToolbar.getWidth());

        return leftMargin > maxLeftMargin ? containerWidth - minimizedToolbar.getWidth() : leftMargin;
    }

    /**
     * Uses the width from the new configuration, converted from dp to px, rather than the
     * container's current measured width.
     */
    public void applyConfiguration(Configuration newConfig) {
        applyLeftMargin(ViewUtil.dpToPx(context, newConfig.screenWidthDp));
    }

    /**
     * Assumes the toolbar's parent is a FrameLayout, since the cast throws otherwise. Setting the
     * params back makes the changed margin trigger a new layout.
     */
    protected void applyLeftMargin(int containerWidth) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) minimizedToolbar
        .getLayoutParams();

        layoutParams.leftMargin = computeStoredLeftMargin(containerWidth);
        minimizedToolbar.setLayoutParams(layoutParams);
    }

    private void setLeftMargin(int leftMargin) {

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)minimizedToolbar.getLayoutParams();
        layoutParams.leftMargin = leftMargin;
        minimizedToolbar.setLayoutParams(layoutParams);
    }

    // Stores the toolbar position as a fraction of the free horizontal space
    private void savePosition() {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)minimizedToolbar.getLayoutParams();
        // For example, a 300 px margin in a 1000 px container with a 200 px toolbar saves 300 /
        // 800 = 0.375. commit writes synchronously before returning.
        float lastPos = ((float)layoutParams.leftMargin) / (container.getWidth()-minimizedToolbar.getWidth());
        preferences.edit().putFloat(LAST_POSITION_KEY, lastPos).commit();
    }

    class ToolbarDragListener implements View.OnDragListener {

        /**
         * Centres the toolbar on the drag x and clamps it into [0, container - toolbar]. With a
         * 200 px toolbar in a 1000 px container, x = 950 gives 850, which is cut to 800. x = 50
         * gives -50, which is raised to 0.
         */
        private int computeDropLeft(DragEvent event) {
            int newLeft = (int)event.getX()-minimizedToolbar.getWidth()/2;
            if (newLeft > container.getWidth()-minimizedToolbar.getWidth()) {
                newLeft = container.getWidth()-minimizedToolbar.getWidth();
            } else if (newLeft < 0) {
                newLeft = 0;
            }
            return newLeft;
        }

        /**
         * Returning true for every action, including ACTION_DRAG_STARTED, keeps this listener
         * receiving the rest of the drag's events. Only the start, location and end actions change
         * anything.
         */
        @Override
        public boolean onDrag(View v, DragEvent event) {
            switch (event.getAction()) {
            // The strip is drawn from the container's top-left corner at the toolbar's height.
            // invalidate is needed so onDraw runs again with the new flag and rect.
            case DragEvent.ACTION_DRAG_STARTED:
                host.isToolActive();
                highlight.setHighlighted(true);
                highlight.setRect(container.getWidth(), minimizedToolbar.getHeight());
                highlight.invalidate();
                setLeftMargin(computeDropLeft(event));
                break;
            // ACTION_DRAG_ENDED reaches every listener that accepted the drag, so the margin set
            // by the last location event is the one stored.
            case DragEvent.ACTION_DRAG_ENDED:
                highlight.setHighlighted(false);
                savePosition();
                highlight.invalidate();
                break;
            case DragEvent.ACTION_DRAG_ENTERED:
                break;
            case DragEvent.ACTION_DRAG_EXITED:
                break;
            case DragEvent.ACTION_DRAG_LOCATION:
                setLeftMargin(computeDropLeft(event));
                break;
            case DragEvent.ACTION_DROP:
                break;
            }
            return true;
        }
        
    }

    class LongClickDragStarter implements View.OnLongClickListener {

        @Override
        public boolean onLongClick(View v) {

            // The drag carries no clip data and no local state; it exists only to produce drag
            // events, with a shadow of the whole toolbar. Returning true consumes the long press.
            minimizedToolbar.startDrag(null, new View.DragShadowBuilder (minimizedToolbar), null, 0);
            return true;
        }
        
    }

    /**
     * Overlay that paints a translucent ARGB rectangle from (0,0) to the size given by setRect,
     * and only while highlighted. Callers must invalidate after changing either value.
     */
    static class DropHighlightView extends View {
        private Paint paint;
        private boolean highlighted;
        private Rect rect;

        public DropHighlightView(Context context) {
            super(context);
            paint = new Paint();
            paint.setColor(0x88FF6C00);
            highlighted = false;
            rect = new Rect();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (highlighted) {
                canvas.drawRect(rect, paint);
            }
        }

        public void setRect(int width, int height) {
            rect.set(0, 0, width, height);
        }

        public void setHighlighted(boolean highlighted) {
             this.highlighted = highlighted;
        }
        
    }

}
