/*
 * Recording toggle gated by server type and version. When allowed, a click selects the button and
 * starts or stops recording based on the view's activated state. When not, the controller's
 * handler receives message 609 carrying the localized upgrade title.
 */
package com.galsario.remote.whiteboard.toolbar;

import android.os.Message;
import android.view.View;

import com.galsario.enterprise.CACHATTO.R;
import com.galsario.remote.whiteboard.WBConsts;
import com.galsario.remote.whiteboard.WhiteboardController;

import junit.framework.Assert;

public class RecordButton extends ToolButton {
	public RecordButton(WhiteboardController context, View view) {
		super(context, view);
	}
	// Server types 3 and 5 need a minimum version for recording; other types are always allowed.
	@Override
	public boolean getPaintStatePrefs() {
		// Example: type 3 with version 33948927 fails, type 5 with 33818624 passes, and any other
		// type passes regardless of version.
		Assert.assertNotNull(serverInfo2);
		if (serverInfo2.getType() == 3) {
			return serverInfo2.getVersion() >= 33948928;
		} else if (serverInfo2.getType() == 5) {
			return serverInfo2.getVersion() >= 33818624;
		}
		return true;
	}
	@Override
	public void onClick(View view) {
		if (getPaintStatePrefs()) {
			super.onClick(view);
			setGestureEnabled(!view.isActivated());
		} else {
			String title = whiteboard.getResources().getString(R.string.wb_err_recording_upgrade_title);
			Message message = whiteboard.getHandler().obtainMessage(609, title);
			whiteboard.getHandler().sendMessage(message);
		}
	}
	@Override
	public void setGestureEnabled(boolean state) {
		WBConsts.VrStatusCmd cmd = new WBConsts.VrStatusCmd();
		whiteboard.sendSessionCommand(21, cmd, state ? 1 : 0);
	}
}
