package com.galsario.remote.whiteboard.paintstate;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * Freehand, opaque ink.
 */
public class PenPaintState extends AbstractPaintState {

    @Override
    protected void extend(float x, float y) {
        if (current.isEmpty()) {
            current.moveTo(x, y);
            current.lineTo(x, y);
        } else {
            current.quadTo(lastX, lastY, (lastX + x) / 2, (lastY + y) / 2);
            current.lineTo(x, y);
        }
    }

    @Override
    public void updatePreview(Canvas c, Paint p, int w, int h) {
        preparePreviewPaint(p);
        Path wave = new Path();
        wave.moveTo(w * 0.1f, h * 0.5f);
        wave.cubicTo(w * 0.35f, h * 0.1f, w * 0.65f, h * 0.9f, w * 0.9f, h * 0.5f);
        c.drawPath(wave, p);
    }
}
