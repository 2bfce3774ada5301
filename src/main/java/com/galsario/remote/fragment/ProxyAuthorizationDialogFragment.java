/*
 * Asks for a proxy user name and password in an AlertDialog whose title shows the default proxy
 * host and port when one is set. The hosting activity must implement GetMessageInterface; the
 * Message it supplies names the Handler that receives MESSAGE_PROXY_OK. Pressing OK, or Enter in
 * the password field, stores the name and encrypted password in AppPreferences and then sends that
 * message; Cancel only dismisses.
 */
package com.galsario.remote.fragment;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.net.Proxy;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.galsario.enterprise.CACHATTO.R;
import com.galsario.remote.GetMessageInterface;
import com.galsario.remote.codec.SecureStringCipher;
import com.galsario.remote.preference.AppPreferences;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@TargetApi(11)
public class ProxyAuthorizationDialogFragment extends DialogFragment 
	implements DialogInterface.OnClickListener{
		
	/**
	 * What code sent to the activity's handler once the credentials are saved.
	 */
	public final static int MESSAGE_PROXY_OK = 40;		
	
	public static final String PROXY_ALERT_TAG = "DIALOG_PROXY_ALERT_TAG";
	
	private static final Logger LOG = LoggerFactory.getLogger("ST-View");
	
	/**
	 * Set in onCreateDialog to send MESSAGE_PROXY_OK; onClick calls it only after the credentials
	 * are stored.
	 */
	private DialogInterface.OnClickListener positiveListener = null;

	private EditText nameEditText;
	private EditText pwdEditText;
	
	private void setPositiveListener(DialogInterface.OnClickListener listener) {
		positiveListener = listener;
	}
		
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		final DialogInterface.OnClickListener inner = this;
		
		if (LOG.isTraceEnabled()) {
			LOG.trace("");
		}
		

		// A ClassCastException results if the activity does not implement GetMessageInterface.
		Message msg = ((GetMessageInterface)getActivity()).getMessage();
		assert msg!=null;
		
		final Message message = msg;
		
		setPositiveListener(new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				// The reply goes to the handler the supplied message targets; the supplied message
				// itself is not sent.
				Handler hd = message.getTarget(); 
				hd.obtainMessage(MESSAGE_PROXY_OK).sendToTarget();
			}
		});
		
		
		
		LayoutInflater i = getActivity().getLayoutInflater();
		View v =  i.inflate(R.layout.proxy_dialog, null);
	

		
		// OK goes to this fragment's onClick, which saves before signalling; Cancel just
		// dismisses.
		AlertDialog d = new AlertDialog.Builder(getActivity())
			.setView(v)
			.setTitle(R.string.proxy_auth_title)
			.setCancelable(true)
			.setPositiveButton(getString(R.string.ok_button),  inner)
			.setNegativeButton(getString(R.string.cancel_button), new DialogInterface.OnClickListener() {
						
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			})
			.create();		
		
		return d;
			

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		if (LOG.isTraceEnabled()) {
			LOG.trace("");
		}
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onStart() {
		if (LOG.isTraceEnabled()) {
			LOG.trace("");
		}
		

		
		super.onStart();

		
		// Views are looked up here, after super.onStart has shown the dialog, so its content
		// exists.
		nameEditText = (EditText) getDialog().findViewById(R.id.name_edittext);
		pwdEditText = (EditText) getDialog().findViewById(R.id.pwd_edittext);

    	nameEditText.setOnKeyListener(new View.OnKeyListener() {
    
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				
				boolean key_cosumed = false;
				
				// Enter on key up in the name field moves focus to the password field and consumes
				// the key.
				if(keyCode == KeyEvent.KEYCODE_ENTER && KeyEvent.ACTION_UP == event.getAction()) {
					pwdEditText.requestFocus();
					key_cosumed = true;
				}
	
				return key_cosumed;
			}
    	});
    	
    	
    	pwdEditText.setOnKeyListener(new View.OnKeyListener() {
        
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				
				boolean key_cosumed = false;
				
				// Enter on key down in the password field presses OK as if tapped, consuming the
				// key when a click listener ran.
				if(keyCode == KeyEvent.KEYCODE_ENTER && KeyEvent.ACTION_DOWN == event.getAction()) {
					AlertDialog dialog = (AlertDialog) getDialog();
					
					key_cosumed = dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
				}

				return key_cosumed;
			}
    	});
		
		
		
		String proxy_ip = Proxy.getDefaultHost();
		int proxy_port = Proxy.getDefaultPort();		
		
		String translated_title = getString(R.string.proxy_auth_title);
		// E.g. host H and port 8080 give the title, a newline, then "H : 8080"; with no host only
		// the title is used.
		final String actionbat_title = !TextUtils.isEmpty(proxy_ip)?  
				(translated_title + "\n" + proxy_ip.toString() + " : " +proxy_port) : translated_title; 
		getDialog().setTitle(actionbat_title);
    	
    	// Both fields are cleared each time the dialog starts, so earlier input is not shown
    	// again.
    	nameEditText.setText("");
    	pwdEditText.setText("");


	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		
		if (LOG.isTraceEnabled()) {
			LOG.trace("");
		}
		
		// Only the positive button reaches this listener; Cancel has its own.
		switch (which) {
		case AlertDialog.BUTTON_POSITIVE: {					
			
	        AppPreferences appPreferences = new AppPreferences(getActivity().getApplicationContext());
	        
	        String t_name = nameEditText.getText().toString();
	        String t_pwd  = pwdEditText.getText().toString();
	        
	        String encrypted_pwd = null;
			try {
				// If encryption throws, nothing is stored and no success is signalled.
				encrypted_pwd = SecureStringCipher.getInstance(getActivity().getApplicationContext()).encrypt(t_pwd);
			} catch (Exception e) {
				LOG.error(e.toString(), e);
				break;
			} 
					        
	        // Stored under the keys the HTTP client reads (getProxyName/getProxyPwd).
	        appPreferences.setProxyName(t_name);
	        // The password is stored only in encrypted form.
	        appPreferences.setProxyPwd(encrypted_pwd);		
	        
			if (positiveListener != null) {
				positiveListener.onClick(dialog, which);
			}
			break;							
		}
		}
	}	
}
