/*
 * A click selects this button, flashes the canvas, then sends command 18 with no payload and mode
 * 1, and hides the keyboard.
 */
package com.galsario.remote.whiteboard.toolbar;

import android.view.View;

import com.galsario.remote.whiteboard.WhiteboardController;

public class ResetButton extends ToolButton {
	public ResetButton(WhiteboardController context, View view) {
		super(context, view);
	}
	@Override
	public void onClick(View view) {
		super.onClick(view);
		setGestureEnabled(true);
	}
	@Override
	protected void setGestureEnabled(boolean state) {
		whiteboard.flashCanvas();
		whiteboard.sendSessionCommand(18, null, 1);
		whiteboard.requestKeyboardHide();
	}
}
