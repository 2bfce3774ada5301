/*
 * Shows a one-page intro AlertDialog whose OK button only dismisses it. Once the dialog is shown,
 * its window is resized to the scaled size of the portrait or landscape intro image, chosen by the
 * current orientation. Sizing waits for the show callback so that it changes a window that already
 * exists.
 */
package com.galsario.remote.xpad.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.galsario.enterprise.CACHATTO.R;

public class XpadOobeDialog extends AlertDialog {
	
	private Handler mHandler;
	
	public XpadOobeDialog(Context context, Handler handler) {
		super(context);
		mHandler = handler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		LayoutInflater inflater = getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.gamepad_editor_help_view3, null);
		setView(dialogView);
		
		dialogView.findViewById(R.id.gamepad_help_item_ok).setOnClickListener(new View.OnClickListener() {
	
			@Override
			public void onClick(View v) {
				
				dismiss();
			}
		});
		
		setOnShowListener(new OnShowListener() {
			
			@Override
			public void onShow(DialogInterface dialog) {
				adjustWindowSize();
			}
		});
		
		super.onCreate(savedInstanceState);
	}

	// Sizes the window to the scaled bounds of the orientation's OOBE image.
	private void adjustWindowSize() {
		WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
		// Starts from the current attributes so that only width and height change.
		windowParams.copyFrom(getWindow().getAttributes());

		BitmapFactory.Options opts = new BitmapFactory.Options();
		int bitmapId = R.drawable.xpad_oobe_page_view3;
		// Only the image bounds are decoded, not the pixels, so this reads the size without
		// loading the bitmap.
		opts.inJustDecodeBounds = true;
		if(getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
			BitmapFactory.decodeResource(getContext().getResources(), bitmapId, opts);
		else 
			BitmapFactory.decodeResource(getContext().getResources(), R.drawable.xpad_oobe_page_view3_l, opts);
		// An inDensity of 0 gives no density to scale from, so the raw pixel size is used.
		if(opts.inDensity == 0) {
			windowParams.width = opts.outWidth;
			windowParams.height = opts.outHeight;
		} else {
			// Multiplying before dividing keeps integer precision; for example, 480 px at
			// inDensity 160 and inTargetDensity 320 gives 480*320/160 = 960.
			windowParams.width = opts.outWidth * opts.inTargetDensity / opts.inDensity;
			windowParams.height = opts.outHeight * opts.inTargetDensity / opts.inDensity;
		}

		getWindow().setAttributes(windowParams);
	}

}
