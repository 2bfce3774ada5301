/*
 * Puts a full-size, invisible touch view at the bottom of a RelativeLayout. Its touches pass
 * through a StylusTouchSupport wrapper to one of two listeners: a custom gesture detector or a
 * zoom-mode listener. The detector's callbacks come from a tablet or non-tablet handler, chosen at
 * attach time. setZoomController must be called before attachTo, because attachTo hands the
 * current controller reference to the zoom listener and the gesture handlers. setZoomEnabled swaps
 * both the zoom policy and the active listener.
 */
package com.galsario.remote.session.gesture;

import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.gesture.MultiGestureDetector;
import com.galsario.remote.player.SessionEventHandler;
import com.galsario.remote.preference.AppPreferences;
import com.galsario.remote.session.support.MotionHandler;
import com.galsario.remote.session.support.StylusTouchSupport;
import com.galsario.remote.session.support.ZoomTouchSupport;
import com.galsario.remote.utils.ViewUtil;
import com.galsario.zoom.FitCenterZoomPolicy;
import com.galsario.zoom.ZoomController;
import com.galsario.zoom.ZoomPolicy;

public class GestureController {

    private View touchView;
    private Handler h;

    private View.OnTouchListener mTouchListener;
    private StylusTouchSupport mTouchWrapper;
    private boolean isZoom = false;
    private ZoomController zoomController;
    private ZoomPolicy savedZoomPolicy;
    private com.galsario.remote.gesture.GestureDetector gestureDetectorNew;

    private MultiGestureDetector.OnFingerTapListener fingerTapListener = new MultiGestureDetector.OnFingerTapListener() {
        @Override
        public void onFingerTap(MotionEvent e) {
            // switch to trackpad mode
            h.obtainMessage(101, 1, 0, SessionEventHandler.TouchMode.TRACKPAD_MODE).sendToTarget();
        }
    };

    public void setTouchListener(View.OnTouchListener listener) {
        // Each call makes a new wrapper that replaces the view's previous listener, so only the
        // latest listener gets touches; touchView must already exist.
        mTouchWrapper = new StylusTouchSupport(listener);
        touchView.setOnTouchListener(mTouchWrapper);
    }

    public void attachTo(RelativeLayout layout, Handler handler, ServerInfoBean serverInfo) {
        Context ctx = layout.getContext();
        touchView = new View(ctx);
        // Index 0 makes the view the first child, drawn beneath its siblings, and the match-parent
        // params make it cover the whole layout.
        layout.addView(touchView, 0, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        this.h  = handler;
        mTouchListener = new ZoomTouchSupport(new ZoomModeListener(), zoomController);
        gestureDetectorNew = new com.galsario.remote.gesture.GestureDetector(ctx);
        gestureDetectorNew.setPrimaryEnabled(true);
        gestureDetectorNew.setSecondaryEnabled(false);
        MotionHandler.reset();
        AppPreferences pref = new AppPreferences(ctx);
        // The finger tap listener is attached only when this preference is on.
        if (pref.getTrackpadTwoFingerSwitch()) {
            gestureDetectorNew.setFingerTapListener(fingerTapListener);
        }

        setTouchListener(gestureDetectorNew);

        // The handler objects are not kept in fields; the inner-class listeners they register on
        // the detector keep them reachable.
        if (ViewUtil.isTablet(ctx)) {
            TabletGestureHandler tabletGestureHandler = new TabletGestureHandler(ctx, serverInfo);
            tabletGestureHandler.setZoomController(zoomController);
            tabletGestureHandler.registerListeners(gestureDetectorNew);

        } else {
            ServerGestureListener serverGestureListener = new ServerGestureListener(ctx, serverInfo);
            serverGestureListener.setZoomController(zoomController);
            serverGestureListener.registerListeners(gestureDetectorNew);
        }
    }

    public void setZoomEnabled(boolean enable) {
        // A call that repeats the current state does nothing, so the saved policy is not
        // overwritten.
        if (isZoom != enable) {
            isZoom = enable;

            // Enabling stores what setPolicy returns and installs a fit-center policy; disabling
            // hands the stored value back to setPolicy.
            if (isZoom) savedZoomPolicy = zoomController.setPolicy(new FitCenterZoomPolicy());
            else zoomController.setPolicy(savedZoomPolicy);
            zoomController.update();

            setTouchListener(enable ? mTouchListener : gestureDetectorNew);
        }
    }

    public boolean isZoomEnabled() {
        return isZoom;
    }

    public void setZoomController(ZoomController controller) {
        zoomController = controller;
    }

    /**
     * Exposed for external touch dispatching to this wrap view
     */
    public View.OnTouchListener getDispatchTouchListener() {
        return dispatchTouchListener;
    }

    private final View.OnTouchListener dispatchTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, final MotionEvent event) {
            // Events go to whichever listener touchView has at that moment, and are always
            // reported as consumed.
            touchView.dispatchTouchEvent(event);
            return true;
        }
    };

}
