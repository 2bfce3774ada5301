package com.galsario.remote.gesture;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Turns the touches a view receives into one-finger gestures: tap (up at once, confirmed once no
 * second tap can follow), long press, drag, double tap and double-tap drag; gestures of two or
 * more fingers are MultiGestureDetector's.
 * Each callback goes to the primary (On*) listener; the secondary (Fallback*) listener gets it when
 * the primary one is absent, switched off or returns false. A tap made with a stylus's eraser end
 * or with a stylus or mouse secondary button held is a "secondary gesture".
 * setEnabled says whether onTouch claims the touches it is given (returns true); it does not stop
 * the recognition.
 */
public class GestureDetector extends MultiGestureDetector implements View.OnTouchListener {

    public interface OnTapListener {
        default boolean onTap(MotionEvent e) { return false; }
        default boolean onDown(MotionEvent e) { return false; }
        default boolean onLongPress(MotionEvent e) { return false; }
        default boolean onSingleTap(MotionEvent e) { return false; }
        default boolean onSingleTapUp(MotionEvent e) { return false; }
        default boolean onSingleTapConfirmed(MotionEvent e) { return false; }
        default boolean onDragStart(MotionEvent e) { return false; }
        /** dx, dy: how far the finger moved since the last call. */
        default boolean onDrag(MotionEvent e, int dx, int dy) { return false; }
        default boolean onDragEnd(MotionEvent e) { return false; }
        default boolean onTapStart(MotionEvent e) { return false; }
        default boolean onTapPress(MotionEvent e) { return false; }
        default boolean onTapDrag(MotionEvent e, int dx, int dy) { return false; }
        default boolean onTapRelease(MotionEvent e) { return false; }
    }

    public interface OnDoubleTapListener {
        default boolean onDoubleTap(MotionEvent e) { return false; }
        default boolean onDown(MotionEvent e) { return false; }
        default boolean onDragStart(MotionEvent e) { return false; }
        default boolean onDrag(MotionEvent e, int dx, int dy) { return false; }
        default boolean onDragEnd(MotionEvent e) { return false; }
        default boolean onDoubleTapStart(MotionEvent e) { return false; }
        default boolean onDoubleTapPress(MotionEvent e) { return false; }
        default boolean onDoubleTapDrag(MotionEvent e, int dx, int dy) { return false; }
        default boolean onDoubleTapRelease(MotionEvent e) { return false; }
    }

    public interface OnSecondaryGestureListener {
        boolean onSecondaryGesture(MotionEvent e);
    }

    public static class SimpleOnTapListener implements OnTapListener {
    }

    public static class SimpleOnDoubleTapListener implements OnDoubleTapListener {
    }

    private interface TapCall {
        boolean call(OnTapListener l);
    }

    private interface DoubleTapCall {
        boolean call(OnDoubleTapListener l);
    }

    private final Handler handler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
    private final int doubleTapSlop;
    private boolean enabled = true, primaryEnabled = true, secondaryEnabled = true;
    private boolean longPressEnabled = true, doubleTapEnabled = true;
    private OnTapListener tap, fallbackTap;
    private OnDoubleTapListener doubleTap, fallbackDoubleTap;
    private OnSecondaryGestureListener secondaryGestureListener;

    private MotionEvent down, previousDown, pendingTap;
    private float lastX, lastY;
    private boolean dragging, longPressed, inDoubleTap, secondaryButton;

    private final Runnable longPress = new Runnable() {
        @Override
        public void run() {
            if (down != null && !dragging) {
                longPressed = true;
                final MotionEvent e = down;
                tap(new TapCall() { public boolean call(OnTapListener l) { return l.onLongPress(e); } });
            }
        }
    };

    private final Runnable confirmTap = new Runnable() {
        @Override
        public void run() {
            MotionEvent e = pendingTap;
            pendingTap = null;
            if (e != null) {
                confirm(e);
                e.recycle();
            }
        }
    };

    public GestureDetector(Context context) {
        super(context);
        doubleTapSlop = ViewConfiguration.get(context).getScaledDoubleTapSlop();
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setPrimaryEnabled(boolean enabled) {
        primaryEnabled = enabled;
    }

    public void setSecondaryEnabled(boolean enabled) {
        secondaryEnabled = enabled;
    }

    public void setLongPressEnabled(boolean enabled) {
        longPressEnabled = enabled;
    }

    public void setDoubleTapEnabled(boolean enabled) {
        doubleTapEnabled = enabled;
    }

    public void setOnTapListener(OnTapListener l) {
        tap = l;
    }

    public void setPrimaryTapListener(OnTapListener l) {
        tap = l;
    }

    public void setFallbackOnTapListener(OnTapListener l) {
        fallbackTap = l;
    }

    public void setSecondaryTapListener(OnTapListener l) {
        fallbackTap = l;
    }

    public void setOnDoubleTapListener(OnDoubleTapListener l) {
        doubleTap = l;
    }

    public void setPrimaryDoubleTapListener(OnDoubleTapListener l) {
        doubleTap = l;
    }

    public void setFallbackOnDoubleTapListener(OnDoubleTapListener l) {
        fallbackDoubleTap = l;
    }

    public void setSecondaryDoubleTapListener(OnDoubleTapListener l) {
        fallbackDoubleTap = l;
    }

    public void setOnSecondaryGestureListener(OnSecondaryGestureListener l) {
        secondaryGestureListener = l;
    }

    private boolean tap(TapCall c) {
        boolean done = primaryEnabled && tap != null && c.call(tap);
        if (!done && secondaryEnabled && fallbackTap != null) {
            done = c.call(fallbackTap);
        }
        return done;
    }

    private boolean hasDoubleTap() {
        return doubleTapEnabled && ((primaryEnabled && doubleTap != null) || (secondaryEnabled && fallbackDoubleTap != null));
    }

    private boolean doubleTap(DoubleTapCall c) {
        if (!doubleTapEnabled) {
            return false;
        }
        boolean done = primaryEnabled && doubleTap != null && c.call(doubleTap);
        if (!done && secondaryEnabled && fallbackDoubleTap != null) {
            done = c.call(fallbackDoubleTap);
        }
        return done;
    }

    private void confirm(final MotionEvent e) {
        tap(new TapCall() { public boolean call(OnTapListener l) { return l.onSingleTapConfirmed(e); } });
        tap(new TapCall() { public boolean call(OnTapListener l) { return l.onSingleTap(e); } });
        tap(new TapCall() { public boolean call(OnTapListener l) { return l.onTap(e); } });
    }

    private static boolean isSecondaryButton(MotionEvent e) {
        int buttons = MotionEvent.BUTTON_SECONDARY | MotionEvent.BUTTON_STYLUS_PRIMARY | MotionEvent.BUTTON_STYLUS_SECONDARY;
        return (e.getButtonState() & buttons) != 0 || e.getToolType(0) == MotionEvent.TOOL_TYPE_ERASER;
    }

    private void endDrag(final MotionEvent e) {
        if (inDoubleTap) {
            doubleTap(new DoubleTapCall() { public boolean call(OnDoubleTapListener l) { return l.onDoubleTapRelease(e); } });
            doubleTap(new DoubleTapCall() { public boolean call(OnDoubleTapListener l) { return l.onDragEnd(e); } });
        } else {
            tap(new TapCall() { public boolean call(OnTapListener l) { return l.onTapRelease(e); } });
            tap(new TapCall() { public boolean call(OnTapListener l) { return l.onDragEnd(e); } });
        }
        dragging = false;
    }

    private void clearDown() {
        handler.removeCallbacks(longPress);
        if (down != null) {
            if (previousDown != null) previousDown.recycle();
            previousDown = down;
            down = null;
        }
    }

    @Override
    public boolean onTouch(View v, final MotionEvent e) {
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(e);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                handler.removeCallbacks(longPress);
                if (dragging) endDrag(e);
                clearDown();
                onMultiTouchEvent(e);
                break;
            case MotionEvent.ACTION_MOVE:
                if (isMultiTouch()) {
                    onMultiTouchEvent(e);
                } else if (down != null && !longPressed) {
                    onMove(e);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                onMultiTouchEvent(e);
                break;
            case MotionEvent.ACTION_UP:
                handler.removeCallbacks(longPress);
                if (isMultiTouch()) {
                    onMultiTouchEvent(e);
                } else if (down != null) {
                    onUp(e);
                }
                clearDown();
                break;
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(longPress);
                if (isMultiTouch()) onMultiTouchEvent(e);
                if (dragging) endDrag(e);
                clearDown();
                break;
            default:
                break;
        }
        return enabled;
    }

    private void onDown(final MotionEvent e) {
        boolean secondTap = false;
        if (pendingTap != null) {
            handler.removeCallbacks(confirmTap);
            secondTap = previousDown != null && e.getEventTime() - pendingTap.getEventTime() <= ViewConfiguration.getDoubleTapTimeout()
                    && Math.hypot(e.getX() - previousDown.getX(), e.getY() - previousDown.getY()) < doubleTapSlop;
            if (!secondTap) {
                confirmTap.run();
            } else {
                pendingTap.recycle();
                pendingTap = null;
            }
        }
        down = MotionEvent.obtain(e);
        lastX = e.getX();
        lastY = e.getY();
        dragging = false;
        longPressed = false;
        inDoubleTap = secondTap;
        secondaryButton = isSecondaryButton(e);
        doubleTap(new DoubleTapCall() { public boolean call(OnDoubleTapListener l) { return l.onDown(e); } });
        if (inDoubleTap) {
            doubleTap(new DoubleTapCall() { public boolean call(OnDoubleTapListener l) { return l.onDoubleTapStart(e); } });
        } else {
            tap(new TapCall() { public boolean call(OnTapListener l) { return l.onDown(e); } });
            tap(new TapCall() { public boolean call(OnTapListener l) { return l.onTapStart(e); } });
            if (longPressEnabled) {
                handler.postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
            }
        }
    }

    private void onMove(final MotionEvent e) {
        if (!dragging && Math.hypot(e.getX() - down.getX(), e.getY() - down.getY()) > touchSlop) {
            dragging = true;
            handler.removeCallbacks(longPress);
            if (inDoubleTap) {
                doubleTap(new DoubleTapCall() { public boolean call(OnDoubleTapListener l) { return l.onDoubleTapPress(e); } });
                doubleTap(new DoubleTapCall() { public boolean call(OnDoubleTapListener l) { return l.onDragStart(e); } });
            } else {
                tap(new TapCall() { public boolean call(OnTapListener l) { return l.onTapPress(e); } });
                tap(new TapCall() { public boolean call(OnTapListener l) { return l.onDragStart(e); } });
            }
        }
        if (dragging) {
            final int dx = (int) (e.getX() - lastX), dy = (int) (e.getY() - lastY);
            if (inDoubleTap) {
                doubleTap(new DoubleTapCall() { public boolean call(OnDoubleTapListener l) { return l.onDoubleTapDrag(e, dx, dy); } });
                doubleTap(new DoubleTapCall() { public boolean call(OnDoubleTapListener l) { return l.onDrag(e, dx, dy); } });
            } else {
                tap(new TapCall() { public boolean call(OnTapListener l) { return l.onTapDrag(e, dx, dy); } });
                tap(new TapCall() { public boolean call(OnTapListener l) { return l.onDrag(e, dx, dy); } });
            }
            lastX += dx;
            lastY += dy;
        }
    }

    private void onUp(final MotionEvent e) {
        if (dragging) {
            endDrag(e);
        } else if (longPressed) {
            return;
        } else if (inDoubleTap) {
            doubleTap(new DoubleTapCall() { public boolean call(OnDoubleTapListener l) { return l.onDoubleTap(e); } });
        } else if (secondaryButton && secondaryGestureListener != null && secondaryGestureListener.onSecondaryGesture(e)) {
            return;
        } else {
            tap(new TapCall() { public boolean call(OnTapListener l) { return l.onSingleTapUp(e); } });
            if (hasDoubleTap()) {
                pendingTap = MotionEvent.obtain(e);
                handler.postDelayed(confirmTap, ViewConfiguration.getDoubleTapTimeout());
            } else {
                confirm(e);
            }
        }
    }
}
