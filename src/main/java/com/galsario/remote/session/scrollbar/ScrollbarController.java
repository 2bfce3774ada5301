package com.galsario.remote.session.scrollbar;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.galsario.remote.preference.AppPreferences;
import com.galsario.remote.utils.InputEventHelper;
import com.galsario.remote.utils.ViewUtil;

/**
 * An on-screen scroll strip at the right edge of the session. Dragging along it sends vertical
 * mouse-wheel events of the drag distance (dragging down scrolls down, as a scroll bar's thumb).
 */
public class ScrollbarController {
    private final Context context;
    private final View bar;
    private float lastY;

    public ScrollbarController(Context context, RelativeLayout container) {
        this.context = context;
        bar = new View(context);
        bar.setBackgroundDrawable(new ColorDrawable(0x60808080));
        bar.setVisibility(View.GONE);
        bar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        lastY = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int dy = (int) (event.getY() - lastY);
                        if (dy != 0) {
                            InputEventHelper.sendMouseWheel(0, -dy);
                            lastY += dy;
                        }
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewUtil.dpToPx(context, 32), RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        container.addView(bar, params);
    }

    /** The user's saved choice to show the strip. */
    public boolean isScrollbarEnabled() {
        return new AppPreferences(context).getShowScrollbar();
    }

    public void show() {
        bar.setVisibility(View.VISIBLE);
        bar.bringToFront();
    }

    public void hide() {
        bar.setVisibility(View.GONE);
    }

    /** Moves the strip left by pos pixels (the width of a panel at the right edge). */
    public void scrollTo(int pos) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bar.getLayoutParams();
        params.rightMargin = pos;
        bar.setLayoutParams(params);
    }
}
