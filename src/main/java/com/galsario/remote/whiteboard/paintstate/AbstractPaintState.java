package com.galsario.remote.whiteboard.paintstate;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import com.galsario.remote.utils.TypeConversion;
import com.galsario.remote.whiteboard.WBConsts;

/**
 * A tool's style (colour, size 0..20 from the menu's seek bar, dashed or solid) and the local ink
 * it leaves while a finger draws: the stroke in progress plus the strokes finished since the last
 * clear. The real annotation is drawn by the remote side; the local ink is only feedback.
 */
public abstract class AbstractPaintState {
    public static final int MAX_SIZE = 20;

    protected int color = WBConsts.COLOR_BLACK;
    protected int size;
    protected boolean dash;
    /** Strokes finished since the last clear, and the paint they were drawn with. */
    protected final Path committed = new Path();
    protected Paint committedPaint;
    /** Each finished stroke and the paint it was drawn with, in drawing order. */
    private final List<Path> strokes = new ArrayList<>();
    private final List<Paint> strokePaints = new ArrayList<>();
    /** The stroke in progress. */
    protected final Path current = new Path();
    protected float startX, startY, lastX, lastY;

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setColor(int argb) {
        color = argb;
    }

    public int getColor() {
        return color;
    }

    public void setDashEnable(boolean dash) {
        this.dash = dash;
    }

    public boolean isDash() {
        return dash;
    }

    /** Narrowest and widest stroke, as fractions of the screen width (size 0 and MAX_SIZE). */
    protected double minWidth() {
        return WBConsts.LINE_DRAW_WIDTH_1;
    }

    protected double maxWidth() {
        return WBConsts.LINE_DRAW_WIDTH_4;
    }

    /** The seek bar's value as a stroke width in pixels. */
    public float convertToPaintSize(int size) {
        int screen = Resources.getSystem().getDisplayMetrics().widthPixels;
        double fraction = minWidth() + (maxWidth() - minWidth()) * Math.max(0, Math.min(size, MAX_SIZE)) / MAX_SIZE;
        return (float) Math.max(1, fraction * screen);
    }

    /** Sets the canvas's stroke paint to this style. */
    public void updatePaint(Paint p) {
        p.setColor(color);
        p.setPathEffect(dash ? new DashPathEffect(new float[]{24, 16}, 0) : null);
    }

    public void clearCanvas() {
        committed.reset();
        current.reset();
        strokes.clear();
        strokePaints.clear();
    }

    public void repaintLastCanvas(Canvas c) {
        for (int i = 0; i < strokes.size(); i++) {
            c.drawPath(strokes.get(i), strokePaints.get(i));
        }
    }

    public void updateCanvas(Canvas c, Paint p) {
        c.drawPath(current, p);
    }

    /**
     * Follows one finger: DOWN starts a stroke, MOVE extends it, UP finishes it. Returns the area
     * to redraw, or null when nothing changed. buf is not used (the ink is kept as paths).
     */
    public RectF updateBufferBitmap(Bitmap buf, Paint p, MotionEvent ev) {
        float x = ev.getX(), y = ev.getY();
        RectF before = bounds(current);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                current.reset();
                startX = lastX = x;
                startY = lastY = y;
                before = new RectF(x, y, x, y);
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                break;
            default:
                return null;
        }
        extend(x, y);
        lastX = x;
        lastY = y;
        RectF dirty = bounds(current);
        dirty.union(before);
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            committed.addPath(current);
            committedPaint = new Paint(p);
            strokes.add(new Path(current));
            strokePaints.add(committedPaint);
            current.reset();
        }
        return dirty;
    }

    /** Adds the point (x, y) to the stroke in progress. */
    protected abstract void extend(float x, float y);

    /** Draws a sample of this style into a w x h preview. */
    public abstract void updatePreview(Canvas c, Paint p, int w, int h);

    protected void preparePreviewPaint(Paint p) {
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeCap(Paint.Cap.ROUND);
        p.setStrokeJoin(Paint.Join.ROUND);
        updatePaint(p);
        p.setStrokeWidth(convertToPaintSize(size));
    }

    private static RectF bounds(Path path) {
        RectF r = new RectF();
        path.computeBounds(r, true);
        return r;
    }

    /** r widened by half the stroke width on every side, rounded outwards. */
    public static Rect calculateMinBoundByStrokeWidth(RectF r, float strokeWidth) {
        float half = strokeWidth / 2 + 1;
        return new Rect((int) Math.floor(r.left - half), (int) Math.floor(r.top - half),
                (int) Math.ceil(r.right + half), (int) Math.ceil(r.bottom + half));
    }

    /** The style as the remote side takes it: size from the seek bar, colour as ARGB. */
    public WBConsts.TextStyleCmd convertToDrawInfo() {
        WBConsts.TextStyleCmd cmd = new WBConsts.TextStyleCmd();
        cmd.size = (short) size;
        cmd.color = TypeConversion.intToBytes(color);
        return cmd;
    }
}
