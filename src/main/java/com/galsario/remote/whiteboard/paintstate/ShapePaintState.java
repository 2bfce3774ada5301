package com.galsario.remote.whiteboard.paintstate;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.galsario.remote.whiteboard.WBConsts;

/**
 * A shape dragged from the finger's first point to its current one: line, arrow, rectangle, oval,
 * or a stamp (ICON, which stamp by its index, a WBConsts.DRAW_SUBTYPE_STAMP_ENUM ordinal).
 */
public class ShapePaintState extends AbstractPaintState {

    public enum ShapeType {
        OVAL, RECT, LINE, ARROW, ICON;

        private int iconIndex = WBConsts.DRAW_SUBTYPE_STAMP_ENUM.DRAW_SUBTYPE_STAMP_CHECK.ordinal();

        public int getIconIndex() {
            return iconIndex;
        }

        public void setIconIndex(int index) {
            iconIndex = index;
        }
    }

    private ShapeType type = ShapeType.RECT;

    public ShapePaintState() {
        color = WBConsts.COLOR_RED;
        size = 4;
    }

    public ShapeType getType() {
        return type;
    }

    public void setType(ShapeType type) {
        this.type = type;
    }

    @Override
    protected void extend(float x, float y) {
        current.reset();
        addShape(current, startX, startY, x, y);
    }

    private void addShape(Path path, float x0, float y0, float x1, float y1) {
        RectF box = new RectF(Math.min(x0, x1), Math.min(y0, y1), Math.max(x0, x1), Math.max(y0, y1));
        switch (type) {
            case OVAL:
                path.addOval(box, Path.Direction.CW);
                break;
            case RECT:
                path.addRect(box, Path.Direction.CW);
                break;
            case ICON:
                path.addCircle(x1, y1, 24, Path.Direction.CW);
                break;
            case ARROW:
                double angle = Math.atan2(y1 - y0, x1 - x0);
                for (double side : new double[]{-0.5, 0.5}) {
                    path.moveTo(x1, y1);
                    path.lineTo((float) (x1 - 30 * Math.cos(angle + side)), (float) (y1 - 30 * Math.sin(angle + side)));
                }
                // falls through: the arrow's shaft is a line
            case LINE:
            default:
                path.moveTo(x0, y0);
                path.lineTo(x1, y1);
                break;
        }
    }

    @Override
    public void updatePreview(Canvas c, Paint p, int w, int h) {
        preparePreviewPaint(p);
        Path path = new Path();
        addShape(path, w * 0.2f, h * 0.2f, w * 0.8f, h * 0.8f);
        c.drawPath(path, p);
    }
}
