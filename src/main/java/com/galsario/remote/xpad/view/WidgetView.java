package com.galsario.remote.xpad.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * The face of an on-screen widget: a background (its pressed form while pressed), a foreground
 * that can be moved off centre (a joystick or trackpoint nub) and a label naming what it sends.
 */
public class WidgetView extends View {
    private Drawable backgroundUp;
    private Drawable backgroundDown;
    private Drawable foreground;
    private float foregroundSize;
    private float offsetX;
    private float offsetY;
    private String label;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WidgetView(Context context) {
        super(context);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setShadowLayer(2, 1, 1, Color.BLACK);
        paint.setTextSize(14 * context.getResources().getDisplayMetrics().density);
    }

    public void setSkins(Drawable up, Drawable down, Drawable fg, float fgSizePx) {
        backgroundUp = up;
        backgroundDown = down != null ? down : up;
        foreground = fg;
        foregroundSize = fgSizePx;
        invalidate();
    }

    public void setLabel(String label) {
        this.label = label;
        setContentDescription(label);
        invalidate();
    }

    public String getLabel() {
        return label;
    }

    public void setForegroundOffset(float x, float y) {
        offsetX = x;
        offsetY = y;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        Drawable bg = isPressed() ? backgroundDown : backgroundUp;
        if (bg != null) {
            bg.setBounds(0, 0, w, h);
            bg.draw(canvas);
        }
        if (foreground != null) {
            float half = (foregroundSize > 0 ? foregroundSize : Math.min(w, h) * 0.6f) / 2;
            float cx = w / 2f + offsetX, cy = h / 2f + offsetY;
            foreground.setBounds((int) (cx - half), (int) (cy - half), (int) (cx + half), (int) (cy + half));
            foreground.draw(canvas);
        }
        if (label != null) {
            canvas.drawText(label, w / 2f, h / 2f - (paint.ascent() + paint.descent()) / 2, paint);
        }
    }
}
