/*
 * Shows the app's settings as a header-based preference screen, picks its header list from the
 * product policy, and reacts to session events while open. onCreate sets up the action bar and the
 * multi-pane flag, and may jump straight to the account page. It also registers a local receiver
 * for auth-failure broadcasts and, when idle detection is on, observes the shared IdleDetector;
 * onDestroy undoes both. An auth failure leads through showAuthError to dialog 29, which
 * onPrepareDialog fills and whose button restarts at login. getHeadersResource serves both
 * onBuildHeaders and isValidFragment, so the fragments allowed to load match the headers shown.
 */
package com.galsario.remote.preference.pad;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.galsario.enterprise.CACHATTO.R;
import com.galsario.remote.ActionBarHelper;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.dialog.LoginErrorDialog;
import com.galsario.remote.dialog.LoginTimeoutDialog;
import com.galsario.remote.policy.ProductPolicy;
import com.galsario.remote.session.support.IdleDetector;
import com.galsario.remote.utils.Common;
import com.galsario.remote.utils.NetworkHelper;
import com.galsario.remote.utils.ViewUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PreferenceSettings extends PreferenceActivity {
	private static final Logger LOG = LoggerFactory.getLogger("ST-View");

	/**
	 * Set from the launching intent's showNotification extra and read only in onCreate, to decide
	 * whether to open the account page directly.
	 */
	private boolean showNotification = false;
	protected BroadcastReceiver authFailedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// If the intent has no extras, no dialog is shown at all. A missing or empty Message
			// still shows the dialog, just without a custom text.
			if (intent.getAction().equals("BC_BE_BASE_AUTH_FAILED")) {
				Bundle bundle = intent.getExtras();

				if (bundle != null) {
					String msg = bundle.getString("Message");

					showAuthError(msg);
				}
			}
		}
	};

	/**
	 * Registered with the app-wide IdleDetector in onCreate and removed in onDestroy; the cast
	 * assumes only an IdleDetector notifies it. On TIMEOUT the settings screen closes itself, and
	 * other states are only logged.
	 */
	private Observer idleObserver = new Observer() {
		@Override
		public void update(Observable idleDetector, Object data) {
			IdleDetector detector = (IdleDetector) idleDetector;
			IdleDetector.State state = detector.getState();
			LOG.trace("state:{}", state);

			if (IdleDetector.State.TIMEOUT == state) {
				PreferenceSettings.this.finish();
			}
		}

	};

	@Override
    @SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBarHelper actionbar = new ActionBarHelper(this);
		actionbar.setTitleRes(R.string.menu_settings);
		actionbar.setHomeAsUp(true,0);
		// Stores this activity's pane mode in ViewUtil, so the ViewUtil.isMultiPane check below
		// sees it.
		ViewUtil.setMultiPane(isMultiPane());

		// The extra is read only when the intent carries no data URI, and it is then removed from
		// the intent. Any failure, such as an intent without extras, is swallowed and leaves
		// showNotification false.
		if (TextUtils.isEmpty(getIntent().getDataString())) {
			try {
				showNotification = getIntent().getExtras().getBoolean("showNotification");
				getIntent().removeExtra("showNotification");
			} catch (Exception e) {
			}
		}

		// In single-pane mode the account page opens at once, in a screen of its own (since API 21
		// startPreferencePanel puts it in the hidden page frame). In multi-pane mode nothing opens.
		if (showNotification && !ViewUtil.isMultiPane()) {
			startWithFragment("com.galsario.remote.preference.pad.FragmentGalsarioAccount", null, null, 0, 0, 0);
		}

		// for auth error
		IntentFilter filter = new IntentFilter();
		filter.addAction("BC_BE_BASE_AUTH_FAILED");
		// Paired with unregisterReceiver in onDestroy.
		LocalBroadcastManager.getInstance(this).registerReceiver(authFailedReceiver, filter);

		// Idle tracking is attached only when the flavor enables it and the app has a detector;
		// onDestroy checks the same condition before detaching.
		if (((RemoteApp) getApplicationContext()).getFlavorConst().isIdleDetectEnabled()) {
			IdleDetector idleDetector =	((RemoteApp) getApplicationContext()).getIdleDetector();
			if (null != idleDetector) {
				idleDetector.addObserver(idleObserver);
			}
		}
	}

    @SuppressWarnings("deprecation")
	@Override
	public void onBuildHeaders(List<Header> target) {
		loadHeadersFromResource(getHeadersResource(), target);
		
		// Runs after the header list is filled from XML, so it works on the loaded headers.
		ViewUtil.setupHeaders(this);
	}

	/**
	 * STE products get the STE list even when ads are enabled. Other products get the full list
	 * when ads are enabled, and the hide_specifyip list otherwise.
	 */
	private int getHeadersResource() {
		ProductPolicy policy = ProductPolicy.resolver.getPolicy();
		if (ProductPolicy.resolver.isSteProduct()) {
			return R.xml.preference_headers_settings_hide_specifyip_ste;
		} else if (policy.isAdsEnabled()) {
			return R.xml.preference_headers_settings;
		}
		return R.xml.preference_headers_settings_hide_specifyip;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

		// In single-pane mode a header tap opens a new screen, so a pending page transfer is
		// flagged before the base class starts it.
		if (!isMultiPane()) {
			Common.setPendingPageTransfer(true);
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle bundle) {
		AlertDialog dialog = null;

		// Only IDs 27 and 29 build a dialog; any other ID returns null.
		switch (id) {
		case 27:
			dialog = new LoginErrorDialog(this, id);
			break;
		case 29:
			// After the base click handling, the dialog is dismissed and the app restarts at the
			// login screen from the dialog's owner activity.
			dialog = new LoginTimeoutDialog(this) {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					super.onClick(dialog, which);
					dialog.dismiss();
					Common.restartToLogin(getOwnerActivity(), true, false);
				}
			};
			break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle bundle) {
		super.onPrepareDialog(id, dialog, bundle);

		// Runs each time dialog 29 is shown, so a reused dialog gets the latest failure's message.
		// With no bundle or an empty message, the dialog keeps the text it already has; the title
		// is set every time.
		switch (id) {
		case 29:
			if (bundle != null) {
				String string = bundle.getString("Message");
				if (!TextUtils.isEmpty(string)) {
					((AlertDialog) dialog).setMessage(string);
				}
			}
			dialog.setTitle(getString(R.string.oobe_login_diag_err_title));

			break;
		}
	}

	/**
	 * A null or empty msg passes a null bundle, which onPrepareDialog treats as no custom message.
	 */
	protected void showAuthError(String msg) {
		Bundle dialogBundle = null;

		if (!TextUtils.isEmpty(msg)) {
			dialogBundle = new Bundle();
			dialogBundle.putString("Message", msg);
		}

		showDialog(29, dialogBundle);
	}

	@Override
	public void onResume() {

		// Runs before super.onResume. STE products without a network go back to login; with a
		// network, STE products try automatic sign-in.
		if (!NetworkHelper.isNetworkAvailable(this) && Common.isStEProduct()) {
			Common.restartToLogin(this, false, false);
		} else {
			if (ProductPolicy.resolver.isSteProduct()) {
				Common.tryAutoSignIn(this);
			}
		}
		super.onResume();
	}

	@Override
	protected void onUserLeaveHint() {
        // When the user leaves the screen on an STE product, a page transfer is marked; the base
        // implementation is not called.
        if (ProductPolicy.resolver.isSteProduct()) {
            Common.setPageTransfer(true);
        }
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(authFailedReceiver);

		if (((RemoteApp) getApplicationContext()).getFlavorConst().isIdleDetectEnabled()) {
			IdleDetector idleDetector = ((RemoteApp) getApplicationContext()).getIdleDetector();
			if (null != idleDetector) {
				idleDetector.deleteObserver(idleObserver);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the action-bar up button is handled, by closing the screen. Other items return
		// false without calling super.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		}

		return false;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected boolean isValidFragment(String fragmentName) {
		// The header XML is reloaded on every check. A fragment is allowed if some header names
		// it, or if it is the account fragment that onCreate may open without a header.
		if (fragmentName == null) {
			return false;
		}
		List<Header> headers = new ArrayList<Header>();
		loadHeadersFromResource(getHeadersResource(), headers);
		for (Header header : headers) {
			if (fragmentName.equals(header.fragment)) {
				return true;
			}
		}
		return "com.galsario.remote.preference.pad.FragmentGalsarioAccount".equals(fragmentName);
	}
	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
		// Any touch or key resets the idle timer whenever a detector exists, even if the flavor
		// disables idle detection.
		IdleDetector idleDetector = ((RemoteApp) getApplicationContext()).getIdleDetector();
		if (null != idleDetector) {
			idleDetector.resetTimer();
		}
		LOG.trace("");
	}
}
