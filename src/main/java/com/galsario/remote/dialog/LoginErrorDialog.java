/*
 * Alert shown when login fails, with one OK button that closes it. When Common.isStEProduct() is
 * true it shows a cloud-access timeout title and network-error text; otherwise it uses the generic
 * login title and text.
 */
package com.galsario.remote.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.galsario.enterprise.CACHATTO.R;
import com.galsario.remote.utils.Common;

public class LoginErrorDialog extends AlertDialog {

	private int errorType;
		
	public LoginErrorDialog(Context context, int errorTypeInput) {
		super(context);
		errorType = errorTypeInput;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		int errorStrId = R.string.oobe_login_diag_err_text;
		if(Common.isStEProduct())
			errorStrId = R.string.oobe_login_diag_network_err_text;
			
		// The title resource is a format string whose argument is filled with another string
		// resource.
		if(Common.isStEProduct())
			this.setTitle(String.format(getContext().getString(R.string.cloud_access_timeout_title), getContext().getString(R.string.galsario_center)));
		else
			this.setTitle(R.string.oobe_logintimeout_diag_title);
		
		this.setMessage(getContext().getString(errorStrId));
		this.setCancelable(true);
		this.setButton(DialogInterface.BUTTON_NEGATIVE, getContext().getString(R.string.ok_button), new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				LoginErrorDialog.this.dismiss();				
			}
		});
		
		super.onCreate(savedInstanceState);
	}
}
