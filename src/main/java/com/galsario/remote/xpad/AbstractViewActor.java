package com.galsario.remote.xpad;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.galsario.remote.xpad.profile.dao.LayoutGravity;
import com.galsario.remote.xpad.profile.dao.WidgetInfo;

/**
 * A widget on screen: the view made from its WidgetInfo and the touch handling behind it.
 * init() stores the gamepad context and the info, then builds the view with createView. Sizes and
 * offsets of a WidgetInfo are dp; the view is placed by left and top margins in a RelativeLayout
 * the size of the screen.
 */
public abstract class AbstractViewActor<V extends View, I extends WidgetInfo> implements View.OnTouchListener {
    private IGamepadContext gamepadContext;
    private I info;
    private V view;

    protected abstract V createView(I info);

    public void init(IGamepadContext context, I info) {
        this.gamepadContext = context;
        this.info = info;
        this.view = createView(info);
        this.view.setOnTouchListener(this);
        onPrepare();
    }

    public IGamepadContext getGamepadContext() {
        return gamepadContext;
    }

    public I getInfo() {
        return info;
    }

    public V getView() {
        return view;
    }

    protected Drawable getDrawable(String drawableName) {
        int id = new ResourceResolver(gamepadContext.getContext()).getResourceId(drawableName);
        return id == 0 ? null : gamepadContext.getContext().getResources().getDrawable(id);
    }

    private DisplayMetrics metrics() {
        return gamepadContext.getContext().getResources().getDisplayMetrics();
    }

    private boolean isPortrait() {
        return gamepadContext.getContext().getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT;
    }

    protected int dp(float value) {
        return Math.round(value * metrics().density);
    }

    /** WidgetInfo to layout: size, then left/top margins measured from the widget's gravity corner. */
    public void applyLayoutParams(RelativeLayout.LayoutParams lp) {
        DisplayMetrics dm = metrics();
        int[] layout = info.getLayout();
        int x = dp(isPortrait() ? layout[2] : layout[0]);
        int y = dp(isPortrait() ? layout[3] : layout[1]);
        lp.width = dp(info.getWidth());
        lp.height = dp(info.getHeight());
        LayoutGravity g = info.getGravity() == null ? LayoutGravity.LEFT_TOP : info.getGravity();
        switch (g) {
            case RIGHT_TOP:
                x = dm.widthPixels - lp.width - x;
                break;
            case LEFT_BOTTOM:
                y = dm.heightPixels - lp.height - y;
                break;
            case RIGHT_BOTTOM:
                x = dm.widthPixels - lp.width - x;
                y = dm.heightPixels - lp.height - y;
                break;
            case CENTER:
                x += (dm.widthPixels - lp.width) / 2;
                y += (dm.heightPixels - lp.height) / 2;
                break;
            default:
                break;
        }
        lp.leftMargin = x;
        lp.topMargin = y;
    }

    /** Layout to WidgetInfo after a move: the margins become the offset from the top-left corner. */
    protected void updateLayoutParams(RelativeLayout.LayoutParams lp) {
        float density = metrics().density;
        int x = Math.round(lp.leftMargin / density);
        int y = Math.round(lp.topMargin / density);
        int[] layout = info.getLayout();
        info.setGravity(LayoutGravity.LEFT_TOP);
        if (isPortrait()) {
            info.setLayout(layout[0], layout[1], x, y);
        } else {
            info.setLayout(x, y, layout[2], layout[3]);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    /** Lets go of anything the widget holds pressed. */
    public void release() {
        onRelease();
    }

    protected void onActivate() {
    }

    protected void onDeactivate() {
    }

    protected void onRelease() {
    }

    protected void onReset() {
    }

    protected void onPrepare() {
    }
}
