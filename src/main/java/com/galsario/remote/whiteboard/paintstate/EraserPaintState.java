package com.galsario.remote.whiteboard.paintstate;

import android.graphics.Paint;

import com.galsario.remote.whiteboard.WBConsts;

/**
 * The eraser: only its size is chosen. The local canvas is a transparent overlay with nothing of
 * the remote's ink in it, so the local trace is a translucent grey trail of the eraser's width.
 */
public class EraserPaintState extends PenPaintState {
    private static final int TRAIL = 0x60808080;

    public EraserPaintState() {
        size = 10;
        color = TRAIL;
    }

    @Override
    protected double minWidth() {
        return WBConsts.LINE_DRAW_WIDTH_ALT_1;
    }

    @Override
    protected double maxWidth() {
        return WBConsts.LINE_DRAW_WIDTH_ALT_4;
    }

    @Override
    public void updatePaint(Paint p) {
        p.setColor(TRAIL);
        p.setPathEffect(null);
    }
}
