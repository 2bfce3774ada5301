/*
 * Warns that a server's SSL certificate failed a check, and the caller picks the message by
 * passing an error code to updateErrorMessage. "Go back" only closes the dialog. When
 * ProductPolicy.resolver.isSteProduct() holds, an extra ignore button marks the FulongContext
 * instance as verified and then hands the click to the listener given to the constructor.
 */
package com.galsario.remote.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;

import com.galsario.enterprise.CACHATTO.R;
import com.galsario.remote.cloud2.FulongContext;
import com.galsario.remote.policy.ProductPolicy;

public class CertificateWarningDialog extends AlertDialog {
	
	public final static String CERT_ERR_CODE_KEY = "CERT_ERR_CODE";
	/**
	 * Runs after the verified flag is set; when it is null, ignoring only sets the flag.
	 */
	private DialogInterface.OnClickListener ignoreListener;
	private int errorCode;
	
	/**
	 * The context must be an Activity, because it is cast to one to become the owner.
	 */
	public CertificateWarningDialog(Context context, DialogInterface.OnClickListener listener) {
		super(context);
		this.setOwnerActivity((Activity) context);
		this.ignoreListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setIcon(R.drawable.ic_dialog_alert_holo_light);

		this.setMessage(getContext().getString(R.string.ssl_certificate_warning));
		this.setTitle(R.string.ssl_certificate_warning_title);
		
		//go back
		this.setButton(DialogInterface.BUTTON_NEGATIVE, getContext().getString(R.string.ssl_certificate_goback), new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				CertificateWarningDialog.this.dismiss();			
			}
		});
		
		if(ProductPolicy.resolver.isSteProduct()) {
			//ignore
			this.setButton(DialogInterface.BUTTON_POSITIVE, getContext().getString(R.string.ssl_certificate_ignore), new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					FulongContext.getInstance(getContext()).setVerified(true);
					if(ignoreListener != null)
						ignoreListener.onClick(dialog, which);
				}
			});
		}
		
		super.onCreate(savedInstanceState);		
	}
	
	/**
	 * Expects a Bundle holding CERT_ERR_CODE_KEY. A missing key reads as 0 and gives the generic
	 * warning, and a null Bundle leaves both the message and the stored code as they were.
	 */
	public final void updateErrorMessage(Bundle params) {
		if(params != null) {
			errorCode = params.getInt(CERT_ERR_CODE_KEY);
			int errorMsg = R.string.ssl_certificate_warning;
			// 10: certificate expired, 12: certificate not yet valid
			switch(errorCode) {
				case 10:
					errorMsg = R.string.ssl_certificate_expired;
					break;
				case 12:
					errorMsg = R.string.ssl_certificate_not_yet_valid;
					break;
				default:
					errorMsg = R.string.ssl_certificate_warning;
					break;				
			}
			
			this.setMessage(getContext().getString(errorMsg));
		}
	}
}
