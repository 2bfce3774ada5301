/*
 * Lays adapter views side by side in a row, creating only those that fit in the view's width and
 * recycling views that scroll off either edge. Touch input goes through a GestureDetector whose
 * listener moves scrollX or starts a Scroller fling, then requests layout. onLayout clamps scrollX
 * to [minScrollX, maxScrollX], turns the change since lastScrollX into a shift dx, drops offscreen
 * children, fills gaps at both edges from the adapter, and positions the children. leftmostIndex
 * and rightmostIndex are the next positions to attach on each side, so child i shows adapter
 * position leftmostIndex + 1 + i. While a fling runs, layout reposts itself each frame, and a
 * listener hears when more items lie beyond either edge.
 */
package com.galsario.remote.xpad.bar;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.Queue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An adapter view that lays its items out in a row and scrolls them horizontally by
 * single-finger swipe or fling.
 */
public class HorizontalListView extends AdapterView<BaseAdapter> {
    private static final Logger logger = LoggerFactory.getLogger("ST-XPad");

    /**
     * Whether scrolling can go more left.
     */
    public static final int FLAG_HAS_LEFT = 0x0001;

    /**
     * Whether scrolling can go more right.
     */
    public static final int FLAG_HAS_RIGHT = 0x0002;

    /**
     * Drives flings and programmatic scrolls; onLayout reads its current X on each pass while it
     * runs.
     */
    private final Scroller scroller = new Scroller(getContext());
    private final GestureDetector gestureDetector;
    private BaseAdapter adapter;
    /**
     * Views removed at either edge are queued here and handed back to getView as the convertView;
     * poll yields null when the queue is empty.
     */
    private Queue<View> recycler = new LinkedList<View>();
    /**
     * Requested scroll position in pixels, growing as content moves left; lastScrollX is the
     * position applied by the previous layout, and their difference is the shift for the next one.
     */
    private int scrollX;
    private int lastScrollX;
    /**
     * Stays unbounded until the last adapter item has been attached, because only then is the
     * right end of the content known.
     */
    private int maxScrollX = Integer.MAX_VALUE;
    private int minScrollX = 0;
    /**
     * Next position to attach on the left; -1 means position 0 is already attached. rightmostIndex
     * is likewise the next position to attach on the right.
     */
    private int leftmostIndex = -1;
    private int rightmostIndex = -1;

    private int selectedPosition = -1;
    /**
     * X of the first attached child's left edge relative to this view; it is negative while that
     * child is partly scrolled off the left.
     */
    private int viewOffsetX = 0;

    private OnAuxiliaryStateChangeListener auxListener;
    /**
     * Last flags sent to auxListener, so the listener is only called when they change.
     */
    private int lastAuxState;

    /**
     * Set by the data observer and consumed by the next onLayout, which rebuilds all children.
     */
    private boolean dataChanged = false;
    /**
     * Stays true until scrollToSelection finds a measured child from which to compute a target.
     */
    private boolean selectionPending = false;

    private final GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        // Velocity is negated because a rightward fling (positive velocity) must lower scrollX;
        // the bounds stop the fling at the current scroll range.
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            scroller.fling(scrollX, 0, (int) -velocityX, 0, minScrollX, maxScrollX, 0, 0);
            requestLayout();
            return true;
        }

        // distanceX is positive when the finger moves left, so scrollX grows and onLayout's dx
        // becomes negative. For example, a 30 px leftward drag gives dx = -30 and shifts every
        // child 30 px left.
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            scrollX += (int) distanceX;
            requestLayout();
            return true;
        }

        // Touching down stops a running fling so the content holds still under the finger.
        @Override
        public boolean onDown(MotionEvent e) {
            if (!scroller.isFinished()) {
                scroller.forceFinished(true);
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent ev) {
            int childCount = getChildCount();
            for (int i = 0; i < childCount; ++i) {
                View child = getChildAt(i);
                if (isInsideView(ev, child)) {
                    OnItemLongClickListener listener = getOnItemLongClickListener();
                    if (listener != null) {
                        // Child i maps back to adapter position leftmostIndex + 1 + i; with
                        // leftmostIndex 4, the third child (i = 2) is position 7.
                        int index = leftmostIndex + 1 + i;
                        listener.onItemLongClick(HorizontalListView.this, child,
                                index, adapter.getItemId(index));
                    }
                    // Stops at the first child hit, whether or not a listener is set.
                    return;
                }
            }
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent ev) {
            int childCount = getChildCount();
            for (int i = 0; i < childCount; ++i) {
                View child = getChildAt(i);
                if (isInsideView(ev, child)) {
                    int index = leftmostIndex + 1 + i;
                    performItemClick(child, index, adapter.getItemId(index));
                    return true;
                }
            }
            // The tap is reported as consumed even when it landed on no child.
            return true;
        }

        // Raw event coordinates are screen-based, so the child's bounds are converted to screen
        // coordinates before the test.
        private boolean isInsideView(MotionEvent ev, View view) {
            Rect rect = new Rect();
            int[] locations = new int[2];
            view.getLocationOnScreen(locations);
            rect.set(locations[0], locations[1], locations[0] + view.getWidth(),
                    locations[1] + view.getHeight());
            return rect.contains((int) ev.getRawX(), (int) ev.getRawY());
        }
    };

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataChanged = true;
            // When nothing is attached yet, position 0 is attached and measured at once; the next
            // layout still discards every child because dataChanged is now set.
            if (getChildCount() == 0 && adapter.getCount() > 0) {
                View child = adapter.getView(0, recycler.poll(), HorizontalListView.this);
                attachView(child, 0);
            }
            invalidate();
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            // Unlike onChanged, this drops the scroll offset as well as the children.
            reset();
            invalidate();
            requestLayout();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        gestureDetector = new GestureDetector(context, gestureListener);
        resetState();
    }

    /**
     * rightmostIndex starts at 0 so the first fill attaches position 0 first; maxScrollX goes back
     * to unbounded until the last item is seen again.
     */
    private void resetState() {
        lastScrollX = 0;
        scrollX = 0;
        maxScrollX = Integer.MAX_VALUE;
        minScrollX = 0;
        leftmostIndex = -1;
        rightmostIndex = 0;
        viewOffsetX = 0;
        lastAuxState = 0;
    }

    private void reset() {
        resetState();
        removeAllViewsInLayout();
        requestLayout();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The non-short-circuit | makes both the gesture detector and the superclass see every
        // event.
        return gestureDetector.onTouchEvent(ev) | super.onTouchEvent(ev);
    }

    /**
     * Height is the tallest visible child, and width is left to the superclass. With an EXACTLY
     * spec, the given size wins; otherwise resolveSizeAndState caps it. For example, children 40
     * and 60 px tall under AT_MOST 50 give 50. The result is always passed on as EXACTLY.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxHeight = 0;
        int childCount = getChildCount();
        for (int index = 0; index < childCount; ++index) {
            View child = getChildAt(index);
            if (child.getVisibility() != View.GONE) {
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
                int measuredHeight = child.getMeasuredHeight();
                if (measuredHeight > maxHeight) {
                    maxHeight = measuredHeight;
                }
            }
        }
        setMinimumHeight(maxHeight);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // The mask strips the measured-state bits and leaves only the pixel size.
        int heightSize = resolveSizeAndState(maxHeight, heightMeasureSpec, 0)
                & MEASURED_SIZE_MASK;
        switch (heightMode) {
            case MeasureSpec.EXACTLY:
                heightSize = MeasureSpec.getSize(heightMeasureSpec);
                break;
        }
        int sizeAndState = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, sizeAndState);
    }

    @Override
    public BaseAdapter getAdapter() {
        return adapter;
    }

    /**
     * The old adapter's observer is removed so it no longer triggers relayouts. Adapters without
     * stable ids throw IllegalArgumentException, because click callbacks report getItemId. A null
     * adapter is accepted, and onLayout then does nothing.
     */
    @Override
    public void setAdapter(BaseAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataObserver);
        }
        recycler.clear();
        this.adapter = adapter;
        if (this.adapter != null) {
            if (!this.adapter.hasStableIds()) {
                throw new IllegalArgumentException("requires stable list item id");
            }
            this.adapter.registerDataSetObserver(dataObserver);
        }
        reset();
    }

    /**
     * Fills rightward from the last child's right edge and leftward from the first child's left
     * edge; with no children, both edges are 0.
     */
    private void fillBothEdges(int dx) {
        View child = getChildAt(getChildCount() - 1);
        int leftEdge = child != null ? child.getRight() : 0;
        fillRight(leftEdge, dx);
        child = getChildAt(0);
        int rightEdge = child != null ? child.getLeft() : 0;
        fillLeft(rightEdge, dx);
    }

    /**
     * Appends views while the next slot, after the pending shift dx, still starts inside the
     * width. When the last item is attached, maxScrollX becomes the scroll that puts its right
     * edge on the view's right edge. For example, lastScrollX 0, five 100 px items and width 300
     * give 500 - 300 = 200.
     */
    private void fillRight(int leftEdge, int dx) {
        // fill from left to right cannot change viewOffsetX
        while (leftEdge + dx < getWidth()) {
            if (rightmostIndex >= adapter.getCount()) {
                return;
            }
            View child = adapter.getView(rightmostIndex, recycler.poll(), this);
            attachView(child, -1);
            leftEdge += child.getMeasuredWidth();
            if (rightmostIndex == adapter.getCount() - 1) {
                maxScrollX = lastScrollX + leftEdge - getWidth();
            }
            // Content narrower than the view cannot scroll, so the bound floors at 0.
            if (maxScrollX < 0) {
                maxScrollX = 0;
            }
            ++rightmostIndex;
        }
    }

    /**
     * Prepends views downward from leftmostIndex while their right edge plus dx is still on
     * screen. Each width is subtracted from viewOffsetX so the children already attached keep
     * their places.
     */
    private void fillLeft(int rightEdge, int dx) {
        while (rightEdge + dx > 0) {
            if (leftmostIndex >= 0) {
                View child = adapter.getView(leftmostIndex, recycler.poll(), this);
                attachView(child, 0);
                rightEdge -= child.getMeasuredWidth();
                --leftmostIndex;
                viewOffsetX -= child.getMeasuredWidth();
            } else {
                return;
            }
        }
    }

    /**
     * Removes leading children whose right edge after the shift is at or before 0, advancing
     * viewOffsetX by each width so the next child starts where it was. It then removes trailing
     * children whose left edge lands at or past the width. Removed views go to the recycler.
     */
    private void removeOffscreen(int dx) {
        View child = getChildAt(0);
        while (child != null && child.getRight() + dx <= 0) {
            viewOffsetX += child.getMeasuredWidth();
            recycler.offer(child);
            removeViewInLayout(child);
            ++leftmostIndex;
            child = getChildAt(0);
        }
        child = getChildAt(getChildCount() - 1);
        while (child != null && child.getLeft() + dx >= getWidth()) {
            recycler.offer(child);
            removeViewInLayout(child);
            --rightmostIndex;
            child = getChildAt(getChildCount() - 1);
        }
    }

    /**
     * Applies dx to viewOffsetX and places the children end to end from there, each advancing by
     * its width plus its right padding, all with top 0.
     */
    private void positionChildren(int dx) {
        if (getChildCount() > 0) {
            viewOffsetX += dx;
            int left = viewOffsetX;
            for (int index = 0; index < getChildCount(); ++index) {
                View child = getChildAt(index);
                int childWidth = child.getMeasuredWidth();
                child.layout(left, 0, left + childWidth, child.getMeasuredHeight());
                left += childWidth + child.getPaddingRight();
            }
        }
    }

    /**
     * Index -1 appends and 0 prepends. Each view is measured at once, at most the view's size, so
     * the fill loops can advance by its width in the same pass.
     */
    private void attachView(View child, int index) {
        addViewInLayout(child, index, child.getLayoutParams() != null ? child.getLayoutParams()
                : generateDefaultLayoutParams(), true);
        child.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
    }

    /**
     * The order is fixed: offscreen removal tests old positions shifted by dx, filling starts from
     * the old edges, and positionChildren applies dx to everything.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (adapter == null) {
            return;
        }
        if (dataChanged) {
            // With lastScrollX reset to 0, the whole old offset becomes dx, so children refill
            // from position 0 and are shifted left by it, keeping the same scroll.
            int scrollX = lastScrollX;
            dataChanged = false;
            resetState();
            removeAllViewsInLayout();
            this.scrollX = scrollX;
        }
        // Advances a fling or started scroll and reports true while it is still running.
        if (scroller.computeScrollOffset()) {
            scrollX = scroller.getCurrX();
        }
        // Clamps to either bound and stops the scroller there, so a fling cannot overshoot.
        if (scrollX <= minScrollX) {
            scrollX = minScrollX;
            scroller.forceFinished(true);
        }
        if (scrollX >= maxScrollX) {
            scrollX = maxScrollX;
            scroller.forceFinished(true);
        }

        int dx = lastScrollX - scrollX;
        removeOffscreen(dx);
        fillBothEdges(dx);
        positionChildren(dx);
        notifyAuxState();
        // Saved after positioning so the next pass's dx is relative to what is now on screen.
        lastScrollX = scrollX;

        // While the scroller runs, a layout is reposted for the next frame; a pending selection
        // waits until no scroll is running.
        if (!scroller.isFinished()) {
            post(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            });
        } else if (selectionPending) {
            scrollToSelection();
        }
    }

    /**
     * Converts the adapter position to a child index; getChildAt gives null when that item is not
     * attached. With no selection, the first child is returned.
     */
    @Override
    public View getSelectedView() {
        return selectedPosition >= 0 ? getChildAt(selectedPosition - leftmostIndex - 1)
                : (getChildCount() > 0 ? getChildAt(0) : null);
    }

    @Override
    public void setSelection(int position) {
        selectedPosition = position;
        selectionPending = true;
        scrollToSelection();
    }

    /**
     * Assumes every item is as wide as the first attached child and targets one item before the
     * selection. For example, width 80 and position 5 give 80 * 4 = 320. Without a child of
     * nonzero width, selectionPending stays set and onLayout retries later.
     */
    public void scrollToSelection() {
        View child = getChildAt(0);
        if (child != null) {
            int childW = child.getMeasuredWidth();
            if (childW != 0) {
                int toScrollX = childW * (selectedPosition - 1);
                scroller.forceFinished(true);
                scroller.startScroll(scrollX, 0, toScrollX - lastScrollX, 0);
                selectionPending = false;
                post(new Runnable() {
                    @Override
                    public void run() {
                        requestLayout();
                    }
                });
            }
        }
    }

    /**
     * FLAG_HAS_LEFT is set while an earlier position is unattached (leftmostIndex >= 0), and
     * FLAG_HAS_RIGHT while rightmostIndex is below the count.
     */
    private void notifyAuxState() {
        if (auxListener != null) {
            int newState = 0;
            if (leftmostIndex >= 0) {
                newState |= FLAG_HAS_LEFT;
            }
            if (rightmostIndex < adapter.getCount()) {
                newState |= FLAG_HAS_RIGHT;
            }
            if (lastAuxState != newState) {
                lastAuxState = newState;
                auxListener.onAuxiliaryStateChanged(newState);
            }
        }
    }

    /**
     * Reports the current state at once, but since lastAuxState starts at 0, a new listener hears
     * nothing when neither flag is set.
     */
    public void setOnAuxiliaryStateChangeListener(OnAuxiliaryStateChangeListener listener) {
        auxListener = listener;
        notifyAuxState();
    }

    public interface OnAuxiliaryStateChangeListener {
        void onAuxiliaryStateChanged(int auxState);
    }
}
