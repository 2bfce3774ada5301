/*
 * A click selects this button and, once setHandler has supplied a handler, posts empty message 110
 * to it; with no handler, the click only updates the selection.
 */
package com.galsario.remote.whiteboard.toolbar;

import android.os.Handler;
import android.view.View;

import com.galsario.remote.whiteboard.WhiteboardController;

public class MessageButton extends ToolButton {
	private Handler	handler2;
	public MessageButton(WhiteboardController whiteboardController, View view) {
		super(whiteboardController, view);
	}
	@Override
	public void onClick(View view) {
		super.onClick(view);
		if (handler2 != null){
			handler2.sendEmptyMessage(110);
		}
	}
	public void setHandler(Handler handler) {
		handler2 = handler;
	}
}
