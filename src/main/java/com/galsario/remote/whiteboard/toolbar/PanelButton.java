/*
 * A click selects this button, then sends session command 17 with mode 1, because onClick passes
 * true and true maps to 1, and hides the keyboard.
 */
package com.galsario.remote.whiteboard.toolbar;

import android.view.View;

import com.galsario.remote.whiteboard.WhiteboardController;

public class PanelButton extends ToolButton {
	public PanelButton(WhiteboardController context, View view) {
		super(context, view);
	}
	@Override
	public void onClick(View view) {
		super.onClick(view);
		setGestureEnabled(true);
	}
	@Override
	protected void setGestureEnabled(boolean state) {
		whiteboard.sendSessionCommand(17, null, !state ? 2 : 1);
		whiteboard.requestKeyboardHide();
	}
}
