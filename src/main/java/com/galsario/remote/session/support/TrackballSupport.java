/*
 * Turns trackball events into remote mouse input while Common.isTrackballEnabled reports true.
 * Press and release become left-button events, and moves become type 138 messages. When the
 * trackball is disabled nothing is sent and the event is not consumed.
 */
package com.galsario.remote.session.support;

import android.view.MotionEvent;

import com.galsario.remote.utils.Common;
import com.galsario.remote.utils.InputEventHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TrackballSupport {
    private static final Logger log = LoggerFactory.getLogger("ST-View");

    private static final int SCALE = 8;

    public boolean handleTrackball(MotionEvent event) {
        boolean ret = false;
        if (Common.isTrackballEnabled()) {

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // left button down
                    InputEventHelper.sendMouseEvent(5, 0, 0, 0);
                    break;
                case MotionEvent.ACTION_UP:
                    // left button up
                    InputEventHelper.sendMouseEvent(6, 0, 0, 0);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Trackball values are small relative steps, so each one is multiplied by
                    // SCALE times the axis precision and rounded: x 0.5 with precision 1.0 gives
                    // 4.
                    float PrecisionX = SCALE * event.getXPrecision();
                    float PrecisionY = SCALE * event.getYPrecision();
                    // Historical samples are sent first and the current one last.
                    for (int i = 0; i < event.getHistorySize(); i++) {
                        InputEventHelper.sendMouseEventX(138,
                                Math.round(event.getHistoricalX(i) * PrecisionX),
                                Math.round(event.getHistoricalY(i)  * PrecisionY),
                                0);
                    }
                    InputEventHelper.sendMouseEventX(138,
                            Math.round(event.getX() * PrecisionX),
                            Math.round(event.getY()  * PrecisionY),
                            0);
                    break;
                default:
                    log.warn("TrackballSupport::onTrackballEvent unsupported action:" + event.getAction());
            }
            // While the trackball is enabled, every action is consumed, including unsupported ones
            // that are only logged.
            ret = true;
        }
        return ret;
    }
}
