/*
 * Collects a proxy user name and password, stores them in AppPreferences with the password
 * encrypted, and then asks the owner activity to rerun the action that needed the proxy. onCreate
 * inflates the form, binds the two fields and installs key handlers, the title, the buttons and
 * the dismiss listener. prepareDialog, called after creation, puts the default proxy host and port
 * in the title, records the dialog type from args and clears both fields. On OK, onClick encrypts
 * and saves the credentials, and notifyOwnerActivity then posts a call whose target activity class
 * is chosen by that type.
 */
package com.galsario.remote.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Proxy;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.galsario.enterprise.CACHATTO.R;
import com.galsario.remote.cloud.portal.ActivateDeviceActivity;
import com.galsario.remote.cloud.portal.CreateAccountActivity;
import com.galsario.remote.cloud.portal.InitPasswordActivity;
import com.galsario.remote.cloud.portal.OOBELoginActivity;
import com.galsario.remote.cloud.portal.ResetPwdActivity;
import com.galsario.remote.cloud.portal.STELoginActivity;
import com.galsario.remote.codec.SecureStringCipher;
import com.galsario.remote.preference.AppPreferences;
import com.galsario.remote.utils.Common;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProxyAuthDialog extends AlertDialog implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener {
	private final static Logger LOG = LoggerFactory.getLogger("ST-View");

	/**
	 * notifyOwnerActivity acts on types 1, 2 and 6 and on the bare values 7 and 8. Types 3 to 5
	 * fall to its default branch and trigger no call.
	 */
	public final static int TYPE_CREATE_ACCOUNT = 1;
	public final static int TYPE_LOGIN = 2;
	public final static int TYPE_3 = 3;
	public final static int TYPE_4 = 4;
	public final static int TYPE_5 = 5;
	public final static int TYPE_RESET_PASSWORD = 6;

	/**
	 * prepareDialog replaces this with the "TYPE" int from args, which is 0 when the key is
	 * missing; 0 also triggers no owner call.
	 */
	private int dialogType = TYPE_4;
	private EditText userNameEdit;
	private EditText passwordEdit;

	public ProxyAuthDialog(Context context) {
		super(context);
		// The context must be an Activity, or this cast throws ClassCastException.
		this.setOwnerActivity((Activity) context);
	}

	/** Called when {@link #show} triggered. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LOG.trace("ProxyAuthorizationDialog::onCreate+");

		LayoutInflater inflater = getLayoutInflater();
		View loginForm = inflater.inflate(R.layout.proxy_dialog, null);
		setView(loginForm);

		bindViews(loginForm);
		initListeners();

		super.onCreate(savedInstanceState);
		LOG.trace("ProxyAuthorizationDialog::onCreate-");

	}

	private void bindViews(View loginForm) {
		userNameEdit = (EditText) loginForm.findViewById(R.id.name_edittext);
		passwordEdit = (EditText) loginForm.findViewById(R.id.pwd_edittext);
	}

	private void initListeners() {

		userNameEdit.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean handled = true;
				// Enter moves focus to the password field and is consumed only for the matching
				// action value. Every other key or action returns false and is left to the field.
				if ((keyCode == KeyEvent.KEYCODE_ENTER) && (1 == event.getAction())) {
					passwordEdit.requestFocus();
				} else {
					handled = false;
				}
				return handled;
			}
		});

		passwordEdit.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
					// Enter in the password field clicks OK, which saves the credentials and
					// notifies the owner.
					return getButton(AlertDialog.BUTTON_POSITIVE).performClick();
				}
				return false;
			}
		});

		setTitle(getContext().getResources().getString(R.string.proxy_auth_title));

		setButton(AlertDialog.BUTTON_POSITIVE, getContext().getString(R.string.ok_button), this);
		setButton(AlertDialog.BUTTON_NEGATIVE, getContext().getString(R.string.cancel_button), this);

		// This object is the dismiss listener, but its onDismiss does nothing.
		setOnDismissListener(this);
	}

	public void prepareDialog(Bundle args) {
		LOG.trace("ProxyAuthorizationDialog::onPrepareDialog+");

		String host = Proxy.getDefaultHost();
		int port = Proxy.getDefaultPort();

		String title = getContext().getString(R.string.proxy_auth_title);

		// When no default proxy host is set, the title stays the plain string. For example, host h
		// with port 8080 gives the title followed by a newline and "h : 8080".
		if (!TextUtils.isEmpty(host)) {
			String proxyHostPort = new StringBuilder().append(host.toString()).append(" : ").append(port).toString();
			title = new StringBuilder().append(title).append("\n").append(proxyHostPort).toString();
		}

		setTitle(title);

		// A null args bundle throws here, after the title has already been changed.
		dialogType = args.getInt("TYPE", 0);

		userNameEdit.setText("");
		passwordEdit.setText("");

		LOG.trace("ProxyAuthorizationDialog::onPrepareDialog-");
	}

	private void notifyOwnerActivity() {
		// The Handler binds to the calling thread's looper. Posting defers the owner call until
		// the current click handling has finished.
		new Handler().post(new Runnable() {

			public void run() {
				// Each case casts the owner activity to one specific class, so an owner of a
				// different class throws ClassCastException when the posted call runs. Type 2
				// picks between two login activities using Common.isStEProduct.
				switch (dialogType) {
				case TYPE_CREATE_ACCOUNT:
					((CreateAccountActivity) getOwnerActivity()).triggerCreate();
					break;
				case TYPE_LOGIN:
					if (Common.isStEProduct()) {
						((STELoginActivity) getOwnerActivity()).performSignIn();
					} else {
						((OOBELoginActivity) getOwnerActivity()).triggerSignIn();
					}
					break;
				case TYPE_RESET_PASSWORD:
					((ResetPwdActivity) getOwnerActivity()).triggerReset();
					break;
				case 7:
					((InitPasswordActivity) getOwnerActivity()).clickInitButton();
					break;
				case 8:
					((ActivateDeviceActivity) getOwnerActivity()).retryActivation();
					break;
				default:
					break;
				}
			}
		});
	}

	/** Called when dialog button clicked. */
	public void onClick(DialogInterface dialog, int which) {

		switch (which) {
		case AlertDialog.BUTTON_POSITIVE:

			AppPreferences appPrefs = new AppPreferences(getContext());
			String username = userNameEdit.getText().toString();
			String password = passwordEdit.getText().toString();
			String encryptedPassword = null;

			// If encryption throws, the error is logged, nothing is stored and the owner is not
			// notified.
			try {
				encryptedPassword = SecureStringCipher.getInstance(getContext()).encrypt(password);
			} catch (Exception e) {
				ProxyAuthDialog.LOG.error(new StringBuilder().append("ProxyAuthorizationDialog::onClick e:")
						.append(e.toString()).toString());
				break;
			}

			// The name is saved only after encryption has succeeded, so the name and the encrypted
			// password are stored together.
			appPrefs.setProxyName(username);
			appPrefs.setProxyPwd(encryptedPassword);

			// Notifying comes after saving, so the new credentials are already in preferences when
			// the owner's method runs.
			notifyOwnerActivity();

			break;

		// Cancel saves nothing and does not notify the owner; the dialog just closes.
		case AlertDialog.BUTTON_NEGATIVE:

			break;
		}
	}

	public void onDismiss(DialogInterface dialog) {

	}

}
