/*
 * Shows a failure title and message taken from the fragment's arguments, with a single OK button
 * and clickable links in the message. The listeners given to the two setters are read when the
 * dialog is built and when it is cancelled, so set them before showing. updateMessage and
 * updateTitle change the text of a dialog that is already on screen.
 */
package com.galsario.remote.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.util.Linkify;
import android.widget.TextView;

import com.galsario.enterprise.CACHATTO.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FailedDialogFragment extends DialogFragment {
	
	public final static String FAILED_TAG = "DIALOG_FAILED_TAG";
	
	private final static Logger LOG = LoggerFactory.getLogger("ST-Main");
	private DialogInterface.OnClickListener positiveListener;
	private DialogInterface.OnCancelListener cancelListener;
	
	public void setPositiveListener(DialogInterface.OnClickListener listener) {
		positiveListener = listener;
	}
	
	public void setCancelListener(DialogInterface.OnCancelListener listener) {
		cancelListener = listener;
	}
	
	/**
	 * Arguments holding "title" and "message" strings must be set before the fragment is shown.
	 */
	@NonNull
    @Override
    public Dialog onCreateDialog( Bundle savedInstanceState) {        	
    	String title, message;
    	
    	//extract message data
    	title = getArguments().getString("title");
    	message = getArguments().getString("message");
       
    	//create dialog
    	AlertDialog dialog = new AlertDialog.Builder(getActivity())
    	   .setTitle(title)
    	   .setMessage(message)
    	   .create();
    	
    	// set up listener (OK button)
    	if(positiveListener != null) {
    		// OK sits in the negative button slot. With no caller listener an empty one is used,
    		// and the button still closes the dialog through AlertDialog's default handling.
    		dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.ok_button), positiveListener);
    	}
    	else {
    		dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.ok_button), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {					
				}
			});
    	}
    	
    	return dialog;
    }	
	
	//setup text view links
	@Override	
	public void onStart() {
		super.onStart();
				
		// This runs in onStart because the message view exists only once the dialog is showing.
		// addLinks links the text already there, and setAutoLinkMask makes later setText calls,
		// such as those from updateMessage, link their text too.
		TextView messageView = (TextView) this.getDialog().findViewById(android.R.id.message);
		if (messageView != null) {
			int linkMask = Linkify.ALL;
			Linkify.addLinks(messageView, linkMask);
			messageView.setAutoLinkMask(linkMask);
		}

	}
	
	/**
	 * Forwards after the fragment's own cancel handling, so cancelling by the back key or an
	 * outside touch reaches the caller's listener.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		if(cancelListener != null)
			cancelListener.onCancel(dialog);
	}
	
	public void updateMessage(String message) {		
		AlertDialog dialog = (AlertDialog) this.getDialog();
		// Does nothing when the fragment has no dialog yet.
		if (dialog != null) {
			dialog.setMessage(message);
		}
	}
	
	public void updateTitle(String title) {
		this.getDialog().setTitle(title);
	}
}
