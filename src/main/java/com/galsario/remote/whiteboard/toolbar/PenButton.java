/*
 * Pen tool button whose constructor builds its EraserMenu popup; a click toggles that popup, and
 * closing it sends the chosen pen style to the session.
 */
package com.galsario.remote.whiteboard.toolbar;

import android.view.View;

import com.galsario.remote.whiteboard.WBConsts;
import com.galsario.remote.whiteboard.WhiteboardController;
import com.galsario.remote.whiteboard.menu.EraserMenu;
import com.galsario.remote.whiteboard.menu.ToolPopupMenu;
import com.galsario.remote.whiteboard.paintstate.AbstractPaintState;

public class PenButton extends ToolButton {
	public PenButton(WhiteboardController context, View view) {
		super(context, view);
		selected = true;
		menu = getResources();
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
		return new EraserMenu(whiteboard);
	}
	@Override
	public void setPaintState(AbstractPaintState paintState) {
		// paintState must be non-null here; getRootView only calls this with a non-null state. The
		// style is sent as draw type 2.
		WBConsts.TextStyleCmd drawInfo = paintState.convertToDrawInfo();
		whiteboard.sendSessionCommand(1, drawInfo, 2);
	}
}
