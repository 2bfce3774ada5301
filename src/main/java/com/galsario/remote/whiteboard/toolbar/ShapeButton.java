/*
 * Shape tool button with a ShapeMenu popup built in the constructor; closing the popup maps the
 * chosen shape to a draw type and sends it as command 1.
 */
package com.galsario.remote.whiteboard.toolbar;

import android.view.View;

import com.galsario.remote.whiteboard.WBConsts;
import com.galsario.remote.whiteboard.WhiteboardController;
import com.galsario.remote.whiteboard.menu.ShapeMenu;
import com.galsario.remote.whiteboard.menu.ToolPopupMenu;
import com.galsario.remote.whiteboard.paintstate.AbstractPaintState;
import com.galsario.remote.whiteboard.paintstate.ShapePaintState;

public class ShapeButton extends ToolButton {
	public ShapeButton(WhiteboardController context, View view) {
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
		return new ShapeMenu(whiteboard);
	}
	@Override
	public void setPaintState(AbstractPaintState paintState) {
		int drawType = 0;
		if (paintState != null) {
			// The cast requires the menu to return a ShapePaintState; any other type throws
			// ClassCastException.
			ShapePaintState shapeState = (ShapePaintState) paintState;
			WBConsts.TextStyleCmd drawInfo = paintState.convertToDrawInfo();
			// Dashed shapes get spacing 1 and solid shapes 0; shape types not listed below fall to
			// draw type 0.
			drawInfo.spacing = paintState.isDash() ? (short) 1 : 0;
			switch (shapeState.getType()) {
			default:
				break;
			case OVAL:
				drawType = 4;
				break;
			case RECT:
				drawType = 3;
				break;
			case LINE:
				drawType = 7;
				drawInfo.subType = 1;
				break;
			case ARROW:
				drawType = 7;
				drawInfo.subType = 2;
				break;
			case ICON:
				drawType = 6;
				// Icons ignore the dash flag, so spacing is reset. Example: a dashed ARROW sends
				// type 7, subType 2, spacing 1; a dashed ICON sends type 6, spacing 0.
				drawInfo.subType = (short) shapeState.getType().getIconIndex();
				drawInfo.spacing = 0;
				break;
			}
			whiteboard.sendSessionCommand(1, drawInfo, drawType);
		}
	}
}
