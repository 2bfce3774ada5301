package com.galsario.remote.hotkey;

import android.graphics.PointF;

/**
 * Keeps the last point, in remote-desktop coordinates, where the user touched or clicked the
 * desktop.
 */
public class HotkeyManager {
    private static final HotkeyManager instance = new HotkeyManager();

    private final PointF lastPoint = new PointF();

    public static HotkeyManager getInstance() {
        return instance;
    }

    public void handleTouch(PointF p) {
        lastPoint.set(p);
    }

    public void onMouseClick(PointF p) {
        lastPoint.set(p);
    }

    public void onTouchDown(PointF p) {
        lastPoint.set(p);
    }
}
