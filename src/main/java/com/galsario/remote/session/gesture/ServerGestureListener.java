/*
 * Turns callbacks from the custom gesture detector into remote input through InputEventHelper.
 * Taps, long presses, double taps and drags become numbered input events at the touch point, cut
 * to whole pixels. Pinches drive the zoom controller and two-finger scrolls become scroll events.
 * After a tap, handleTouchAt maps the point into content coordinates and gives it to the
 * HotkeyManager singleton. setZoomController must be called before any gesture, since dragging,
 * pinching and tap handling all use it.
 */
package com.galsario.remote.session.gesture;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.gesture.GestureDetector;
import com.galsario.remote.gesture.MultiGestureDetector;
import com.galsario.remote.hotkey.HotkeyManager;
import com.galsario.remote.utils.InputEventHelper;
import com.galsario.zoom.ZoomController;
import com.galsario.zoom.ZoomModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerGestureListener {
    private static final Logger logger = LoggerFactory.getLogger("ST-View");
    /**
     * Scales the zoom step: a scale of 2 gives log2(2) × 1.5 = 1.5 added to the base ratio, and
     * 0.5 gives −1.5.
     */
    private static final float ZOOM_DAMP = 1.5f;

    private GestureDetector.OnTapListener firstTapListener, secondTapListener;
    private GestureDetector.OnDoubleTapListener firstDoubleTapListener, secondDoubleTapListener;

    private MultiGestureDetector.OnFingerZoomListener zoomListener;
    private MultiGestureDetector.OnFingerScrollListener scrollListener;
    private ZoomController zoomController;
    private ServerInfoBean serverInfo;

    public void setZoomController(ZoomController zoomController) {
        this.zoomController = zoomController;
    }

    public ServerGestureListener(Context ctx, ServerInfoBean serverInfo) {
        this.serverInfo = serverInfo;
        // The same listener object fills both the primary and secondary slots, so both behave
        // alike.
        firstTapListener = secondTapListener = new ServerClickListener();
        firstDoubleTapListener = secondDoubleTapListener = new ServerPressListener();
        zoomListener = new ServerZoomListener();
        scrollListener = new ServerScrollListener();
    }

    private class ServerClickListener extends GestureDetector.SimpleOnTapListener {
        @Override
        public boolean onLongPress(MotionEvent e) {
            // A long press sends code 8 then 9 at the press point.
            InputEventHelper.sendInputEvent(8, (int) e.getX(), (int) e.getY(), 0);
            InputEventHelper.sendInputEvent(9, (int) e.getX(), (int) e.getY(), 0);
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Sends code 5 then 6 at the tap point, then checks the point for a hotkey.
            InputEventHelper.sendInputEvent(5, (int) e.getX(), (int) e.getY(), 0);
            InputEventHelper.sendInputEvent(6, (int) e.getX(), (int) e.getY(), 0);
            handleTouchAt(e.getX(), e.getY());
            return true;
        }

        @Override
        public boolean onDrag(MotionEvent e, int count, int delta) {
            // This drag pans the view rather than sending input; count and delta go to pan
            // unchanged.
            zoomController.pan(count, delta);
            return true;
        }

    }

    private class ServerPressListener extends GestureDetector.SimpleOnDoubleTapListener { // 雙擊
        /**
         * Copy of the latest down event, kept so onDragStart can press where the finger first
         * landed.
         */
        private MotionEvent lastEvent;

        @Override
        public boolean onDown(MotionEvent e) {
            // The previous copy is recycled before it is replaced, so only one copy is held at a
            // time.
            if (lastEvent != null)
                lastEvent.recycle();
            // obtain makes a separate copy whose coordinates stay readable after the detector
            // reuses the original event.
            lastEvent = MotionEvent.obtain(e);
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            InputEventHelper.sendInputEvent(5, (int) e.getX(), (int) e.getY(), 0);
            InputEventHelper.sendInputEvent(6, (int) e.getX(), (int) e.getY(), 0);
            try {
                // Blocks the calling thread for 50 ms between the first and second 5/6 pairs; an
                // interruption is ignored and the sequence goes on.
                Thread.sleep(50);
            } catch (Exception e1) {
            }
            InputEventHelper.sendInputEvent(5, (int) e.getX(), (int) e.getY(), 0);
            InputEventHelper.sendInputEvent(6, (int) e.getX(), (int) e.getY(), 0);
            // Servers of type 3 get a third 5/6 pair.
            if (serverInfo.getType() == 3) {
                InputEventHelper.sendInputEvent(5, (int) e.getX(), (int) e.getY(), 0);
                InputEventHelper.sendInputEvent(6, (int) e.getX(), (int) e.getY(), 0);
            }
            handleTouchAt(e.getX(), e.getY());
            return true;
        }

        @Override
        public boolean onDrag(MotionEvent e, int action, int delta) {
            InputEventHelper.sendInputEvent(10, (int) e.getX(), (int) e.getY(), 0);
            return true;
        }

        @Override
        public boolean onDragStart(MotionEvent e) {
            // Presses at the stored down point, not the current one; onDown must have run first,
            // or lastEvent is null.
            InputEventHelper.sendInputEvent(5, (int) lastEvent.getX(), (int) lastEvent.getY(), 0);
            return true;
        }

        @Override
        public boolean onDragEnd(MotionEvent e) {
            InputEventHelper.sendInputEvent(6, (int) e.getX(), (int) e.getY(), 0);
            return true;
        }
    }

    private class ServerZoomListener implements MultiGestureDetector.OnFingerZoomListener {
        private final double logOfTwo = Math.log(2);
        private PointF center = new PointF();
        private float baseZoom;

        @Override
        public void onZoomBegin(MotionEvent e) {
            // The zoom centre is the midpoint of the first two pointers, fixed for the whole
            // pinch.
            center.x = (e.getX(0) + e.getX(1)) / 2;
            center.y = (e.getY(0) + e.getY(1)) / 2;
            baseZoom = zoomController.getModel().getRatio();
        }

        @Override
        public void onZooming(MotionEvent e, float scale) {
            try {
                // Each step's target is baseZoom plus the damped log2 of scale, not the previous
                // step's result; a scale of exactly 1 gives 0 and is skipped by the threshold.
                float zoom = (float) ((Math.log(scale) / logOfTwo) * ZOOM_DAMP);

                if (Math.abs(zoom) > 0.001) {
                    zoomController.zoomAt(baseZoom + zoom, center.x, center.y);
                }
            } catch (Exception ex) {
                logger.error("ex:" + ex.toString());
            }
        }

        @Override
        public void onZoomEnd(MotionEvent e) {
        }

    }

    private class ServerScrollListener implements MultiGestureDetector.OnFingerScrollListener {
        // directions 1 and 3 are vertical, 2 and 4 horizontal
        @Override
        public void onScroll(MotionEvent e, float x, float y, int direction) {
            // Vertical directions scroll only in y and horizontal ones only in x; any other
            // direction value sends nothing.
            switch (direction) {
                case 1:
                    InputEventHelper.sendScrollEvent(0, (int) y);
                    break;
                case 3:
                    InputEventHelper.sendScrollEvent(0, (int) y);
                    break;
                case 2:
                    InputEventHelper.sendScrollEvent((int) x, 0);
                    break;
                case 4:
                    InputEventHelper.sendScrollEvent((int) x, 0);
                    break;
            }
        }

        @Override
        public void onScrollStart(MotionEvent e) {
        }

        @Override
        public void onScrollEnd(MotionEvent e) {
        }
    }

    public void handleTouchAt(float cx, float cy) {
        ZoomModel m = zoomController.getModel();
        // Points outside the displayed content are ignored.
        if (!m.isOutside(cx, cy)) {
            PointF pos = m.toContent(cx, cy);
            final HotkeyManager man = HotkeyManager.getInstance();
            man.handleTouch(pos);
        }
    }

    public void registerListeners(GestureDetector mGestureDetector) {
        // No pan listener is set here, so panning from this class happens only through the tap
        // listener's onDrag.
        mGestureDetector.setPrimaryTapListener(firstTapListener);
        mGestureDetector.setSecondaryTapListener(secondTapListener);
        mGestureDetector.setPrimaryDoubleTapListener(firstDoubleTapListener);
        mGestureDetector.setSecondaryDoubleTapListener(secondDoubleTapListener);
        mGestureDetector.setFingerZoomListener(zoomListener);
        mGestureDetector.setFingerScrollListener(scrollListener);

    }


}
