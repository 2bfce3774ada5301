/*
 * A click selects this button, then sends session command 17 with mode 2, since onClick passes
 * false and false maps to 2, and hides the keyboard.
 */
package com.galsario.remote.whiteboard.toolbar;

import android.view.View;

import com.galsario.remote.whiteboard.WhiteboardController;

public class SwitchButton extends ToolButton {
	public SwitchButton(WhiteboardController context, View view) {
		super(context, view);
	}
	@Override
	public void onClick(View view) {
		super.onClick(view);
		setGestureEnabled(false);
	}
	@Override
	protected void setGestureEnabled(boolean state) {
		whiteboard.sendSessionCommand(17, null, !state ? 2 : 1);
		whiteboard.requestKeyboardHide();
	}
}
