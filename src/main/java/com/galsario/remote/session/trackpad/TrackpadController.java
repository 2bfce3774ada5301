/*
 * Turns touch gestures on the trackpad into a virtual cursor position, mouse events and view
 * panning. attachGestures hands the tap, double-tap, pinch and scroll listeners to a
 * GestureDetector. Single-tap drags and double-tap drags both call moveCursor. moveCursor
 * accelerates the finger delta, clamps it to the video content and the screen, and pans the
 * ZoomController when the cursor nears an edge with more content beyond it. The cursor lives in
 * cursorX/cursorY, and lastTouch holds the previous finger point, so each gesture's start or press
 * callback must set lastTouch before a drag measures a delta from it.
 */
package com.galsario.remote.session.trackpad;

import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.gesture.GestureDetector;
import com.galsario.remote.gesture.MultiGestureDetector;
import com.galsario.remote.utils.InputEventHelper;
import com.galsario.zoom.ZoomController;
import com.galsario.zoom.ZoomModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TrackpadController {
    private static final Logger logger = LoggerFactory.getLogger("ST-Trackpad");

    private final ServerInfoBean serverInfo;

    /**
     * Cursor position in surface pixels, set to the screen centre by the constructor; every mouse
     * event and notifyCursorMoved call reports it truncated to int.
     */
    private float cursorX = -1;
    private float cursorY = -1;

    /**
     * Previous finger point; moveCursor subtracts it from the current event to get the raw finger
     * delta.
     */
    private PointF lastTouch = new PointF(-1,-1);

    /**
     * Pixels at the bottom of the screen covered by other UI; moveCursor subtracts them when
     * measuring room below the cursor, so downward panning starts that much earlier.
     */
    private int bottomInset = 0;

    /**
     * Both sensitivities are passed to CursorAccelerator for each axis, together with a flag
     * saying which axis is being computed.
     */
    private float sensitivityX = 1.0f;
    private float sensitivityY = 1.0f;

    private Trackpad trackpad;
    private ZoomController zoomController;
    private Handler handler;
    private final DisplayMetrics displayMetrics;
    private int screenWidth;
    private int screenHeight;

    private GestureDetector.OnTapListener tapListener;
    private GestureDetector.OnTapListener fallbackTapListener;
    private GestureDetector.OnDoubleTapListener doubleTapListener;
    private GestureDetector.OnDoubleTapListener fallbackDoubleTapListener;
    private MultiGestureDetector.OnFingerZoomListener fingerZoomListener;
    private MultiGestureDetector.OnFingerScrollListener fingerScrollListener;
    private CursorAccelerator cursorAccelerator;

    public TrackpadController(Context context, ServerInfoBean serverInfoBean, Trackpad trackpad) {
        this.serverInfo = serverInfoBean;
        this.trackpad = trackpad;
        this.zoomController = trackpad.getZoomController();

        handler = new Handler();
        displayMetrics = context.getResources().getDisplayMetrics();

        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        // Integer division, so a 1081-pixel width centres the cursor at 540, not 540.5.
        cursorX = screenWidth / 2;
        cursorY = screenHeight / 2;

        // The same object fills both the primary and the fallback slot, so the detector behaves
        // the same whichever one it calls.
        tapListener = new SecondaryGestureListener();
        fallbackTapListener = tapListener;

        doubleTapListener = new PrimaryGestureListener();
        fallbackDoubleTapListener = doubleTapListener;

        fingerZoomListener = new FingerZoomHandler();
        fingerScrollListener = new FingerScrollHandler();

        cursorAccelerator = new CursorAccelerator(context);
    }

    public void setSensitivityX(float sensitivityX) {
        this.sensitivityX = sensitivityX;
    }

    public void setSensitivityY(float sensitivityY) {
        this.sensitivityY = sensitivityY;
    }

    public float getCursorX() {
        return cursorX;
    }

    public float getCursorY() {
        return cursorY;
    }

    public void setBottomInset(int bottomInset) {
        this.bottomInset = bottomInset;
    }

    /**
     * Puts the cursor back at the screen centre and reports it; runs after a pinch zoom ends and
     * after setScreenSize.
     */
    public void recenter() {

        cursorX = screenWidth / 2;
        cursorY = screenHeight / 2;

        // Send the message.
        trackpad.notifyCursorMoved((int)cursorX, (int)cursorY);
    }

    /**
     * Cursor step for one drag event: accelerate the delta, clamp it to the content and then to
     * the screen, split it into a pan part and a cursor part, then report the new position.
     */
    private void moveCursor(MotionEvent event) {
        float deltaX = event.getX() - lastTouch.x;
        float deltaY = event.getY() - lastTouch.y;

        // Panning only starts when the cursor would come within a third of the screen of an edge,
        // e.g. within 360 px on a 1080-pixel-wide screen.
        float panXMargin = screenWidth / 3;
        float panYMargin = screenHeight / 3;

        deltaX = cursorAccelerator.computeAcceleration(sensitivityX, sensitivityY, deltaX, true);
        deltaY = cursorAccelerator.computeAcceleration(sensitivityX, sensitivityY, deltaY, false);

        // Next we calculate panning. To do this we determine where the cursor will be
        // and the remaining room in the visible screen. If the room is less
        // than the border, and there is content off that edge we clip and pan.
        ZoomModel model = zoomController.getModel();

        // Calculate the new cursor position
        PointF contentPoint = model.toContent(cursorX + deltaX, cursorY + deltaY);
        // Clamps the target to 0..videoWidth and 0..videoHeight in content coordinates, so the
        // cursor cannot leave the video even when the screen shows space around it.
        if (contentPoint.x < 0) {
            contentPoint.x = 0;
        }

        if (contentPoint.x >= model.getVideoWidth()) {
            contentPoint.x = model.getVideoWidth();
        }

        if (contentPoint.y < 0) {
            contentPoint.y = 0;
        }

        if (contentPoint.y >= model.getVideoHeight()) {
            contentPoint.y = model.getVideoHeight();
        }

        // Converts the clamped point back to the surface and recomputes the delta, which now
        // covers only the allowed move.
        PointF surfacePoint = model.toSurface(contentPoint.x, contentPoint.y);
        deltaX = surfacePoint.x - cursorX;
        deltaY = surfacePoint.y - cursorY;

        // Clamp to visible screen area.
        if (cursorX + deltaX < 0) {
            deltaX = -cursorX;
        }

        if (cursorX + deltaX > screenWidth) {
            deltaX = screenWidth - cursorX;
        }

        if (cursorY + deltaY < 0) {
            deltaY = -cursorY;
        }

        if (cursorY + deltaY > screenHeight) {
            deltaY = screenHeight - cursorY;
        }

        // Room left between the new cursor spot and the edge it moves toward. That is the left or
        // top edge for negative deltas, otherwise the right edge or the bottom edge less
        // bottomInset. For example, width 1080, cursorX 900 and deltaX 50 give destX 130.
        float destX = (deltaX < 0) ? cursorX + deltaX : screenWidth - cursorX - deltaX;
        float destY = (deltaY < 0) ? cursorY + deltaY : screenHeight - bottomInset - cursorY - deltaY;

        // Content still hidden past that edge, in content units: the content coordinate when
        // moving left or up, the remainder of the video when moving right or down. Multiplying by
        // the zoom ratio turns it into screen pixels that can be panned.
        PointF video2 = model.toContent(cursorX + deltaX, cursorY + deltaY);
        float videoMax2x = (deltaX < 0) ? video2.x : model.getVideoWidth() - video2.x;
        float videoMax2y = (deltaY < 0) ? video2.y : model.getVideoHeight() - video2.y;

        float ratio = model.getRatio();
        float panX = videoMax2x * ratio;
        float panY = videoMax2y * ratio;
        float destDeltaX = 0;
        float destDeltaY = 0;

        // Pans only when the cursor would sit inside the margin and more content lies off that
        // edge than room remains. The panned amount is taken out of the cursor move: destX 130,
        // panX 400 and deltaX 50 give destDeltaX min(50, 270) = 50, so the view slides and the
        // cursor stays put.
        if ((destX < panXMargin) && ((int)destX < (int)panX)) {
            destDeltaX = Math.min(deltaX, panX - destX);
            deltaX -= destDeltaX;
        }

        if ((destY < panYMargin) && ((int)destY < (int)panY)) {
            destDeltaY = Math.min(deltaY, panY - destY);
            deltaY -= destDeltaY;
        }

        // Add our pan offsets to the view.
        if ((destDeltaX != 0) || (destDeltaY != 0)) {
            // The offsets are negated so the content moves opposite to the cursor's direction.
            zoomController.pan(-destDeltaX, -destDeltaY);
        }

        // Only the part not used for panning moves the cursor.
        cursorX += deltaX;
        cursorY += deltaY;

        // Send the message.
        trackpad.notifyCursorMoved((int)cursorX, (int)cursorY);
    }

    /**
     * Updates the screen size and recenters the cursor.
     */
    public void setScreenSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;

        // Recentering is posted to the handler, which was created on the thread that built this
        // controller, so it runs later on that thread's looper rather than inside the caller.
        handler.post(new Runnable() {
            @Override
            public void run() {
                recenter();
            }
        });
    }

    public GestureDetector.OnDoubleTapListener getDoubleTapListener() {
        return doubleTapListener;
    }

    /**
     * Installs this controller's listeners on the detector; until this is called, no gesture
     * reaches moveCursor.
     */
    public void attachGestures(GestureDetector gesture) {
        gesture.setOnTapListener(tapListener);
        gesture.setFallbackOnTapListener(fallbackTapListener);
        gesture.setOnDoubleTapListener(doubleTapListener);
        gesture.setFallbackOnDoubleTapListener(fallbackDoubleTapListener);
        gesture.setOnFingerZoomListener(fingerZoomListener);
        gesture.setOnFingerScrollListener(fingerScrollListener);
    }

    /**
     * Turns multi-finger scrolls into one wheel event per callback, with fractions truncated. With
     * 1 or 3 fingers only the vertical amount is sent, with 2 or 4 only the horizontal amount, and
     * with any other count both.
     */
    private class FingerScrollHandler implements MultiGestureDetector.OnFingerScrollListener {

        @Override
        public void onScrollBegin(MotionEvent ev) {
            return;
        }

        @Override
        public void onScroll(MotionEvent ev, float origin_x, float origin_y, int fingerCnt) {
            int scrollX = 0;
            int x = (int) origin_x;
            int y = (int) origin_y;

            switch (fingerCnt) {
                case 1:
                case 3:
                    break;
                case 2:
                case 4:
                    y = 0;
                    scrollX = x;
                    break;
                default:
                    scrollX = x;
                    break;
            }

            InputEventHelper.sendMouseWheel(scrollX, y);
        }

        @Override
        public void onScrollEnd(MotionEvent ev) {
            return;
        }
    }

    private class FingerZoomHandler implements MultiGestureDetector.OnFingerZoomListener {
        private float baseScale;
        private final double logOfTwo = Math.log(2);

        private PointF zoomCenter = new PointF();

        @Override
        public void onZoomBegin(MotionEvent ev) {
            // The zoom centre is the midpoint of the first two pointers and stays fixed for the
            // whole pinch.
            zoomCenter.x = (ev.getX(0) + ev.getX(1)) / 2;
            zoomCenter.y = (ev.getY(0) + ev.getY(1)) / 2;
            // The ratio at pinch start; each onZoom adds its delta to this base rather than to the
            // current ratio.
            baseScale = zoomController.getModel().getRatio();

            // Hide the overlay while zooming.
            trackpad.detachOverlay();
        }

        @Override
        public void onZoom(MotionEvent ev, float scale) {
            try {
                // Gives 1.5 ratio units per doubling of the pinch scale: scale 2 yields +1.5 and
                // scale 0.5 yields -1.5, so with a base ratio of 1.0 a doubled pinch asks for 2.5.
                float delta = (float) (Math.log(scale) / logOfTwo * 1.5);
                if (Math.abs(delta) > 0.001) {
                    zoomController.zoomAt(delta + baseScale, zoomCenter.x, zoomCenter.y);
                }
            } catch (Exception ex) {
                // Exceptions are logged and swallowed so one failed zoom step does not end the
                // gesture.
                logger.error("ex:"+ex.toString());
            }
        }

        @Override
        public void onZoomEnd(MotionEvent ev) {
            // Recenter the cursor to correspond with the new screen,
            // and reattach the cursor
            recenter();
            trackpad.attachOverlay();
        }
    }

    /**
     * Double-tap gestures: press, drag and release send event codes 5, 10 and 6 around moveCursor,
     * and a plain double tap sends repeated 5/6 pairs. Events are skipped while the trackpad
     * reports the left button locked, but the cursor still moves.
     */
    private class PrimaryGestureListener extends GestureDetector.SimpleOnDoubleTapListener {
        @Override
        public boolean onDoubleTapStart(MotionEvent e) {
            lastTouch.set(e.getX(), e.getY());
            cursorAccelerator.onTouch(null, e);
            return true;
        }

        @Override
        public boolean onDoubleTapPress(MotionEvent e) {

            lastTouch.set(e.getX(), e.getY());
            if (!trackpad.isLeftButtonLocked()) {
                InputEventHelper.sendMouseEvent(5, (int) cursorX, (int) cursorY, 0);
            }

            return true;
        }

        @Override
        public boolean onDoubleTapDrag(MotionEvent e1, int scrollX, int scrollY) {

            if (!trackpad.isLeftButtonLocked()) {
                // Code 10 is sent at the position from before this event, because moveCursor runs
                // after it.
                InputEventHelper.sendMouseEvent(10, (int) cursorX, (int) cursorY, 0);
            }

            cursorAccelerator.onTouch(null, e1);
            moveCursor(e1);
            // Updated after moving so the next drag delta is measured from this event.
            lastTouch.set(e1.getX(), e1.getY());
            return true;
        }

        @Override
        public boolean onDoubleTapRelease(MotionEvent e) {
            cursorAccelerator.onTouch(null, e);

            if (!trackpad.isLeftButtonLocked()) {
                InputEventHelper.sendMouseEvent(6, (int) cursorX, (int) cursorY, 0);
            }

            lastTouch.set(e.getX(), e.getY());

            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            cursorAccelerator.onTouch(null, e);

            if (!trackpad.isLeftButtonLocked())
            {
                InputEventHelper.sendMouseEvent(5, (int) cursorX, (int) cursorY, 0);
                InputEventHelper.sendMouseEvent(6, (int) cursorX, (int) cursorY, 0);
                // The two pairs are separated by a 50 ms sleep on the calling thread; the extra
                // pair for server type 3 follows with no pause.
                try {
                    Thread.sleep(50);
                } catch (Exception e2) {
                }
                InputEventHelper.sendMouseEvent(5, (int) cursorX, (int) cursorY, 0);
                InputEventHelper.sendMouseEvent(6, (int) cursorX, (int) cursorY, 0);

                // One more click for server type 3.
                if (serverInfo.getType() == 3) {
                    InputEventHelper.sendMouseEvent(5, (int) cursorX, (int) cursorY, 0);
                    InputEventHelper.sendMouseEvent(6, (int) cursorX, (int) cursorY, 0);
                }

                // Sent after the clicks, at the same cursor position.
                trackpad.sendKeyCombination((int) cursorX, (int) cursorY);
            }

            return true;
        }
    }

    /**
     * Single-tap gestures: a tap sends one 5/6 pair plus the key combination, and a drag moves the
     * cursor and then sends code 10 at the new position, even while the left button is locked.
     */
    private class SecondaryGestureListener extends GestureDetector.SimpleOnTapListener {

        @Override
        public boolean onTapStart(MotionEvent e) {

            lastTouch.set(e.getX(), e.getY());
            cursorAccelerator.onTouch(null, e);

            return true;
        }

        @Override
        public boolean onSingleTap(MotionEvent e) {

            if (!trackpad.isLeftButtonLocked()) {
                InputEventHelper.sendMouseEvent(5, (int) cursorX, (int) cursorY, 0);
                InputEventHelper.sendMouseEvent(6, (int) cursorX, (int) cursorY, 0);
                trackpad.sendKeyCombination((int) cursorX, (int) cursorY);
            }

            return true;
        }

        @Override
        public boolean onTapPress(MotionEvent e) {

            // Only lastTouch is reset here; the accelerator was already fed at onTapStart.
            lastTouch.set(e.getX(), e.getY());

            return true;
        }

        @Override
        public boolean onTapDrag(MotionEvent e, int deltaX, int deltaY) {

            cursorAccelerator.onTouch(null, e);
            moveCursor(e);

            // Send move message.
            InputEventHelper.sendMouseEvent(10, (int) cursorX, (int) cursorY, 0);

            lastTouch.set(e.getX(), e.getY());

            return true;

        }


        @Override
        public boolean onTapRelease(MotionEvent e) {

            lastTouch.set(e.getX(), e.getY());
            cursorAccelerator.onTouch(null, e);

            return true;
        }
    }
}
