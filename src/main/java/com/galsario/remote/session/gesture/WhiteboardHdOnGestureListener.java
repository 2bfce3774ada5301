/*
 * Handles gestures on the whiteboard view. Taps and drags become numbered input events, and each
 * one is also copied, with a down, up or move action, to an optional OnSimpleTapListener. A
 * two-finger pinch either zooms the view or, in pinch mode, reports signed finger travel to the
 * handler as message 8. A scroll either sends handler messages, when a non-null handler is set, or
 * sends scroll events. A two-finger pan moves the view. setZoomPolicy must be called before any
 * gesture, because tap, drag, zoom and pan code all read that controller.
 */
package com.galsario.remote.session.gesture;

import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;

import com.galsario.remote.gesture.GestureDetector;
import com.galsario.remote.gesture.MultiGestureDetector;
import com.galsario.remote.hotkey.HotkeyManager;
import com.galsario.remote.utils.InputEventHelper;
import com.galsario.remote.whiteboard.WBConsts;
import com.galsario.zoom.ZoomController;
import com.galsario.zoom.ZoomModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WhiteboardHdOnGestureListener {
    private static final Logger logger = LoggerFactory.getLogger("ST-View");

    /**
     * Controller used for hit tests, zooming and panning; it must be set before any gesture
     * arrives.
     */
    private ZoomController zoomPolicy;
    private Handler handler = null;
    private boolean pinchMode = false;
    private PointF firstPoint;
    private PointF secondPoint;
    /**
     * True only after setHandler got a non-null handler; it chooses handler messages over scroll
     * events in ScrollListener.
     */
    private boolean handlerSet = false;
    private boolean hoverMode = false;
    /**
     * Signed travel in pixels of the pinch in progress: positive while the fingers spread,
     * negative while they close.
     */
    private int pinchDistance = 0;
    private double pinchScale = 1.0;
    private OnSimpleTapListener simpleTapListener;


    public void setSimpleTapListener(OnSimpleTapListener listener) {
        simpleTapListener = listener;
    }

    public interface OnSimpleTapListener {
        /**
         * The event passed in is a temporary copy that is recycled as soon as this returns, so
         * implementations must not keep it.
         */
        abstract boolean onSimpleTap(int action, MotionEvent event);
    }

    // Hands a copy of the event, carrying the given action, to the simple tap listener
    protected boolean dispatchTapEvent(int action, MotionEvent event) {
        boolean ret = false;
        // Only down, up and move are passed on; any other action, or a missing listener, returns
        // false.
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
                if (simpleTapListener != null) {
                    // The copy carries the new action, so the detector's own event keeps its
                    // original action.
                    MotionEvent e = MotionEvent.obtain(event);
                    e.setAction(action);
                    ret = simpleTapListener.onSimpleTap(action, e);
                    e.recycle();
                }
                break;
            default:
                break;
        }
        return ret;
    }


    public void setZoomPolicy(ZoomController zoomPolicy) {
        this.zoomPolicy = zoomPolicy;
    }


    /**
     * All listener fields are set by their declarations, so the constructor has nothing to do.
     */
    public WhiteboardHdOnGestureListener(Context ctx) {
    }


    public void setHandler(Handler h) {
        handlerSet = (h != null);
        handler = h;
    }

    private void sendScrollMessage(boolean show) {
        if (null != handler) {
            // Message 4 when show is true, 5 otherwise; nothing is sent without a handler.
            handler.sendEmptyMessage(show ? 4 : 5);
        }
    }

    private void sendHoverMessage(boolean show) {
        if (null != handler) {
            // Message 9 when show is true, 10 otherwise.
            handler.sendEmptyMessage(show ? 9 : 10);
        }
    }

    private void sendZoomMessage(boolean show) {
        if (null != handler) {
            // Here true maps to 7 and false to 6.
            handler.sendEmptyMessage(show ? 7 : 6);
        }
    }


    public void setHoverMode(boolean hover) {
        hoverMode = hover;
        // Turning hover off sends the hide message at once; turning it on sends nothing until the
        // next tap inside the content.
        if (!hoverMode) sendHoverMessage(false);
    }

    public void setPinchMode(boolean pinch) {
        pinchMode = pinch;
    }

    private void sendPinchMessage(int status, int distance) {
        if (null != handler) {
            // arg1 carries the pinch phase ordinal and arg2 the signed distance.
            Message msg = handler.obtainMessage(8, status, distance);
            handler.sendMessage(msg);
        }
    }


    public void handleTouchAt(float cx, float cy) {
        ZoomModel m = zoomPolicy.getModel();

        // Points outside the displayed content are ignored; points inside are converted to content
        // coordinates for the hotkey check.
        if (!m.isOutside(cx, cy)) {
            PointF pos = m.toContent(cx, cy);
            final HotkeyManager man = HotkeyManager.getInstance();
            man.handleTouch(pos);
        }
    }


    public void registerListeners(com.galsario.remote.gesture.GestureDetector mGestureDetector) {
        // Only the primary slots are filled here, plus the pan listener.
        mGestureDetector.setPrimaryTapListener(tapListener);
        mGestureDetector.setPrimaryDoubleTapListener(doubleTapListener);
        mGestureDetector.setFingerZoomListener(zoomListener);
        mGestureDetector.setFingerScrollListener(scrollListener);
        mGestureDetector.setFingerPanListener(panListener);
    }

    private GestureDetector.OnTapListener tapListener = new TapListener();
    private GestureDetector.OnDoubleTapListener doubleTapListener = new DoubleTapListener();
    private MultiGestureDetector.OnFingerZoomListener zoomListener = new ZoomListener();
    private MultiGestureDetector.OnFingerScrollListener scrollListener = new ScrollListener();
    private MultiGestureDetector.OnFingerPanListener panListener = new PanListener();


    public class TapListener extends GestureDetector.SimpleOnTapListener {
        /**
         * Last point the drag passed, used as the release position when the drag leaves the
         * content.
         */
        private float l_x;
        private float l_y;
        /**
         * True while the drag is outside the content after a release has been sent, not whether
         * the finger moved.
         */
        private boolean moved;

        @Override
        public boolean onLongPress(MotionEvent e) {
            InputEventHelper.sendInputEvent(8, (int) e.getX(), (int) e.getY(), 0);
            InputEventHelper.sendInputEvent(9, (int) e.getX(), (int) e.getY(), 0);
            // The long-press input is also reported to the simple tap listener as a down followed
            // by an up.
            dispatchTapEvent(MotionEvent.ACTION_DOWN, e);
            dispatchTapEvent(MotionEvent.ACTION_UP, e);
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            boolean ret;
            // Returns false when more than one finger is down.
            if (e.getPointerCount() > 1) {
                logger.debug("MULTI");
                ret = false;
            } else {
                ret = true;
            }
            return ret;
        }


        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Consumes the confirmation only; the tap itself is sent from onSingleTapUp.
            return true;
        }


        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            boolean ret = false;

            if (e.getPointerCount() > 1) {
                logger.debug("MULTI");
            } else {
                InputEventHelper.sendInputEvent(5, (int) e.getX(), (int) e.getY(), 0);
                InputEventHelper.sendInputEvent(6, (int) e.getX(), (int) e.getY(), 0);
                dispatchTapEvent(MotionEvent.ACTION_DOWN, e);
                dispatchTapEvent(MotionEvent.ACTION_UP, e);
                handleTouchAt(e.getX(), e.getY());
                // The hover message is sent only in hover mode and only for a tap inside the
                // content.
                if (hoverMode && !zoomPolicy.getModel().isOutside(e.getX(), e.getY())) sendHoverMessage(true);
                ret = true;
            }
            return ret;
        }

        @Override
        public boolean onDragStart(MotionEvent e) {
            moved = false;
            l_x = e.getX();
            l_y = e.getY();
            // The drag starts pressed (code 5) at the first point, and moved starts false to
            // match.
            InputEventHelper.sendInputEvent(5, (int) e.getX(), (int) e.getY(), 0);

            dispatchTapEvent(MotionEvent.ACTION_DOWN, e);
            return true;
        }


        @Override
        public boolean onDrag(MotionEvent e, int action, int delta) {
            // Historical samples are replayed in order before the current point, so every boundary
            // crossing between samples is caught.
            for (int i = 0; i < e.getHistorySize(); i++) {
                moveCursor(e.getHistoricalX(i), e.getHistoricalY(i));
            }
            moveCursor(e.getX(), e.getY());
            dispatchTapEvent(MotionEvent.ACTION_MOVE, e);
            return true;
        }


        @Override
        public boolean onDragEnd(MotionEvent e) {
            // The release is sent here only if the drag ended inside the content; if it ended
            // outside, moveCursor already sent it.
            if (!moved) InputEventHelper.sendInputEvent(6, (int) e.getX(), (int) e.getY(), 0);
            dispatchTapEvent(MotionEvent.ACTION_UP, e);
            return true;
        }

        // Releases at the last point when the drag leaves the content and presses again when it comes back
        public void moveCursor(float cx, float cy) {
            boolean outside = zoomPolicy.getModel().isOutside(cx, cy);
            // Example: inside to inside sends only code 10. Stepping outside sends 6 at the last
            // inside point and sets moved, with no 10. Coming back inside sends 5 at the new
            // point, clears moved, then sends 10.
            if (outside != moved) {
                if (outside) InputEventHelper.sendInputEvent(6, (int) l_x, (int) l_y, 0);
                else InputEventHelper.sendInputEvent(5, (int) cx, (int) cy, 0);
                moved = outside;
            }
            l_x = cx;
            l_y = cy;
            if (!outside) {
                InputEventHelper.sendInputEvent(10, (int) cx, (int) cy, 0);
            }
        }
    }


    public class DoubleTapListener extends GestureDetector.SimpleOnDoubleTapListener { // 雙擊
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Sends one 5/6 pair, where ServerGestureListener sends two or three.
            InputEventHelper.sendInputEvent(5, (int) e.getX(), (int) e.getY(), 0);
            InputEventHelper.sendInputEvent(6, (int) e.getX(), (int) e.getY(), 0);
            dispatchTapEvent(MotionEvent.ACTION_DOWN, e);
            dispatchTapEvent(MotionEvent.ACTION_UP, e);
            handleTouchAt(e.getX(), e.getY());
            if (hoverMode && !zoomPolicy.getModel().isOutside(e.getX(), e.getY())) sendHoverMessage(true);
            return true;
        }

    }


    /**
     * Pinch midpoint, shared with ZoomListener and written only when pinch mode is off.
     */
    private PointF center = new PointF();


    private class ZoomListener implements MultiGestureDetector.OnFingerZoomListener {
        private final double logOfTwo = Math.log(2);
        private float baseZoom;

        @Override
        public void onZoomBegin(MotionEvent e) {
            if (pinchMode) {
                // Start positions of both fingers, used to measure how far each one travels.
                firstPoint = new PointF(e.getX(0), e.getY(0));
                secondPoint = new PointF(e.getX(1), e.getY(1));
                pinchDistance = 0;
                pinchScale = 1.0;
                // The start message always carries distance 0.
                sendPinchMessage(WBConsts.PINCH_ENUM.PINCH_START.ordinal(), pinchDistance);
            } else {
                center.x = (e.getX(0) + e.getX(1)) / 2;
                center.y = (e.getY(0) + e.getY(1)) / 2;
                baseZoom = zoomPolicy.getModel().getRatio();
            }
        }

        @Override
        public void onZooming(MotionEvent e, float scale) {
            if (pinchMode) {
                // Each finger's straight-line travel from its start point, cut to an int.
                int p1 = (int) Math.sqrt(Math.pow(e.getX(0) - firstPoint.x, 2) + Math.pow(e.getY(0) - firstPoint.y, 2));
                int p2 = (int) Math.sqrt(Math.pow(e.getX(1) - secondPoint.x, 2) + Math.pow(e.getY(1) - secondPoint.y, 2));
                // The larger travel is taken and made negative when scale is below 1. Example:
                // travels of 30 and 40 with scale 0.8 give −40.
                pinchDistance = (p1 > p2) ? p1 : p2;
                pinchScale = scale;
                if (pinchScale < 1) pinchDistance = pinchDistance * -1;
                // No move message is sent while scale is exactly 1.
                if (pinchScale != 1) sendPinchMessage(WBConsts.PINCH_ENUM.PINCH_MOVE.ordinal(), pinchDistance);
            } else {
                try {
                    // Same damping as ServerGestureListener: a scale of 2 adds 1.5 to the ratio
                    // the pinch began with.
                    float zoom = (float) ((Math.log(scale) / logOfTwo) * 1.5);
                    if (Math.abs(zoom) > 0.001) {
                        zoomPolicy.zoomAt(baseZoom + zoom, center.x, center.y);
                    }
                } catch (Exception ex) {
                    logger.error("HdOnZoomListener::onZooming ex:" + ex.toString());
                }
            }
        }

        @Override
        public void onZoomEnd(MotionEvent e) {
            // The end message is sent only if the last scale was not 1, so a pinch whose scale
            // never changed sends a start but no end.
            if (pinchMode && (pinchScale != 1)) sendPinchMessage(WBConsts.PINCH_ENUM.PINCH_END.ordinal(), pinchDistance);
        }
    }

    private class ScrollListener implements MultiGestureDetector.OnFingerScrollListener {

        @Override
        public void onScrollStart(MotionEvent e) {
        }

        // directions 1 and 3 are vertical, 2 and 4 horizontal
        @Override
        public void onScroll(MotionEvent e, float x, float y, int direction) {
            // With a handler set, directions 1 and 3 send scroll messages 5 and 4, and 2 and 4
            // send zoom messages 7 and 6. Without a handler, they send scroll events as in
            // ServerGestureListener.
            switch (direction) {
                case 1:
                    if (handlerSet) sendScrollMessage(false);
                    else {
                        InputEventHelper.sendScrollEvent(0, (int) y);
                    }
                    break;
                case 3:
                    if (handlerSet) sendScrollMessage(true);
                    else {
                        InputEventHelper.sendScrollEvent(0, (int) y);
                    }
                    break;
                case 2:
                    if (handlerSet) sendZoomMessage(true);
                    else {
                        InputEventHelper.sendScrollEvent((int) x, 0);
                    }
                    break;
                case 4:
                    if (handlerSet) sendZoomMessage(false);
                    else {
                        InputEventHelper.sendScrollEvent((int) x, 0);
                    }
                    break;
            }
        }

        @Override
        public void onScrollEnd(MotionEvent e) {
        }
    }


    private class PanListener implements MultiGestureDetector.OnFingerPanListener {
        @Override
        public void onPanBegin(MotionEvent e) {
        }

        @Override
        public void onPanProgress(MotionEvent e, float panX, float panY) {
            // The pan values are negated before they reach the controller.
            zoomPolicy.pan(-panX, -panY);
        }

        @Override
        public void onPanEnd(MotionEvent e) {
        }
    }

}
