/*
 * Base for every toolbar button: it holds the controller, the button view, an optional popup menu
 * and the server info, and gives no-op hooks for subclasses. A click records the button as the
 * controller's selected tool. Popup buttons toggle their menu, showing it at the toolbar position
 * and, when it closes, passing its paint state to the controller and to setPaintState.
 */
package com.galsario.remote.whiteboard.toolbar;

import android.view.View;
import android.widget.PopupWindow;

import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.whiteboard.WhiteboardController;
import com.galsario.remote.whiteboard.menu.ToolPopupMenu;
import com.galsario.remote.whiteboard.paintstate.AbstractPaintState;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ToolButton implements View.OnClickListener {
	private static final Logger	LOG				= LoggerFactory.getLogger("ST-WB");
	protected WhiteboardController		whiteboard;
	protected View						view	= null;
	protected ToolPopupMenu				menu	= null;
	/**
	 * Read by requestKeyboardShow; the paint tool subclasses set it true.
	 */
	protected boolean					selected	= false;
	/**
	 * Version-gated subclasses assert this is set, so setServerInfo must run before their first
	 * click.
	 */
	protected ServerInfoBean serverInfo2 = null;
	public ToolButton(WhiteboardController whiteboard2, View context) {
		whiteboard = whiteboard2;
		view = context;
	}
	/**
	 * Returns the result of menu.dismiss, or false when no menu exists yet.
	 */
	public boolean isToolActive() {
        if (menu != null) {
            return menu.dismiss();
        }
		return false;
	}
	public boolean getServerInfo() {
        if (menu != null) {
            return menu.isShowing();
        }
		return false;
	}
	public View getToolManager() {
		return view;
	}
	public ToolPopupMenu getMenuController() {
		return menu;
	}
	protected ToolPopupMenu getResources() {
		return null;
	}
	protected void getToolbarLocation(View view) {
		// Lazily builds the menu for buttons that skip it in the constructor, so any data
		// getResources reads must be ready by the first click.
		if (menu == null) {
            menu = getResources();
		}
		if (view != null && menu != null) {
			menu.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					getRootView();
				}
			});
			int[] is = whiteboard.getToolbarLocation(view);
			menu.showAt(is[0], is[1]);
		}
	}
	// Applies the paint state picked in the popup menu once it is dismissed.
	protected void getRootView() {
		LOG.trace("");
		AbstractPaintState paintState = menu.getPaintState();
		// A null state leaves both the controller and the session untouched.
		if (paintState != null) {
			whiteboard.setPaintState(paintState);
			setPaintState(paintState);
		}
	}
	public void setPaintState(AbstractPaintState paintState) {
	}
	protected void setGestureEnabled(boolean state) {
	}
	public void setServerInfo(ServerInfoBean server) {
		serverInfo2 = server;
	}
	public boolean getPaintStatePrefs() {
		return true;
	}
	public boolean requestKeyboardShow() {
		return selected;
	}
	/**
	 * Overrides that skip super leave the selection as it was.
	 */
	@Override
	public void onClick(View view) {
        if (whiteboard != null) {
            whiteboard.setSelectedTool(this, view);
        }
	}
	public static class ToolType {
		public static final String	PEN			= "pen";
		public static final String	HIGHLIGHTER	= "highlighter";
		public static final String	SHAPES		= "shapes";
		public static final String	TEXT		= "text";
		public static final String	ERASER		= "eraser";
		public static final String	LASER		= "laser";
	}
}
