/*
 * Shows an AlertDialog whose body is the inflated trigger-mode layout, with no buttons or
 * listeners added here.
 */
package com.galsario.remote.xpad.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.galsario.enterprise.CACHATTO.R;

public class TriggerModeDialog extends AlertDialog {

	public TriggerModeDialog(Context context) {
		super(context);

	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LayoutInflater inflater = getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.gamepad_trigger_mode_dialog, null);
		// The view is set before super.onCreate because AlertDialog builds its content during
		// onCreate.
		setView(dialogView);
		
		super.onCreate(savedInstanceState);
	}

}
