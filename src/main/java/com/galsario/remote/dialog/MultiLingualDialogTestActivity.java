/*
 * Activity whose options menu opens five sample alert dialogs through the older managed-dialog
 * calls. Each menu item passes an id to showDialog, the framework calls onCreateDialog with that
 * id the first time, and it keeps the built dialog for later shows. Most buttons only close their
 * dialog; only the first dialog's positive button does more.
 */
package com.galsario.remote.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.galsario.enterprise.CACHATTO.R;
import com.galsario.remote.ActionBarHelper;

public class MultiLingualDialogTestActivity extends Activity {
	/**
	 * Dialog ids for showDialog; each one is matched by one menu item in onOptionsItemSelected and
	 * one case in onCreateDialog.
	 */
	private static final int DIALOG_CRACKED = 1;
	private static final int DIALOG_FREE_TRIAL_SUCCESS = 2;
	private static final int DIALOG_FREE_TRIAL_PROMOTE = 3;
	private static final int DIALOG_SEND_LOG_FAILED = 4;
	private static final int DIALOG_PP1_UPGRADE = 5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The action bar helper and the menu are set up only on API level 11 or later, so older
		// versions show no menu items.
		if(Build.VERSION.SDK_INT >= 11) {
			ActionBarHelper mActionBarHelper = new ActionBarHelper(this);
			mActionBarHelper.setTitleEnabled(false);
			mActionBarHelper.disableHomeAsUp(this);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		AlertDialog dialog = null;
		switch (id) {
			case DIALOG_CRACKED:
				// The store name is passed as a literal into the message's format argument.
				String messageStr = String.format(getString(R.string.cracked_warn_desc), "Google Play");
				dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.cracked_warn_header)
					.setMessage(messageStr)
					.setPositiveButton(R.string.cracked_warn_ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Opens this app's own store listing, built from getPackageName().
							// NO_HISTORY keeps that activity off the back stack once the user
							// leaves it, and finish() then closes this test screen as well.
							Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
							marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
							startActivity(marketIntent);

							finish();
						}
					})
					.setNegativeButton(R.string.cracked_warn_cancel, new DialogInterface.OnClickListener() {

						// An empty listener still shows the button, and tapping it closes the
						// dialog.
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					})
					.create();
				break;

			case DIALOG_FREE_TRIAL_SUCCESS:
				dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.free_trial_succ_title)
					.setMessage(R.string.free_trial_succ_content)
					.setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					})
					.create();
				break;

			case DIALOG_FREE_TRIAL_PROMOTE:
				dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.free_trial_title)
					.setMessage(R.string.free_trial_share_content)
					.setPositiveButton(R.string.share_yes, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					})
					.setNegativeButton(R.string.cancel_button, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					})
					.create();
				break;

			case DIALOG_SEND_LOG_FAILED:
				dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.app_galsario)
					.setMessage(R.string.send_log_failed)
					.setIcon(R.drawable.ic_dialog_alert_holo_light)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					})
					.create();
				break;

			case DIALOG_PP1_UPGRADE:
				dialog = new AlertDialog.Builder(this)
					.setTitle("")
					.setMessage(R.string.feature_subscription_upgrade_info)
					.setNegativeButton(R.string.ok_button, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					})
					.create();
				break;

			// Unknown ids return null, so no dialog is created for them.
			default:
				break;
		}

		return dialog;
	}

	/**
	 * Returns true for every item handled here, including home, which closes the screen; unknown
	 * items return false so the framework can pass them on.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int itemId = item.getItemId();
		boolean handled = true;

		switch (itemId) {
			case android.R.id.home:
				finish();
				break;

			case R.id.menu_crack:
				showDialog(DIALOG_CRACKED);
				break;

			case R.id.menu_freetrial_succ:
				showDialog(DIALOG_FREE_TRIAL_SUCCESS);
				break;

			case R.id.menu_freetrial_promote:
				showDialog(DIALOG_FREE_TRIAL_PROMOTE);
				break;

			case R.id.menu_sendlog_failed:
				showDialog(DIALOG_SEND_LOG_FAILED);
				break;

			case R.id.menu_pp1_upgrade:
				showDialog(DIALOG_PP1_UPGRADE);
				break;

			default:
				handled = false;
				break;
		}

		return handled;
	}

	/**
	 * Returns true even when no menu was inflated below API level 11.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if(Build.VERSION.SDK_INT >= 11) {
			getMenuInflater().inflate(R.menu.generic_dialog_test_menu, menu);
		}
		return true;
	}
}
