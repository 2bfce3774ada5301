/*
 * Collects account credentials for a server (user, password, an optional domain and a save choice)
 * and reports them to a MessageHandler. Calls must run in order: construct with an Activity, show
 * so that onCreate builds the views, then call loadCredentials, which fills the fields from a
 * saved server entry and sets the handler. Submitting sends message 103 with the entered values
 * and dismisses the dialog; cancelling by button or back key sends message 105. The domain field
 * is shown or hidden by the domain switch.
 */
package com.galsario.remote.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.galsario.enterprise.CACHATTO.R;
import com.galsario.remote.MessageHandler;
import com.galsario.remote.serverlist.ServerListItem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PasswordDialog extends AlertDialog  implements View.OnClickListener {
	@SuppressWarnings("unused")
	private final static Logger LOG = LoggerFactory.getLogger("ST-View");

	/**
	 * View references found in onCreate; they stay null until the dialog has been created, so
	 * loadCredentials must come after show().
	 */
	private View contentPanel;
	private TextView serverNameText;
	private EditText userText;
	private EditText passwordText;
	private EditText domainText;
	private View domainContainer;
	private CompoundButton saveSwitch;
	private CompoundButton domainSwitch;
	private Button positiveButton;
	private Button negativeButton;
	private TextView warningView;
	
	/**
	 * Set by loadCredentials; it receives message 103 on submit and message 105 on cancel.
	 */
	private MessageHandler handler;
	
	/**
	 * The context must be an Activity. Touches outside the dialog do not close it.
	 */
	public PasswordDialog(Context context) {
		super(context);
		setOwnerActivity((Activity) context);
		setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The inflated layout supplies its own title area and buttons, so the built-in title bar
		// is removed and AlertDialog's own buttons are not used.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		View contentView = getLayoutInflater().inflate(R.layout.password_osc_dialog, null);
		setView(contentView);
		
		contentPanel = contentView.findViewById(R.id.pannel_content);	
		
		serverNameText = (TextView)contentView.findViewById(R.id.pannel_name);
		userText = (EditText)contentView.findViewById(R.id.user_text);
		passwordText = (EditText)contentView.findViewById(R.id.password_text);
		domainText = (EditText) contentView.findViewById(R.id.domain_text);
		domainContainer = contentView.findViewById(R.id.domain_container);
		warningView = (TextView)contentView.findViewById(R.id.warning_msg);
		warningView.setVisibility(View.GONE);
		
		saveSwitch = (CompoundButton)contentView.findViewById(R.id.save_switch);
		if(saveSwitch != null)
			saveSwitch.setChecked(false);
		
		// The domain field starts hidden and empty, to match an unchecked switch.
		domainSwitch = (CompoundButton)contentView.findViewById(R.id.domain_switch);
		domainSwitch.setChecked(false);
		domainContainer.setVisibility(View.GONE);
		
		if(domainSwitch != null) {
			// Turning the switch off also clears the domain text, so switching the domain off
			// discards whatever was typed.
			domainSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					domainContainer.setVisibility(isChecked ? View.VISIBLE : View.GONE);
					if(!isChecked) {
						domainText.setText("");
					}
				}
			});
			
			domainSwitch.setChecked(false);
		}
		
		TextWatcher watcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {				
			}
		};
		userText.addTextChangedListener(watcher);
		passwordText.addTextChangedListener(watcher);
		domainText.addTextChangedListener(watcher);	
		
		// Enter, on key-down, moves to the domain field when it is showing and otherwise submits
		// through the positive button's click handler. Returning false lets the key event go on to
		// default handling.
		passwordText.setOnKeyListener(new View.OnKeyListener() {			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if(keyCode == KeyEvent.KEYCODE_ENTER) {
					if(event.getAction() == KeyEvent.ACTION_DOWN) {
						if(domainContainer.isShown()) {
							domainText.requestFocus();
						}
						else
							positiveButton.performClick();
					}
				}
				return false;
			}
		});
		
		// Enter in the domain field submits, since it is the last field.
		domainText.setOnKeyListener(new View.OnKeyListener() {			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if(keyCode == KeyEvent.KEYCODE_ENTER) {
					
					if(event.getAction() == KeyEvent.ACTION_DOWN) {
						positiveButton.performClick();
					}
				}
				return false;
			}
		});
		
		passwordText.setTypeface(Typeface.SANS_SERIF);
		passwordText.setHintTextColor(0xff888888);
		
		positiveButton = (Button)contentView.findViewById(R.id.buttonPositive);	
		negativeButton = (Button)contentView.findViewById(R.id.buttonNegative);
		positiveButton.setOnClickListener(this);
		negativeButton.setOnClickListener(this);
		
	    // Runs for the negative button, which calls cancel(), and for the back key.
	    this.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// notify the handler that the dialog was cancelled
				handler.obtainMessage(105).sendToTarget();								
			}
		});
		
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Reads "hintType" and a ServerListItem stored under that class's simple name. With no Bundle,
	 * hintType stays -1; with a Bundle that lacks the key, it reads 0; neither value shows the
	 * warning. Without a saved item, every field is cleared and focus goes to the user field.
	 */
	public void loadCredentials(Bundle params, MessageHandler callback) {
		handler = callback;
		int hintType = -1;
		ServerListItem sli = null;
		if(params!=null) {
			hintType = params.getInt("hintType");
			sli = (ServerListItem)params.getSerializable(ServerListItem.class.getSimpleName());
		}
				
		if(sli != null) {
			userText.setText(sli.getOsAcct());
			passwordText.setText(sli.getOsPwd());
			domainText.setText(sli.getOsDomain());
			// The domain switch follows the saved domain: a saved "CORP" checks it, and the
			// listener then shows the domain field. This happens only when the layout has a save
			// switch.
			if(saveSwitch != null) {
				saveSwitch.setChecked(sli.getSaveOsc());
				domainSwitch.setChecked(!TextUtils.isEmpty(sli.getOsDomain()));
			}	
			// Focus goes to the first blank field, with spaces trimmed so that a user of "  "
			// counts as blank; if both fields are filled, focus stays where it was.
			if(userText.getText().toString().trim().isEmpty())
				userText.requestFocus();
			else if(passwordText.getText().toString().trim().isEmpty())
				passwordText.requestFocus();
			// Any exception while reading the server name is printed, and the name text is left
			// unchanged.
			try{
				serverNameText.setText(sli.getServer().getMacName());
			}catch(Exception e) {
				e.printStackTrace();
			}
		}
		else {
			userText.requestFocus();
			userText.setText("");
			passwordText.setText("");
			domainText.setText("");
			if(saveSwitch != null) {
				saveSwitch.setChecked(false);
				domainSwitch.setChecked(false);
			}
		}
				
		// hint type 13: the OS credentials were rejected
		switch(hintType) {
			// Shows the warning, clears the stale password and moves focus there so that only the
			// password needs retyping; this overrides the focus chosen above.
			case 13:
				warningView.setVisibility(View.VISIBLE);
				passwordText.setText("");
				passwordText.requestFocus();
				break;
			default:
				warningView.setVisibility(View.GONE);
				break;
		}
	}
	
	@Override
	public void onClick(View v) {		
		// The soft keyboard is hidden before either button acts.
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
		
		switch(v.getId()) {
			case R.id.buttonNegative:
				// Uses cancel() rather than dismiss() so that the cancel listener sends message
				// 105.
				this.cancel();
				break;
			
			case R.id.buttonPositive:
				// The user and domain are trimmed; the password is sent exactly as entered.
				String user = userText.getText().toString().trim();
				String password = passwordText.getText().toString();
				String domain = domainText.getText().toString().trim();
				// Without a handler nothing is sent and the dialog stays open. dismiss() rather
				// than cancel() is used, so a submit never also sends message 105.
				if(handler != null) {			
					Message m = handler.obtainMessage(103);
					Bundle b = new Bundle();
					b.putString("User", user);
					b.putString("Password", password);
					b.putString("Domain", domain);
					b.putBoolean("SaveCredential", saveSwitch.isChecked());
					m.setData(b);
					m.sendToTarget();
					this.dismiss();
				}
				break;
	
			default:
				break;
		}			
	}
}
