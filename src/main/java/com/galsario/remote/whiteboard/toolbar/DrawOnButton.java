/*
 * A click selects this button and turns drawing on by sending a toolbar-state command.
 */
package com.galsario.remote.whiteboard.toolbar;

import android.view.View;

import com.galsario.remote.whiteboard.WBConsts;
import com.galsario.remote.whiteboard.WhiteboardController;

public class DrawOnButton extends ToolButton {
	public DrawOnButton(WhiteboardController context, View view) {
		super(context, view);
	}
	@Override
	public void onClick(View view) {
		super.onClick(view);
		setGestureEnabled(true);
	}
	@Override
	protected void setGestureEnabled(boolean state) {
		WBConsts.ToolbarStateCmd cmd = new WBConsts.ToolbarStateCmd();
		// With true from onClick, state and subMode are both 1, sent as type 0 with mode 1; false
		// would set both to 0.
		byte value = (byte) (state ? 1 : 0);
		cmd.state = value;
		cmd.subMode = value;
		whiteboard.sendSessionCommand(0, cmd, 1);
	}
}
