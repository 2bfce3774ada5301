/*
 * Root layout of the session screen that routes input. Touch gestures go to a GestureController
 * attached in setup. Generic motion and key listeners are wrapped by a joystick mapper when the
 * xpad feature is available. IME connections come from the soft keyboard. setup must run before
 * listeners are set, and setSoftkeyboard before IME input, since both paths use those fields. The
 * zoom flag is saved in a Bundle under "mIsWin8Mode".
 */
package com.galsario.remote.player;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.RelativeLayout;

import com.galsario.remote.FeatureManager;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.hotkey.Softkeyboard;
import com.galsario.remote.session.gesture.GestureController;
import com.galsario.remote.utils.Common;
import com.galsario.remote.xpad.inputmap.JoystickMapper;
import com.galsario.remote.xpad.inputmap.SecondaryMapper;
import com.galsario.zoom.ZoomController;

public class DesktopLayoutRoot extends RelativeLayout
{			
	/**
	 * Null until setup, so setting a listener earlier with the feature on throws
	 * NullPointerException.
	 */
	private JoystickMapper xpadAdapter;
	private final GestureController gesturePad = new GestureController();
	private Softkeyboard softkeyboard;
	
	public DesktopLayoutRoot(Context context)
	{
		super(context);
	}
	
	public void setup(ServerInfoBean mServerInfoBean, Handler handler)
	{
		xpadAdapter = new SecondaryMapper();
		gesturePad.attachTo(this, handler, mServerInfoBean);
	}
	
	public void setSoftkeyboard(Softkeyboard keyboard)
	{
		softkeyboard = keyboard;
	}
	
	@Override
	public void setOnGenericMotionListener(
		android.view.View.OnGenericMotionListener l)
	{
		//Check whether user has feature F or X, if not, disable xpad.
		if (Common.isFeatureFOn() || FeatureManager.getInstance().hasXpad())
		{
			// The mapper receives the caller's listener and returns the one actually registered.
			// Without the feature, the caller's listener is registered unchanged.
			l = xpadAdapter.createGenericMotionListener(l);
		}
		super.setOnGenericMotionListener(l);
	}
	
	@Override
	public void setOnKeyListener(android.view.View.OnKeyListener l)
	{
		//Check whether user has feature F or X, if not, disable xpad.
		if (Common.isFeatureFOn() || FeatureManager.getInstance().hasXpad())
		{
			l = xpadAdapter.createKeyListener(l);
		}
		super.setOnKeyListener(l);
	}
	
	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs)
	{
		// softkeyboard must be set by setSoftkeyboard first, or this throws NullPointerException.
		return softkeyboard.createInputConnection(this, outAttrs);
	}
	
	public void saveState(Bundle s){
        // The zoom-enabled flag is the stored "Win8 mode". setWin8Mode writes the same flag, so
        // the two are one state.
        s.putBoolean("mIsWin8Mode", gesturePad.isZoomEnabled());
    }
    
    public void restoreState(Bundle s){
        gesturePad.setZoomEnabled(s.getBoolean("mIsWin8Mode"));
    }

    public void setWin8Mode(boolean isWin8Mode)
	{
		gesturePad.setZoomEnabled(isWin8Mode);
	}

    public void setZoomControl(ZoomController zoomControl) {
    	gesturePad.setZoomController(zoomControl);
    }

	@Override
    public boolean dispatchTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		// ACTION_MOVE and every other action reach super.dispatchTouchEvent the same way.
		switch(action) {
		case android.view.MotionEvent.ACTION_MOVE:
		{
			return super.dispatchTouchEvent(event);
		}
		}
		
		return super.dispatchTouchEvent(event);
    }

	public GestureController getGesturePad() {
		return gesturePad;
	}
}
