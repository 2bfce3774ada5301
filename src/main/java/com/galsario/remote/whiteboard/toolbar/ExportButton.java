/*
 * A click selects this button and toggles the controller's navigation.
 */
package com.galsario.remote.whiteboard.toolbar;

import android.view.View;

import com.galsario.remote.whiteboard.WhiteboardController;

public class ExportButton extends ToolButton {
	public ExportButton(WhiteboardController context, View view) {
		super(context, view);
	}
	@Override
	public void onClick(View view) {
		super.onClick(view);
		whiteboard.toggleNavigation();
	}
}
