/*
 * Shows a full-screen, titleless help overlay over a copy of the gamepad toolbar, with its profile
 * name fixed to a browsing-tools label. restoreState sets finishPending from a saved bundle. When
 * that flag is true, closing the overlay by the OK button or by cancelling sends message 109 to
 * the supplied handler. When it is false, closing sends nothing. The flag is read when the dialog
 * closes, so restoreState only has to run before the user closes it.
 */
package com.galsario.remote.xpad.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.galsario.enterprise.CACHATTO.R;
import com.galsario.remote.session.ScrollPanel;
import com.galsario.remote.utils.Common;

public class GamepadEditorHelpDialog extends Dialog 
{

	private Handler mHandler;
	
	private boolean finishPending = false;
	
	private SharedPreferences mPrefs = null;
	
	public final static String HELP_HINT_FINISH_KEY = "HELP_HINT_FINISH";

	private final static String BROWSING_TOOLS_NAME = "Browsing Tools(Win)";
	
	public GamepadEditorHelpDialog(Context context, Handler handler) {
		super(context, R.style.TransparentDialog);
		mHandler = handler;
		mPrefs = Common.getAppPreferences(context);
	}

	/**
	 * Runs only on cancel, meaning back or a touch outside the window; dismiss() does not call it.
	 */
	private OnCancelListener mCancelListener = new OnCancelListener() {
		
		@Override
		public void onCancel(DialogInterface dialog) {
			if(finishPending)	
				mHandler.obtainMessage(109).sendToTarget();

		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A touch outside the window cancels the dialog, which goes through mCancelListener.
		setCanceledOnTouchOutside(true);
		setContentView(R.layout.gamepad_editor_help_view2);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
		findViewById(R.id.gamepad_help_item_ok).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// dismiss() does not call the cancel listener, so this path sends message 109
				// itself; each way of closing sends it at most once.
				if (finishPending) {
                    mHandler.obtainMessage(109).sendToTarget();
                }
                
				dismiss();
			}
		});
		
		// Gives the toolbar views in this layout their highlight backgrounds.
		findViewById(R.id.xpad_toolbar_profilename_layout).setBackgroundResource(R.drawable.xpad_toolbar_profilename_bg_highlight);
		findViewById(R.id.xpad_toolbar).setBackgroundResource(R.drawable.xpad_oobe_toolbar_bg);
		
		((ScrollPanel)findViewById(R.id.xpad_toolbar_scrollpanel)).setForceNoScroll(true);
		((TextView)findViewById(R.id.profile_name)).setText(BROWSING_TOOLS_NAME);
		
		setOnCancelListener(mCancelListener);
	}

	/**
	 * Reads false when the key is absent; savedBundle must not be null.
	 */
	public void restoreState(Bundle savedBundle) {
		finishPending = savedBundle.getBoolean(HELP_HINT_FINISH_KEY);

	}

}
