/*
 * Shows a transparent dialog built from the upgrade_whatis layout, whose one button dismisses it,
 * and sizes the window to the current orientation's background image once it is on screen.
 * onCreate records the window's starting y offset. show then calls adjustLayout, which picks the
 * background, scales its size to the display density, caps it to the usable screen minus margins,
 * and moves the window down from that saved offset.
 */
package com.galsario.remote.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.galsario.enterprise.CACHATTO.R;
import com.galsario.remote.bean.DisplayInfo;
import com.galsario.remote.utils.ViewUtil;

public class UpgradeWhatisDialog extends Dialog {
	
	private Button okButton;
	
	/**
	 * Window y read in onCreate before adjustLayout changes it, so every later show offsets from
	 * the same base rather than adding shift on shift.
	 */
	private int initialWindowY;
	
	public UpgradeWhatisDialog(Context context)
	{
		super(context, R.style.TransparentDialog);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		View upgradeWhatisDialog = getLayoutInflater().inflate(R.layout.upgrade_whatis, null);
		
		setContentView(upgradeWhatisDialog);
		
		//save original coordinates
		WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
		wlp.copyFrom(getWindow().getAttributes());
		this.initialWindowY = wlp.y;
		
		//set up button
		okButton = (Button) upgradeWhatisDialog.findViewById(R.id.upgrade_whatis_ok_button);
		okButton.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
			
		});
		
		super.onCreate(savedInstanceState);
	}
	
	public void reset()
	{
	}
	
	@Override
	public void show() {
		super.show();
		// Runs after super.show, which creates the dialog the first time, so the background view
		// exists and the attributes copied are those of the shown window.
		adjustLayout();
	}

	private void adjustLayout()
	{
		WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
		wlp.copyFrom(getWindow().getAttributes());
		
		Options o = new Options();
		// Only the bitmap's dimensions and density are read; no pixels are decoded.
		o.inJustDecodeBounds = true;

		if(getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			//potrait
			findViewById(R.id.upgrade_whatis_bg).setBackgroundResource(R.drawable.oobe_pannel_bg);
			BitmapFactory.decodeResource(getContext().getResources(), R.drawable.oobe_pannel_bg, o);
		}
		else
		{
			//landscape
			findViewById(R.id.upgrade_whatis_bg).setBackgroundResource(R.drawable.oobe_pannel_bg_l);
			BitmapFactory.decodeResource(getContext().getResources(), R.drawable.oobe_pannel_bg_l, o);
		}
		
		// A zero density means no scaling, so the raw pixel size is used; otherwise the size is
		// scaled, e.g. 480x320 at density 160 on a 320 target becomes 960x640.
		if(o.inDensity == 0)
		{
			wlp.width = o.outWidth;
			wlp.height = o.outHeight;
		}
		else
		{
			wlp.width = o.outWidth * o.inTargetDensity / o.inDensity;
			wlp.height = o.outHeight * o.inTargetDensity / o.inDensity;
		}

		DisplayInfo dInfo = ViewUtil.getDisplayInfo(getWindow().getWindowManager().getDefaultDisplay(), getContext());
		
		// Display sizes are taken in natural orientation, so width and height are swapped when the
		// current orientation differs from it.
		int screenWidth = (getContext().getResources().getConfiguration().orientation == dInfo.naturalOrientation) ? dInfo.width : dInfo.height;
		int screenHeight = (getContext().getResources().getConfiguration().orientation == dInfo.naturalOrientation) ? dInfo.height : dInfo.width;
		
		int displayHeight = screenHeight - (dInfo.navigationBarHeight + dInfo.statusBarHeight);
		int maxWidth = (int) (screenWidth - getContext().getResources().getDimension(R.dimen.account_frame_margin_horizontal) * 2);
		// Height left after the system bars, two vertical margins, the title bar and the footer
		// shadow.
		int maxHeight = (int) (displayHeight - getContext().getResources().getDimension(R.dimen.account_frame_margin_vertical) * 2 - ViewUtil.getTitleBarHeight(getContext()) - getContext().getResources().getDimension(R.dimen.title_footer_shadow));
		
		
		wlp.width = (wlp.width <= maxWidth)?wlp.width:maxWidth;
		wlp.height = (wlp.height > maxHeight)?maxHeight:wlp.height;
		
		// Moves the window down by half the title bar height from the saved base.
		wlp.y = this.initialWindowY + ViewUtil.getTitleBarHeight(getContext()) / 2;
		
		getWindow().setAttributes(wlp);
	}
}
