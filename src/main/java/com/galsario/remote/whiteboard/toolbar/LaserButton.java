/*
 * Laser button, available only when the server version is at least 33816576; otherwise a click
 * sends message 607 to the controller's handler instead of selecting the tool.
 */
package com.galsario.remote.whiteboard.toolbar;

import android.view.View;

import com.galsario.enterprise.CACHATTO.R;
import com.galsario.remote.whiteboard.WBConsts;
import com.galsario.remote.whiteboard.WhiteboardController;
import com.galsario.remote.whiteboard.paintstate.AbstractPaintState;

import junit.framework.Assert;

public class LaserButton extends ToolButton {
	public LaserButton(WhiteboardController context, View view) {
		super(context, view);
		selected = true;
	}
	@Override
	public boolean getPaintStatePrefs() {
		// Throws an assertion error if setServerInfo was not called before the click.
		Assert.assertNotNull(serverInfo2);
		return serverInfo2.getVersion() >= 33816576;
	}
	@Override
	public void onClick(View view) {
		if (getPaintStatePrefs()) {
			super.onClick(view);
			whiteboard.setLastPickedIcon(R.drawable.wb_toolbar_laser_d);
			// The laser has no menu style: the controller's paint state is cleared and a default
			// TextStyleCmd is sent as draw type 9.
			whiteboard.setPaintState(null);
			setPaintState(null);
		} else {
			whiteboard.getHandler().sendEmptyMessage(607);
		}
	}
	@Override
	public void setPaintState(AbstractPaintState paintState) {
		WBConsts.TextStyleCmd drawInfo = new WBConsts.TextStyleCmd();
		whiteboard.sendSessionCommand(1, drawInfo, 9);
	}
}
