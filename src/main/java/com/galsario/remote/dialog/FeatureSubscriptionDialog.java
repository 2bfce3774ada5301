/*
 * Shows a titleless notice about a feature subscription. Its Close button only dismisses the
 * dialog, and its OK button opens a support web page through the owner activity. The constructor
 * casts the context to Activity, so passing any other context throws ClassCastException.
 */
package com.galsario.remote.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;

import com.galsario.enterprise.CACHATTO.R;

public class FeatureSubscriptionDialog extends AlertDialog {
	public FeatureSubscriptionDialog(Context context) {
		super(context);
		
		this.setOwnerActivity((Activity)context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The title feature has to be requested before super.onCreate installs the window content,
		// because the window rejects feature requests after that.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setMessage(getContext().getString(R.string.feature_subscription_info));
		
		setButton(AlertDialog.BUTTON_NEGATIVE, getContext().getString(R.string.close_button), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dismiss();
			}
		});

		setButton(AlertDialog.BUTTON_POSITIVE, getContext().getString(R.string.ok_button), new DialogInterface.OnClickListener() {
	         public void onClick(DialogInterface dialog, int whichButton) {	        	 
	            Uri uri = Uri.parse("http://support.example/entries/22456403");
	            Intent intent = new Intent("android.intent.action.VIEW", uri);
	            // With NO_HISTORY the opened page is not kept in the back stack once the user
	            // leaves it.
	            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
	 
	            try {
	                // If no app can handle the view intent, startActivity throws. The exception is
	                // ignored, and dismiss is skipped, so the dialog stays open.
	                getOwnerActivity().startActivity(intent);
	                dismiss();
	            }catch(Exception e){
	            }
	        }
	     });

		super.onCreate(savedInstanceState);
	}
}
