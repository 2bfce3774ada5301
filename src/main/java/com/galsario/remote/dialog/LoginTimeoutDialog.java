/*
 * Alert shown when a login or API call times out, with a title chosen by
 * ProductPolicy.resolver.isSteProduct(). The user can leave it only through its single
 * logout-labelled button.
 */
package com.galsario.remote.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.galsario.enterprise.CACHATTO.R;
import com.galsario.remote.policy.ProductPolicy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoginTimeoutDialog extends AlertDialog implements android.content.DialogInterface.OnClickListener {
	@SuppressWarnings("unused")
	private final static Logger LOGGER = LoggerFactory.getLogger("ST-View");
	
	/**
	 * The context must be an Activity, because onCreate reads strings through getOwnerActivity().
	 */
	public LoginTimeoutDialog(Context context) {
		super(context);
		setOwnerActivity((Activity) context);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if(ProductPolicy.resolver.isSteProduct()) {
			this.setTitle(String.format(getOwnerActivity().getString(R.string.cloud_access_timeout_title), getOwnerActivity().getString(R.string.galsario_center)));
		}
		else {
			this.setTitle(R.string.oobe_logintimeout_diag_title);			
		}
		
		this.setMessage(getContext().getString(R.string.api_err_diag_desc));
		// Not cancelable, so the back key does nothing and the button is the only way to close it.
		this.setCancelable(false);
		this.setButton(DialogInterface.BUTTON_POSITIVE, getContext().getString(R.string.oobe_logout_button), this);
		super.onCreate(savedInstanceState);
	}

	/**
	 * Does nothing itself; the button click still closes the dialog through AlertDialog's default
	 * dismissal.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
