package com.galsario.remote.gesture;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Recognises the gestures made with two or more fingers: a finger tap (the fingers go down and up
 * without moving), a zoom (the distance between the first two fingers changes first; moving the
 * fingers meanwhile pans) and a scroll (the fingers move together first). GestureDetector adds the
 * one-finger gestures.
 */
public class MultiGestureDetector {

    public interface OnFingerTapListener {
        default void onFingerTap(MotionEvent e) {
        }
    }

    /** scale is the distance between the first two fingers divided by that distance at the start. */
    public interface OnFingerZoomListener {
        default void onZoomBegin(MotionEvent e) {
        }

        default void onZooming(MotionEvent e, float scale) {
        }

        default void onZoom(MotionEvent e, float scale) {
        }

        default void onZoomEnd(MotionEvent e) {
        }
    }

    /**
     * onScroll comes once a swipe, when the fingers lift: dx, dy, how far the fingers moved in it;
     * direction, fixed when the scroll starts: DIRECTION_DOWN, _RIGHT, _UP or _LEFT, the way the
     * fingers went.
     */
    public interface OnFingerScrollListener {
        default void onScrollBegin(MotionEvent e) {
        }

        default void onScrollStart(MotionEvent e) {
        }

        default void onScroll(MotionEvent e, float dx, float dy, int direction) {
        }

        default void onScrollEnd(MotionEvent e) {
        }
    }

    /** dx, dy: the distance scrolled since the last call, last position minus new (fingers moving right give a negative dx). */
    public interface OnFingerPanListener {
        default void onPanBegin(MotionEvent e) {
        }

        default void onPanProgress(MotionEvent e, float dx, float dy) {
        }

        default void onPanEnd(MotionEvent e) {
        }
    }

    public static final int DIRECTION_DOWN = 1;
    public static final int DIRECTION_RIGHT = 2;
    public static final int DIRECTION_UP = 3;
    public static final int DIRECTION_LEFT = 4;

    private static final int IDLE = 0, PENDING = 1, ZOOM = 2, SCROLL = 3, DONE = 4;

    protected final int touchSlop;
    private OnFingerTapListener fingerTapListener;
    private OnFingerZoomListener fingerZoomListener;
    private OnFingerScrollListener fingerScrollListener;
    private OnFingerPanListener fingerPanListener;

    private int state = IDLE;
    private long startTime;
    private float startSpan, startX, startY, lastX, lastY;
    private int direction;

    public MultiGestureDetector(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setFingerTapListener(OnFingerTapListener l) {
        fingerTapListener = l;
    }

    public void setOnFingerTapListener(OnFingerTapListener l) {
        fingerTapListener = l;
    }

    public void setFingerZoomListener(OnFingerZoomListener l) {
        fingerZoomListener = l;
    }

    public void setOnFingerZoomListener(OnFingerZoomListener l) {
        fingerZoomListener = l;
    }

    public void setFingerScrollListener(OnFingerScrollListener l) {
        fingerScrollListener = l;
    }

    public void setOnFingerScrollListener(OnFingerScrollListener l) {
        fingerScrollListener = l;
    }

    public void setFingerPanListener(OnFingerPanListener l) {
        fingerPanListener = l;
    }

    /** True while a gesture of two or more fingers is being followed (until the last finger is up). */
    protected boolean isMultiTouch() {
        return state != IDLE;
    }

    private static float span(MotionEvent e) {
        return (float) Math.hypot(e.getX(0) - e.getX(1), e.getY(0) - e.getY(1));
    }

    private static float focusX(MotionEvent e) {
        return (e.getX(0) + e.getX(1)) / 2;
    }

    private static float focusY(MotionEvent e) {
        return (e.getY(0) + e.getY(1)) / 2;
    }

    /** Follows the fingers; the caller passes every event from the second finger down to the last up. */
    protected void onMultiTouchEvent(MotionEvent e) {
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                if (state == IDLE && e.getPointerCount() >= 2) {
                    state = PENDING;
                    startTime = e.getEventTime();
                    startSpan = span(e);
                    startX = lastX = focusX(e);
                    startY = lastY = focusY(e);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (e.getPointerCount() < 2) {
                    break;
                }
                float fx = focusX(e), fy = focusY(e);
                if (state == PENDING) {
                    float spanDelta = Math.abs(span(e) - startSpan);
                    float moved = (float) Math.hypot(fx - startX, fy - startY);
                    if (spanDelta > touchSlop && spanDelta >= moved && startSpan > 0) {
                        state = ZOOM;
                        if (fingerZoomListener != null) fingerZoomListener.onZoomBegin(e);
                        if (fingerPanListener != null) fingerPanListener.onPanBegin(e);
                    } else if (moved > touchSlop) {
                        state = SCROLL;
                        float dx = fx - startX, dy = fy - startY;
                        direction = Math.abs(dy) >= Math.abs(dx) ? (dy > 0 ? DIRECTION_DOWN : DIRECTION_UP)
                                : (dx > 0 ? DIRECTION_RIGHT : DIRECTION_LEFT);
                        if (fingerScrollListener != null) {
                            fingerScrollListener.onScrollBegin(e);
                            fingerScrollListener.onScrollStart(e);
                        }
                    }
                }
                if (state == ZOOM) {
                    float scale = span(e) / startSpan;
                    if (fingerZoomListener != null) {
                        fingerZoomListener.onZooming(e, scale);
                        fingerZoomListener.onZoom(e, scale);
                    }
                    if (fingerPanListener != null) fingerPanListener.onPanProgress(e, lastX - fx, lastY - fy);
                }
                if (state == ZOOM || state == SCROLL) {
                    lastX = fx;
                    lastY = fy;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (e.getPointerCount() - 1 < 2) {
                    finish(e, true);
                }
                break;
            case MotionEvent.ACTION_UP:
                finish(e, true);
                state = IDLE;
                break;
            case MotionEvent.ACTION_CANCEL:
                finish(e, false);
                state = IDLE;
                break;
            default:
                break;
        }
    }

    private void finish(MotionEvent e, boolean lifted) {
        if (state == ZOOM) {
            if (fingerZoomListener != null) fingerZoomListener.onZoomEnd(e);
            if (fingerPanListener != null) fingerPanListener.onPanEnd(e);
        } else if (state == SCROLL && fingerScrollListener != null) {
            if (lifted) fingerScrollListener.onScroll(e, lastX - startX, lastY - startY, direction);
            fingerScrollListener.onScrollEnd(e);
        } else if (state == PENDING && lifted && fingerTapListener != null
                && e.getEventTime() - startTime <= ViewConfiguration.getDoubleTapTimeout()) {
            fingerTapListener.onFingerTap(e);
        }
        if (state != IDLE) {
            state = DONE;
        }
    }
}
