/*
 * Options button that toggles a ScreenEffectsMenu popup: a click dismisses it if it is showing,
 * otherwise builds it on first use and shows it at the toolbar position.
 */
package com.galsario.remote.whiteboard.toolbar;

import android.view.View;

import com.galsario.remote.whiteboard.WhiteboardController;
import com.galsario.remote.whiteboard.menu.ScreenEffectsMenu;
import com.galsario.remote.whiteboard.menu.ToolPopupMenu;

public class OptionsButton extends ToolButton {
	public OptionsButton(WhiteboardController context, View view) {
		super(context, view);
	}
	@Override
	public void onClick(View view) {
		super.onClick(view);
		if (getServerInfo()) {
			isToolActive();
		} else {
			getToolbarLocation(view);
		}
	}
	@Override
	protected ToolPopupMenu getResources() {
		return new ScreenEffectsMenu(whiteboard);
	}
}
