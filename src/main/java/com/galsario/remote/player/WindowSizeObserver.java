package com.galsario.remote.player;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Watches the activity window size by adding an invisible full-screen view to the window manager.
 * The view's onSizeChanged reports each new size to the notify message target, the listener, or
 * both.
 */
public class WindowSizeObserver {
	private static final Logger		logger				= LoggerFactory.getLogger("ST-View");

	private final WindowManager.LayoutParams	layoutParams	= new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
																ViewGroup.LayoutParams.MATCH_PARENT,
																WindowManager.LayoutParams.TYPE_APPLICATION_MEDIA,
																WindowManager.LayoutParams.FLAG_FULLSCREEN,
																PixelFormat.TRANSPARENT);

	private SizeChangeView			sizeChangeView;
	private WindowManager			windowManager;

	private OnWindowSizeChangeListener	sizeChangeListener;
	private Message						notifyMessage;

	public interface OnWindowSizeChangeListener {
		void onWindowSizeChanged(int w, int h, int oldw, int oldh);
	}

	public WindowSizeObserver() {
	}

	/**
	 * Sends a message to specified handler when window size changed.
	 * 
	 * @param message
	 *            message will be sent when window size changed. Note that
	 *            the new and old width and height are added in the bundle.
	 */
	public void setNotifyMessage(Message message) {
		this.notifyMessage = message;
	}

	/**
	 * Sets an interface that will be invoked when window size changed.
	 * 
	 * @param listener
	 *            the listener
	 */
	public void setSizeChangeListener(OnWindowSizeChangeListener listener) {
		this.sizeChangeListener = listener;
	}

	void attach(Activity act) {
		windowManager = act.getWindowManager();

		// The token ties the added view to the activity's window. It exists only after the decor
		// view is attached, so call attach only after that point.
		layoutParams.token = act.getWindow().getDecorView().getWindowToken();
		// ADJUST_RESIZE lets the soft keyboard shrink this view, so keyboard show and hide also
		// count as size changes.
		layoutParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
		sizeChangeView = new SizeChangeView(act);
		windowManager.addView(sizeChangeView, layoutParams);
	}

	@SuppressLint("MissingSuperCall")
	public void detach() {
		// removeViewImmediate throws if the view was never added or was already removed, and a
		// call before attach hits a null windowManager. Both are caught, so detach can be called
		// more than once.
		try {
			windowManager.removeViewImmediate(sizeChangeView);
		} catch (Exception e) {
			e.printStackTrace();
		}
		sizeChangeView = null;
	}

	class SizeChangeView extends View {

		public SizeChangeView(Context context) {
			super(context);
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);

			// Only h is adjusted, not oldh. The message and the listener both get the adjusted
			// value.
			if (Build.VERSION.SDK_INT == Build.VERSION_CODES.HONEYCOMB_MR1) {
				if (w == 1280)
					h = h + 48; // add bottom bar height

				if (w == 800)
					h = h + 48; // add bottom bar height
			}

			if (notifyMessage != null) {
				Bundle data = new Bundle();
				data.putInt("w", w);
				data.putInt("oldw", oldw);
				data.putInt("h", h);
				data.putInt("oldh", oldh);
				// Each change sends a copy of the template message with its own bundle, so the
				// template stays reusable.
				Message msg = Message.obtain(notifyMessage);
				msg.setData(data);
				msg.sendToTarget();
			}
			if (sizeChangeListener != null) {
				sizeChangeListener.onWindowSizeChanged(w, h, oldw, oldh);
			}
		}

	}
}
