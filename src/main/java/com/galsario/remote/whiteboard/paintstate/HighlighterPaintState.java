package com.galsario.remote.whiteboard.paintstate;

import com.galsario.remote.whiteboard.WBConsts;

/**
 * Freehand, translucent and wider than the pen.
 */
public class HighlighterPaintState extends PenPaintState {
    public HighlighterPaintState() {
        color = WBConsts.TRANSLUCENT_COLOR_2;
        size = 10;
    }

    @Override
    protected double minWidth() {
        return WBConsts.LINE_DRAW_WIDTH_ALT_1;
    }

    @Override
    protected double maxWidth() {
        return WBConsts.LINE_DRAW_WIDTH_ALT_4;
    }
}
