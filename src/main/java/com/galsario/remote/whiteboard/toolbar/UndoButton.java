/*
 * A click only opens the controller's gallery menu, skipping super.onClick so the selected tool
 * stays as it was.
 */
package com.galsario.remote.whiteboard.toolbar;

import android.view.View;

import com.galsario.remote.whiteboard.WhiteboardController;

public class UndoButton extends ToolButton {
	public UndoButton(WhiteboardController context, View view) {
		super(context, view);
	}
	@Override
	public void onClick(View view) {
		whiteboard.showGalleryMenu();
	}
}
