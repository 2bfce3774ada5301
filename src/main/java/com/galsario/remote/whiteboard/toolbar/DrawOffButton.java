/*
 * A click selects this button and turns drawing off by sending a toolbar-state command.
 */
package com.galsario.remote.whiteboard.toolbar;

import android.view.View;

import com.galsario.remote.whiteboard.WBConsts;
import com.galsario.remote.whiteboard.WhiteboardController;

public class DrawOffButton extends ToolButton {
	
	public DrawOffButton(WhiteboardController context, View view) {
		super(context, view);
	}
	
	@Override
	public void onClick(View view) {
		super.onClick(view);
		setGestureEnabled(false);
	}
	@Override
	protected void setGestureEnabled(boolean state) {
		WBConsts.ToolbarStateCmd cmd = new WBConsts.ToolbarStateCmd();
		// With false from onClick, the command carries state 0 and subMode 1, and goes out as type
		// 0 with mode 2.
		byte value = (byte) (state ? 1 : 0);
		cmd.state = value;
		cmd.subMode = 1;
		whiteboard.sendSessionCommand(0, cmd, 2);
	}
	
}
