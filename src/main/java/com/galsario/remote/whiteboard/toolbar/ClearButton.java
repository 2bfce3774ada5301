/*
 * A click selects this button, then sends session command 18 with no payload and mode 2, and hides
 * the keyboard.
 */
package com.galsario.remote.whiteboard.toolbar;

import android.view.View;

import com.galsario.remote.whiteboard.WhiteboardController;

public class ClearButton extends ToolButton {
	public ClearButton(WhiteboardController context, View view) {
		super(context, view);
	}
	@Override
	public void onClick(View view) {
		super.onClick(view);
		setGestureEnabled(true);
	}
	@Override
	protected void setGestureEnabled(boolean state) {
		whiteboard.sendSessionCommand(18, null, 2);
		whiteboard.requestKeyboardHide();
	}
}
