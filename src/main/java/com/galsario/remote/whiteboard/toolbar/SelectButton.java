/*
 * A click selects this button and sends toolbar-state command 0 with state 1 and mode 2.
 */
package com.galsario.remote.whiteboard.toolbar;

import android.view.View;

import com.galsario.remote.whiteboard.WBConsts;
import com.galsario.remote.whiteboard.WhiteboardController;

public class SelectButton extends ToolButton {
	public SelectButton(WhiteboardController context, View view) {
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
		byte value = (byte) (state ? 1 : 0);
		cmd.state = value;
		// subMode is left at whatever the ToolbarStateCmd constructor gives it.
		whiteboard.sendSessionCommand(0, cmd, 2);
	}
}
