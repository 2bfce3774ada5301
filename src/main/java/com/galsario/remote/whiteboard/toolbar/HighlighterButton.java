/*
 * Highlighter tool button: a click selects it and toggles its popup menu, which is created up
 * front; when the popup closes, the chosen style is sent to the session as a highlighter stroke.
 */
package com.galsario.remote.whiteboard.toolbar;

import android.view.View;

import com.galsario.remote.whiteboard.WBConsts;
import com.galsario.remote.whiteboard.WhiteboardController;
import com.galsario.remote.whiteboard.menu.HighlighterMenu;
import com.galsario.remote.whiteboard.menu.ToolPopupMenu;
import com.galsario.remote.whiteboard.paintstate.AbstractPaintState;

public class HighlighterButton extends ToolButton {
	public HighlighterButton(WhiteboardController context, View view) {
		super(context, view);
		selected = true;
		menu = getResources();
	}
	@Override
	protected ToolPopupMenu getResources() {
		return new HighlighterMenu(whiteboard);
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
	public void setPaintState(AbstractPaintState paintState) {
		// Sent as draw type 1 with the menu's style; a null state sends nothing.
		if (paintState != null) {
			WBConsts.TextStyleCmd drawInfo = paintState.convertToDrawInfo();
			whiteboard.sendSessionCommand(1, drawInfo, 1);
		}
	}
}
