/*
 * Horizontally draggable LinearLayout that replaces its children's layout after the normal pass.
 * In average mode it splits the width equally among non-divider children, down to a minimum width,
 * and lays them out again. The content width then gives maxScrollX, and a drag scrolls only when
 * that is positive. A GestureDetector sees every touch first. onScroll moves the scroll offset
 * between 0 and maxScrollX and shows or hides the previous and next indicators and shadows found
 * in the parent view. A finger lift that ends a scroll is turned into a cancel so children do not
 * register a click.
 */
package com.galsario.remote.session;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.galsario.enterprise.CACHATTO.R;
import com.galsario.remote.utils.ViewUtil;

/**
 * Linear layout that can be scrolled horizontally by dragging.
 */
public class ScrollPanel extends LinearLayout {

    private int contentWidth;
    /**
     * Minimum child width in dp for average mode when the AvgWidth attribute is absent.
     */
    private final int defaultAvgWidth = 60;
    private final String avgLayoutAttrName = "AvgLayout";
    private final String avgWidthAttrName = "AvgWidth";
    private final String dividerTag = "divider";

    private boolean averageLayout = false;

    /**
     * Set once a gesture has scrolled, so the matching finger lift is cancelled instead of
     * clicking.
     */
    private boolean scrolled = false;
    private boolean scrollable;
    private boolean forceNoScroll;

    /**
     * the min width of child when layout is average type<br>
     * if avg width < child min width, the panel is scrollable
     */
    private int averageWidthMin = -1;

    private View previousIndicator;
    private View nextIndicator;
    private View previousShadow;
    private View nextShadow;

    private OnScrollListener scrollListener = null;
    private GestureDetector gestureDetector;

    /**
     * Content width minus visible width, recomputed on each layout; -1 after a configuration
     * change until the next layout.
     */
    private int maxScrollX;

    public void setOnScrollListener(OnScrollListener listener) {
        scrollListener = listener;
    }

    public interface OnScrollListener {
        public void onScrollStart();
    }

    /**
     * The indicator ids can be overridden; they are looked up in the parent view, not among this
     * panel's children.
     */
    protected int getPreviousIndicatorId() {
        return R.id.scrollpanel_indicator_previous;
    }

    protected int getPreviousShadowId() {
        return R.id.scrollpanel_previous_shadow;
    }

    protected int getNextIndicatorId() {
        return R.id.scrollpanel_indicator_next;
    }

    protected int getNextShadowId() {
        return R.id.scrollpanel_next_shadow;
    }

    private void findIndicators(ViewGroup view) {
        previousIndicator = view.findViewById(getPreviousIndicatorId());
        nextIndicator = view.findViewById(getNextIndicatorId());
        previousShadow = view.findViewById(getPreviousShadowId());
        nextShadow = view.findViewById(getNextShadowId());
    }

    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        public boolean onScroll(android.view.MotionEvent e1, android.view.MotionEvent e2, float distanceX, float distanceY) {
            if (scrollable && forceNoScroll == false) {
                // GestureDetector gives distanceX as previous minus current x, so moving the
                // finger left increases scrollX and the content follows the finger.
                int xTo = getScrollX() + (int) distanceX;

                if (xTo > maxScrollX) {
                    xTo = maxScrollX;
                } else if (xTo < 0) {
                    xTo = 0;
                }

                if (ScrollPanel.this.scrollListener != null) {
                    ScrollPanel.this.scrollListener.onScrollStart();
                }

                ScrollPanel.this.scrollTo(xTo, 0);
                updateIndicatorVisibility();
                scrolled = true;

            }
            return true;
        }
    };

    public ScrollPanel(Context context) {
        this(context, null);
    }

    public ScrollPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxScrollX = -1;

        // Both attributes are read without a namespace, so they must appear in XML as plain
        // AvgLayout and AvgWidth.
        averageLayout = attrs != null && attrs.getAttributeBooleanValue(null, avgLayoutAttrName, false);

        if (averageLayout == true) {
            int avgWidthFromAtts = attrs.getAttributeIntValue(null, avgWidthAttrName, defaultAvgWidth);
            // Convert to pixels for the current screen density
            averageWidthMin = ViewUtil.dpToPx(getContext(), avgWidthFromAtts);
        }

        gestureDetector = new GestureDetector(context, gestureListener);
    }

    private void updateIndicatorVisibility() {
        // The previous indicator shows whenever the view is scrolled away from the start; the next
        // indicator hides once the end is reached.
        if (getScrollX() > 0) {
            previousIndicator.setVisibility(View.VISIBLE);
            previousShadow.setVisibility(View.VISIBLE);
        } else {
            previousIndicator.setVisibility(View.INVISIBLE);
            previousShadow.setVisibility(View.INVISIBLE);
        }

        if (getScrollX() >= maxScrollX) {
            nextIndicator.setVisibility(View.INVISIBLE);
            nextShadow.setVisibility(View.INVISIBLE);
        } else {
            nextIndicator.setVisibility(View.VISIBLE);
            nextShadow.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Runs after the normal layout so its positions override it, then refreshes the indicators
        // against the new maxScrollX.
        layoutChildren();

        findIndicators((ViewGroup) getParent());
        updateIndicatorVisibility();
    }

    private boolean isDivider(View v) {
        boolean result = false;

        // A tag that is not a String throws ClassCastException, which is caught, so the view
        // counts as a non-divider.
        try {
            if (v != null) {
                String tag = (String) v.getTag();
                if (tag != null && tag.equals(dividerTag)) {
                    result = true;
                }
            }
        } catch (Exception e) {
        }

        return result;
    }

    private void layoutChildren() {
        int count = getChildCount();
        int avgWidth = 0;
        int layoutableChildrenCount = 0;
        int parentWidth = getWidth();

        // the left position of child
        int cl = 0;
        // the top position of child (since divider maybe not fill with panel height)
        int ct = 0;
        // the right position of child
        int cr = 0;

        if (averageLayout == true) {
            // get count of children
            int i;
            // Dividers keep their own width and reduce the width to share; GONE children are
            // skipped entirely.
            for (i = 0; i < count; i++) {
                View child = this.getChildAt(i);

                if (View.GONE != child.getVisibility()) {
                    if (isDivider(child)) {
                        parentWidth -= child.getWidth();
                    } else {
                        layoutableChildrenCount++;
                    }
                }
            }

            if (layoutableChildrenCount != 0) {
                avgWidth = parentWidth / layoutableChildrenCount;
            }

            // Example: width 300, two 2 px dividers and five buttons give (300 − 4) / 5 = 59. If
            // the minimum is 120 px, each button gets 120, so the content is wider than the view.
            if (avgWidth < averageWidthMin) {
                avgWidth = averageWidthMin;
                scrollable = true;
            } else {
                scrollable = false;
            }
        }


        ViewGroup.MarginLayoutParams lp;
        View child;
        for (int i = 0; i < count; ++i) {
            child = this.getChildAt(i);

            if (child.getVisibility() != View.GONE) {
                lp = (ViewGroup.MarginLayoutParams) child.getLayoutParams();

                if (averageLayout == true) {
                    // Average layout method

                    cl += lp.leftMargin;

                    if (isDivider(child)) {
                        ct = 0 + lp.topMargin;
                        cr = cl + child.getWidth();
                        child.layout(cl, ct, cr
                                , ct + child.getHeight()
                        );
                    } else {
                        cr = cl + avgWidth;
                        // Auto-calculate avg-layout button height.
                        child.layout(cl, 0/*Top*/, cr, getHeight());
                    }

                    cl = cr + lp.rightMargin;
                } else {
                    // Linear layout method

                    cl += lp.leftMargin;
                    // In linear mode children keep the positions from LinearLayout; only their
                    // widths and margins are summed into contentWidth.
                    cr = cl + child.getWidth();
                    cl = cr + lp.rightMargin;
                }
            }
        }

        contentWidth = cl;
        // Continuing the example without margins: 5 × 120 + 4 = 604, so maxScrollX is 304.
        maxScrollX = contentWidth - getWidth();
        scrollable = maxScrollX > 0;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // A rotation or other configuration change resets the scroll to the start until the next
        // layout recomputes the bounds.
        scrollTo(0, 0);
        maxScrollX = -1;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector sees every event before the children do, so scrolling works even when a
        // child button is under the finger.
        gestureDetector.onTouchEvent(ev);

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_CANCEL:
                // Reset the scrolled flag so a plain tap is delivered as a click
                scrolled = false;
                break;
            case MotionEvent.ACTION_UP:
                if (scrolled) {
                    // Cancelling the lift after a scroll stops the child under the finger from
                    // firing a click.
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                }
                break;
        }

        super.dispatchTouchEvent(ev);

        // Returning true keeps the whole gesture with this panel whether or not a child handled
        // it.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    public void setForceNoScroll(boolean isForce) {
        forceNoScroll = isForce;
    }
}
