package com.galsario.remote.whiteboard.menu;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.galsario.enterprise.CACHATTO.R;
import com.galsario.remote.whiteboard.WBMenuPreview;
import com.galsario.remote.whiteboard.WhiteboardController;
import com.galsario.remote.whiteboard.paintstate.AbstractPaintState;

/**
 * Base class for all whiteboard tool popup menus.
 */
public abstract class ToolPopupMenu {

    protected PopupWindow popupWindow;
    protected ViewGroup container;
    protected WhiteboardController controller;
    protected ImageView toolbarIcon;

    protected PopupWindow.OnDismissListener dismissListener;

    protected AbstractPaintState paintState;
    protected View contentView;

    protected WBMenuPreview preview;

    public ToolPopupMenu(WhiteboardController controller) {
        this.controller = controller;
    }

    /**
     * load defaults or settings from preferences
     */
    public void loadSettings() {

    }

    public int getValue() {
        return 0;
    }

    public void setValue(int value) {
    }

    /**
     * shows the menu at specific position
     * @param x
     * @param y
     */
    public void showAt(int x, int y) {
        // The container is inflated lazily on the first show. Any subclass inflateView must set
        // container, or the PopupWindow is built around null.
        if (container == null) {
            inflateView();
        }

        if (popupWindow == null) {
            popupWindow = new PopupWindow(container, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // Subclasses refresh their views here, before the window appears, so it never shows stale
        // values.
        onPrepareShow();
        // The listener is applied again on every show, because setOnDismissListener may have been
        // called before the window existed.
        popupWindow.setOnDismissListener(dismissListener);
        popupWindow.showAtLocation(controller.getRootView(), Gravity.TOP | Gravity.LEFT, x, y);
    }

    /**
     * sub classes overrides this function to update states of views.
     */
    protected void onPrepareShow() {
    }

    protected void onHide() {
    }

    public boolean isShowing() {
        // This is false before the first showAt, because the window is created there.
        return popupWindow != null ? popupWindow.isShowing() : false;
    }

    public boolean dismiss() {
        if (isShowing()) {
            popupWindow.dismiss();
            // onHide runs only when dismissal goes through this method, after the window is
            // already closed.
            onHide();
            return true;
        }
        return false;
    }

    /**
     * set dismiss listener to be called when this menu is hidden.
     * @param listener
     */
    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        dismissListener = listener;
        if (popupWindow != null) {
            popupWindow.setOnDismissListener(dismissListener);
        }
    }

    public AbstractPaintState getPaintState() {
        return paintState;
    }

    /**
     * inflate views of this menu.
     */
    public void inflateView() {
        container = (ViewGroup) controller.inflateView(R.layout.wb_base_menu);
        preview = (WBMenuPreview) container.findViewById(R.id.wb_menu_preview);
    }
}
