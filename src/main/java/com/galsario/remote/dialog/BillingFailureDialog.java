/*
 * Shows an alert saying a billing step failed and asking the user to try again; the dialog handles
 * its own two buttons and closes itself either way.
 */
package com.galsario.remote.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.galsario.enterprise.CACHATTO.R;

public class BillingFailureDialog extends AlertDialog
		implements DialogInterface.OnClickListener {
	
	public BillingFailureDialog(Context context) {
		super(context);
	}

	/**
	 * Title, icon, message and buttons are set before super.onCreate so that AlertDialog builds
	 * its layout with them already in place.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setTitle(R.string.billing_failure_title);
		this.setIcon(R.drawable.ic_dialog_alert_holo_light);
		
		this.setMessage(getContext().getString(R.string.billing_failure_try_again));
		this.setButton(BUTTON_POSITIVE, getContext().getString(R.string.ok_button),  this);
		this.setButton(BUTTON_NEGATIVE, getContext().getString(R.string.cancel_button),  this);
		this.setCanceledOnTouchOutside(true);
		super.onCreate(savedInstanceState);		
	}

	/**
	 * OK only dismisses, while Cancel calls cancel(), which also runs any cancel listener a caller
	 * registered; a touch outside the dialog cancels it the same way.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch(which) {
			case DialogInterface.BUTTON_POSITIVE:
				dismiss();
				break;
			
			case DialogInterface.BUTTON_NEGATIVE:
				cancel();
				break;
				
			default:
				break;				
		}
	}

}
