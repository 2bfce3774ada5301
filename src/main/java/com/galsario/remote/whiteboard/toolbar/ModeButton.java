/*
 * A click selects this button and toggles the controller's flipchart list.
 */
package com.galsario.remote.whiteboard.toolbar;

import android.view.View;

import com.galsario.remote.whiteboard.WBConsts;
import com.galsario.remote.whiteboard.WhiteboardController;

public class ModeButton extends ToolButton {
	public ModeButton(WhiteboardController context, View view) {
		super(context, view);
	}
	@Override
	public void onClick(View view) {
		super.onClick(view);
		whiteboard.toggleFlipchartList();
	}
	@Override
	protected void setGestureEnabled(boolean state) {
		WBConsts.ToolbarStateCmd cmd = new WBConsts.ToolbarStateCmd();
		byte value = (byte) (state ? 1 : 0);
		cmd.state = value;
		cmd.subMode = 0;
		whiteboard.sendSessionCommand(0, cmd, 1);
	}
	
}
