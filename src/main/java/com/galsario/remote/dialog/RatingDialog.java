/*
 * Builds one of two prompts, chosen by the dialogType passed to the constructor. Type 0x000A is a
 * rating prompt that opens the app's store page, and type 23 is a share prompt that calls shareApp
 * on the owner MainActivity. In both prompts, Yes and No clear the matching ask flag in
 * AppPreferences, remind-me-later only dismisses, and a dismiss listener adds one to a
 * later-counter. Any other type sets no content before super.onCreate.
 */
package com.galsario.remote.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.galsario.enterprise.CACHATTO.R;
import com.galsario.remote.MainActivity;
import com.galsario.remote.preference.AppPreferences;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RatingDialog extends AlertDialog {
	private final static Logger LOG = LoggerFactory.getLogger("ST-View");
	
	private int dialogType;
	
	/**
	 * The owner is passed separately from the context, so the context itself does not need to be
	 * an Activity.
	 */
	public RatingDialog(Context context, Activity owner, int dialogType) {
		super(context);
		
		this.setOwnerActivity(owner);
		this.dialogType = dialogType;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		switch (dialogType) {
		case 0x000A:
			String market = "Google Play";
			// The store name is formatted into the rating_message string resource.
			String message = String.format(getContext().getString(R.string.rating_message), market);
			
			setTitle(R.string.rating_title);
			setMessage(message);
			
			setButton(AlertDialog.BUTTON_POSITIVE, getContext().getString(R.string.rating_yes), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// update ask rating flag
			    	AppPreferences prefsApp = new AppPreferences(getContext());
			    	// The flag is cleared before launching, so the prompt counts as answered even
			    	// when the store page fails to open.
			    	prefsApp.setAskRating(false);
			    	
			    	// launch market page
			    	Uri uri = Uri.parse("market://details?id=com.galsario.enterprise.CACHATTO");
			    	
		            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		 
		            try {
		                getOwnerActivity().startActivity(intent);
		                dismiss();
		            }catch(Exception e){
		            }
			    }
			});

			setButton(AlertDialog.BUTTON_NEGATIVE, getContext().getString(R.string.rating_no), new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int which) {
			    	// update ask rating flag
			    	AppPreferences prefsApp = new AppPreferences(getContext());
			    	prefsApp.setAskRating(false);
			    	
			    	dismiss();
			    }
			});
			
			setButton(AlertDialog.BUTTON_NEUTRAL, getContext().getString(R.string.rating_remind_me_later), new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int which) {
			    	dismiss();
			    }
			});
			
			// This fires on every dismissal, including after Yes or No, not only after
			// remind-me-later; for example, a stored count of 2 becomes 3.
			setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					AppPreferences prefsApp = new AppPreferences(getContext());
					int count = prefsApp.getAskRatingLater();
					count++;
					prefsApp.setAskRatingLater(count);
				}
			});
			
			break;		
		case 23:
			setTitle(R.string.app_galsario);
			setMessage(getContext().getString(R.string.share_message));
			
			// As with the rating prompt, each dismissal of the share prompt adds one to its own
			// later-counter, whichever button closed it.
			setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					AppPreferences prefsApp = new AppPreferences(getContext());
					int count = prefsApp.getAskShareLater();
					count++;
					prefsApp.setAskShareLater(count);
				}
			});
			
			setButton(AlertDialog.BUTTON_POSITIVE, getContext().getString(R.string.share_yes), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// update ask share flag
			    	AppPreferences prefsApp = new AppPreferences(getContext());
			    	// The share flag is cleared before sharing is attempted, so a failed share
			    	// still counts as answered.
			    	prefsApp.setAskShare(false);	
			    	
					try {
						((MainActivity)getOwnerActivity()).shareApp();
						dismiss();
			        }catch(Exception e){
			        }
			    }
			});

			setButton(AlertDialog.BUTTON_NEGATIVE, getContext().getString(R.string.rating_no), new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int which) {
			    	// update ask share flag
			    	AppPreferences prefsApp = new AppPreferences(getContext());
			    	prefsApp.setAskShare(false);
			    	
			    	dismiss();
			    }
			});
			
			setButton(AlertDialog.BUTTON_NEUTRAL, getContext().getString(R.string.rating_remind_me_later), new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int which) {
			    	dismiss();
			    }
			});
		}
		
		// For types other than the two handled, this builds an AlertDialog with no title, message
		// or buttons.
		super.onCreate(savedInstanceState);
	}
}
