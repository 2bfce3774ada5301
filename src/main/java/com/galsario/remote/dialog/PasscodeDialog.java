/*
 * Collects a passcode in a custom-layout alert dialog and hands it to the caller by filling in and
 * sending a caller-supplied Message. onCreate inflates the layout and routes OK and Cancel to this
 * class's onClick. prepareDialog uses findViewById and getButton, so it must run after the dialog
 * has been created; it resets the field, title and buttons for each showing. On OK, onClick reads
 * the field into enteredText and sends the callback with the text as its obj. Cancel only hides
 * the keyboard before the dialog closes.
 */
package com.galsario.remote.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsario.enterprise.CACHATTO.R;
import com.galsario.remote.utils.ViewUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Passcode input dialog
 */
public class PasscodeDialog extends AlertDialog implements DialogInterface.OnClickListener {
	private final static Logger LOG = LoggerFactory.getLogger("ST-View");

	/**
	 * Stays null until setCallback is called; while it is null, OK sends nothing.
	 */
	private Message callback;
	/**
	 * Holds the text read on the last OK click and is reset to empty each time onCreate runs.
	 */
	private String enteredText = "";

	public PasscodeDialog(Context context) {
		super(context);
		// The context must be an Activity, or this cast throws ClassCastException.
		this.setOwnerActivity((Activity) context);
		// Touches outside the dialog do not close it, so the user has to pick a button or press
		// back.
		this.setCanceledOnTouchOutside(false);
	}

	/**
	 * Sets the message that is sent with the entered passcode when the positive button is clicked.
	 */
	public void setCallback(Message callback) {
		this.callback = callback;
	}

	/** Called when {@link #show} triggered. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LOG.trace("+");

		enteredText = "";

		LayoutInflater inflater = getLayoutInflater();
		View loginForm = inflater.inflate(R.layout.passcode_dialog, null);
		setView(loginForm);

		// API 11 and newer get the Holo light alert icon from the app resources, while older
		// versions get the platform alert drawable.
		setIcon(Build.VERSION.SDK_INT >= 11 ? R.drawable.ic_dialog_alert_holo_light : android.R.drawable.ic_dialog_alert);

		// initialize input fields
		EditText passcode = (EditText) loginForm.findViewById(R.id.pwd_edittext);

		TextWatcher textwatcher = new TextWatcher() {

			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		};

		passcode.addTextChangedListener(textwatcher);

		// the enter key triggers the positive button
		passcode.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
					// Only ACTION_DOWN is handled, so one Enter press clicks OK once. Returning
					// performClick's result consumes the key when a click listener ran.
					return getButton(DialogInterface.BUTTON_POSITIVE).performClick();
				}

				return false;
			}
		});

		passcode.setTypeface(Typeface.SANS_SERIF);
		passcode.setHintTextColor(Color.GRAY);

		setTitle(R.string.app_galsario);

		// Both buttons share this object's onClick, which tells them apart by the which argument.
		setButton(AlertDialog.BUTTON_POSITIVE, getContext().getString(R.string.ok_button), this);
		setButton(AlertDialog.BUTTON_NEGATIVE, getContext().getString(R.string.cancel_button), this);

		// setView and setButton come first so that super.onCreate builds the alert layout with the
		// custom view and both buttons.
		super.onCreate(savedInstanceState);

		LOG.trace("-");
	}

	/** Set dialog with the message given in args */
	public void prepareDialog(Bundle args) {
		// A null args bundle throws here. A missing or empty message leaves the title set in
		// onCreate.
		final String message = args.getString("message");

		EditText passcode = (EditText) findViewById(R.id.pwd_edittext);
		TextView pwdMessage = (TextView) findViewById(R.id.pwd_message);
		// The icon id is looked up by name through ViewUtil; when no such view exists,
		// findViewById returns null and the hiding step is skipped.
		ImageView icon = (ImageView) findViewById(ViewUtil.getIdByName("icon"));
		if (null != icon) {
			icon.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(message)) {
			this.setTitle(message);
		}
		passcode.setText("");
		// The hint is a fixed English string rather than a string resource.
		passcode.setHint("Input your passcode");
		passcode.setVisibility(View.VISIBLE);
		pwdMessage.setVisibility(View.GONE);
		// getButton returns buttons only once the dialog has been created, so calling
		// prepareDialog before show fails here or at the earlier findViewById results.
		getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
		getButton(AlertDialog.BUTTON_NEGATIVE).setText(R.string.cancel_button);

	}

	/** Called when dialog button clicked. */
	public void onClick(DialogInterface dialog, int which) {

		// Hide the soft keyboard.
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
		// The keyboard is hidden for every button before the switch decides what else to do.
		imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);

		switch (which) {
		case AlertDialog.BUTTON_POSITIVE:

			EditText passcode = (EditText) findViewById(R.id.pwd_edittext);

			// For example, typing 1234 and pressing OK sends the callback with obj set to the
			// String "1234".
			enteredText = passcode.getText().toString();
			if (null != callback) {
				callback.obj = enteredText;
				callback.sendToTarget();
			}

			break;

		default:
			break;
		}

	}

}
