/*
 * Shows a full-screen progress overlay, on a transparent dialog theme, while a connection is being
 * made. onCreate inflates the layout and keeps the message, panel and cancel button, and
 * applyState then restyles them for one of four situations chosen from a Bundle of boolean flags.
 * Touches outside the overlay are ignored, so the user can leave only through the cancel button or
 * the back key.
 */
package com.galsario.remote.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galsario.enterprise.CACHATTO.R;
import com.galsario.remote.policy.ProductPolicy;
import com.galsario.remote.utils.Common;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnectionProgressDialog extends Dialog implements View.OnClickListener {
	
	/**
	 * Flag keys read by applyState; when more than one is true, PRE_LOGIN takes precedence over
	 * WAKE_CONNECT, which takes precedence over AUTO_CONNECT.
	 */
	public final static String PRE_LOGIN = "PreLogin";
	public final static String WAKE_CONNECT = "WakeConnect";
	public final static String AUTO_CONNECT = "AutoConnect";
		
	@SuppressWarnings("unused")
	private final static Logger LOG = LoggerFactory.getLogger("ST-View");

	private TextView messageView = null;
	private ViewGroup panel = null;
	private Button cancelButton = null;
	
	public ConnectionProgressDialog (Context context) {
		super(context, R.style.TransparentDialog);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		View view = this.getLayoutInflater().inflate(R.layout.connection_progress, null);
		setContentView(view);
		
		// Makes the window fill the screen both ways, so the panel background covers whatever lies
		// behind it.
		this.getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		
		messageView = (TextView)(view.findViewById(R.id.message));
		panel = (ViewGroup)view.findViewById(R.id.panel);
		cancelButton = (Button)view.findViewById(R.id.cancel);
		cancelButton.setOnClickListener(this);
		setCanceledOnTouchOutside(false);
		
		super.onCreate(savedInstanceState);
	}	
	
	/**
	 * Must run after onCreate, because it uses the views found there. A null Bundle gives the
	 * plain connecting screen on black; a Bundle with none of the three flags set changes only the
	 * progress bar and keeps the earlier text and background.
	 */
	public void applyState(Bundle params) {
		ProgressBar pgBar = (ProgressBar) this.findViewById(R.id.progress);
		pgBar.setVisibility(View.GONE);
		pgBar.setVisibility(View.VISIBLE);
		
		if(params != null) {
			int bgColor = getContext().getResources().getColor(R.color.screen_dark_transparent);
			if(params.getBoolean(PRE_LOGIN, false)) { // show oobe-lite style dialog				
				// Pre-login uses a background chosen by product, and if none of the three product
				// checks matches, the panel keeps its current background. The cancel button is
				// hidden on this screen.
				if(Common.isStEProduct())
					panel.setBackgroundResource(R.drawable.oobe_lite_bg_ste);
				else if(ProductPolicy.resolver.isStpProduct())
					panel.setBackgroundResource(R.drawable.oobe_lite_bg);
				else if(ProductPolicy.resolver.isStbProduct())
					panel.setBackgroundResource(R.drawable.oobe_lite_bg_stb);
					
				messageView.setText(R.string.prelogin_msg);
				cancelButton.setVisibility(View.GONE);
			} 
			else if(params.getBoolean(WAKE_CONNECT, false)) {
				// Waking and auto-connect share the translucent dark color but differ in text and
				// button label: waking labels the button as a return to the server list.
				panel.setBackgroundColor(bgColor);
				messageView.setText(R.string.waking);
				cancelButton.setText(R.string.back_to_serverlist);
				cancelButton.setVisibility(View.VISIBLE);		
			}			
			else if(params.getBoolean(AUTO_CONNECT, false)) {
				panel.setBackgroundColor(bgColor);
				messageView.setText(R.string.auto_connect_message);
				cancelButton.setText(R.string.cancel_button);
				cancelButton.setVisibility(View.VISIBLE);		
			}
		}
		else { // show connecting dialog
			panel.setBackgroundColor(Color.BLACK);
			messageView.setText(R.string.connecting);
			cancelButton.setText(R.string.cancel_button);
			cancelButton.setVisibility(View.VISIBLE);	
		}
	}
	
	/**
	 * Only the cancel button is wired to this handler; cancel() runs any cancel listener the
	 * caller attached.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			
			case R.id.cancel:
				this.cancel();
				break;
				
			default:
				break;
		}
	}

}
