/*
 * Settings button that hides the keyboard and toggles a SettingMenu popup, which is created lazily
 * on the first click.
 */
package com.galsario.remote.whiteboard.toolbar;

import android.os.Handler;
import android.view.View;

import com.galsario.remote.whiteboard.WhiteboardController;
import com.galsario.remote.whiteboard.menu.SettingMenu;
import com.galsario.remote.whiteboard.menu.ToolPopupMenu;

public class MenuHandlerButton extends ToolButton {
	private Handler	handler3;

	public MenuHandlerButton(WhiteboardController menu, View view) {
		super(menu, view);
	}
	@Override
	public void onClick(View view) {
		super.onClick(view);
		whiteboard.requestKeyboardHide();
		if (getServerInfo()) {
			isToolActive();
		} else {
			getToolbarLocation(view);
		}
	}
	/**
	 * Must be called before the first click: the menu captures handler3 when it is built, and
	 * later calls do not reach a menu that already exists.
	 */
	public void setHandler(Handler handler) {
		handler3 = handler;
	}
	@Override
	protected ToolPopupMenu getResources() {
		return new SettingMenu(whiteboard, handler3);
	}
}
