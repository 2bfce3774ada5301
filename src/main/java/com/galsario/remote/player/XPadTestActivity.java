/*
 * Builds a remote-desktop session screen from a fixed 1280x720 server description rather than one
 * passed in. onCreate wires the zoom controller, root and widget layouts, trackpad, control panel,
 * soft keyboard and XPad overlay, all sharing one handler through which they post numeric messages
 * back here. Lifecycle callbacks forward state saving, keyboard hiding and teardown to those
 * components. The window size observer is added when the window attaches and removed when it
 * detaches.
 */
package com.galsario.remote.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.galsario.enterprise.CACHATTO.R;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.gesture.GestureDetector;
import com.galsario.remote.hotkey.DebugEditText;
import com.galsario.remote.hotkey.Softkeyboard;
import com.galsario.remote.preference.AppPreferences;
import com.galsario.remote.session.ControlPanel;
import com.galsario.remote.session.gesture.ServerGestureListener;
import com.galsario.remote.session.gesture.TabletGestureHandler;
import com.galsario.remote.session.support.BackMenuKeySupport;
import com.galsario.remote.session.support.GenericMotionSupport;
import com.galsario.remote.session.trackpad.MousePanel;
import com.galsario.remote.session.trackpad.Trackpad;
import com.galsario.remote.utils.Common;
import com.galsario.remote.utils.StZoomPaddingManager;
import com.galsario.remote.utils.ViewUtil;
import com.galsario.remote.whiteboard.WhiteboardManager;
import com.galsario.remote.xpad.bar.XPadOverlay;
import com.galsario.zoom.AdaptiveZoomPolicy;
import com.galsario.zoom.FitCenterZoomPolicy;
import com.galsario.zoom.ZoomController;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XPadTestActivity extends Activity {
	private static final Logger logger = LoggerFactory.getLogger("ST-View");

	private static final int DIALOG_QUIT_CONFIRM = 100;

	private static final int MSG_TRACKPAD_RESET = 104;

	//use for get current screen orientation
	private int orientation = Configuration.ORIENTATION_UNDEFINED;
	/**
	 * Set by message 101 and decides whether the trackpad is shown.
	 */
	private SessionEventHandler.TouchMode touchMode = SessionEventHandler.TouchMode.GESTURE_MODE; //use to keep current touch mode

	private View.OnGenericMotionListener motionListener = null;
	private ControlPanel controlPanel;

	private ZoomController zoomController;
	private StZoomPaddingManager zoomPaddingManager;

	private Trackpad trackpad;
	private Softkeyboard softkeyboard;
	private DesktopLayoutRoot layoutRoot;
	private DesktopLayoutWidgets widgetLayout;

	private XPadOverlay barController;
	private WhiteboardManager whiteboardController;
	private ServerInfoBean serverInfo;

	//preferences setting value
	private AppPreferences preferences = null;

	/**
	 * Dispatches the numeric messages posted by the components given this handler; unknown codes
	 * are only logged.
	 */
	private Handler handler = new SessionEventHandler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 101:
				touchMode = (TouchMode) msg.obj;
				// Gesture mode hides the trackpad and trackpad mode shows it; the soft keyboard is
				// hidden in both cases.
				switch (touchMode) {
				case GESTURE_MODE:
					trackpad.hideTrackpad();
					break;

				case TRACKPAD_MODE:
					trackpad.showTrackpad();
					break;
				}
				softkeyboard.hideAll();
				break;

			case 102:
				softkeyboard.toggleKeyboard();
				break;

			case 103:
				// The new visible width and height arrive in the message bundle and move the
				// trackpad cursor to match.
				int w = msg.getData().getInt("w");
				int h = msg.getData().getInt("h");
				logger.debug("XPadTestActivity::handleMessage SESSION_EVENT_VISIBLE_RECT_CHANGED w:" + w + " h:" + h);

				trackpad.updateCursorPosition(w, h);
				break;

			case MSG_TRACKPAD_RESET:
				trackpad.resetController();
				break;


			case 105:
				showDialog(DIALOG_QUIT_CONFIRM);
				break;

			case 106:
				layoutRoot.setWin8Mode(true);
				break;

			case 108:
				controlPanel.toggle();
				break;

			case 109:
				// Built with null server info if absent; each message then toggles the overlay
				// between shown and hidden.
				if (barController == null) {
					barController = new XPadOverlay(XPadTestActivity.this, layoutRoot, handler, null);
				}
				if (!barController.isOverlayShown()) {
					barController.show2();
				} else
					barController.hide();

				softkeyboard.hideAll();
				break;

			case 110:
				// The whiteboard is built and attached on first use only, then given this handler
				// so it can post back.
				if (whiteboardController == null) {
					whiteboardController = new WhiteboardManager();
					whiteboardController.attach(layoutRoot, widgetLayout, serverInfo, zoomController);
					whiteboardController.setHandler(handler);
				}
				// Without undo history the whiteboard is paused; with it, only input is disabled.
				if (!whiteboardController.canUndo())
					whiteboardController.pause();
				else
					whiteboardController.disableInput();

				softkeyboard.hideAll();
				break;

			case 113:
				MousePanel.Layout cl = trackpad.getLayout();
				MousePanel.Layout nl;
				try {
					// Steps to the next layout by ordinal; past the last value the index throws
					// and the cycle wraps to LAYOUT1.
					nl = MousePanel.Layout.values()[cl.ordinal() + 1];
				} catch (ArrayIndexOutOfBoundsException e) {
					nl = MousePanel.Layout.LAYOUT1;
				}
				trackpad.setLayout(nl);
				break;

			default:
				logger.warn("XPadTestActivity::handleMessage unsupport msg:" + msg.what);
				break;
			}
		}
	};

	private WindowSizeObserver sizeObserver = new WindowSizeObserver();

	private ControlPanel.ControlPanelStateChangeListener panelStateListener = new ControlPanel.ControlPanelStateChangeListener() {

		@Override
		public void onStateChanged(ControlPanel panel, boolean isShow) {
			int panelHeight = panel.getPanelHeight();
			// Shifts the trackpad by the panel height while the panel is shown and back to 0 when
			// it is hidden.
			int yOffset = isShow ? panelHeight : 0;
			trackpad.setOffset(R.layout.session_controlpanel, yOffset);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ServerInfoBean mServerInfo = new ServerInfoBean();
		// Fixed server description: 1280x720, type 5. The zoom controller, trackpad, keyboard and
		// overlay all receive these values.
		mServerInfo.setWidth(1280);
		mServerInfo.setHeight(720);
		mServerInfo.setType(5);

		orientation = getResources().getConfiguration().orientation;

		preferences = new AppPreferences(this.getApplicationContext());

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		//keep screen on for avoid screen lock or switch to BlackScreen Mode

		boolean autolock = preferences.getAutoLock();
		// Falls back to 3000 when the setting is missing; the screen is kept on when auto-lock is
		// off or the timeout is -1.
		int screen_off_timeout = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 3000);
		if (!autolock || screen_off_timeout == -1) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Tablets use the fit-center policy and other devices the adaptive one; both map the
		// 1280x720 video onto the full display size in pixels.
		zoomController = new ZoomController(ViewUtil.isTablet((Context) this) ? new FitCenterZoomPolicy() : new AdaptiveZoomPolicy());
		zoomController.setVideoSize(mServerInfo.getWidth(), mServerInfo.getHeight());
		zoomController.setSurfaceSize(metrics.widthPixels, metrics.heightPixels);
		zoomPaddingManager = new StZoomPaddingManager(zoomController);

		//create layout
		layoutRoot = new DesktopLayoutRoot(this);
		layoutRoot.setZoomControl(zoomController);

		layoutRoot.setFocusable(true);
		layoutRoot.setFocusableInTouchMode(true);
		layoutRoot.requestFocus();
		layoutRoot.setup(mServerInfo, handler);

		layoutRoot.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);

		// Generic motion events are only hooked up from API level 12 (HONEYCOMB_MR1) onward.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
			motionListener = new GenericMotionSupport();
			layoutRoot.setOnGenericMotionListener(motionListener);
		}

		//create WidgetLayerLayout
		widgetLayout = new DesktopLayoutWidgets(this);
		widgetLayout.setFocusable(true);
		widgetLayout.setFocusableInTouchMode(true);
		widgetLayout.requestFocus();

		//initialize Trackpad
		trackpad = new Trackpad(handler);
		trackpad.initialize(layoutRoot, mServerInfo, zoomController, zoomPaddingManager);

		// Starts hidden to match the initial gesture touch mode.
		trackpad.hideTrackpad();

		//create control Panel
		controlPanel = new ControlPanel(this, widgetLayout, handler);
		controlPanel.setPanelEnabled(true);
		controlPanel.setTrackpad(trackpad);
		controlPanel.setStateChangeListener(panelStateListener);

		/* set the session content view */
		setContentView(layoutRoot);
		// The keyboard is then layered into the root's key handling: back/menu support wraps the
		// control panel's wrapper, which in turn wraps the keyboard.
		softkeyboard = new Softkeyboard(this, widgetLayout, mServerInfo.getType(), handler);
		softkeyboard.attachZoomControl(zoomController);

		//set on key listener for support BackMenuKey and soft keyboard keys
		layoutRoot.setOnKeyListener(new BackMenuKeySupport(controlPanel.wrapKeyListener(softkeyboard)));
		layoutRoot.setSoftkeyboard(softkeyboard);

		serverInfo = mServerInfo;

		barController = new XPadOverlay(XPadTestActivity.this, layoutRoot, handler, serverInfo);
		// Places the widget layer, which hosts the control panel and keyboard, inside the root
		// layout.
		layoutRoot.addView(widgetLayout, widgetLayout.getDefaultLayoutParams());

		if (Common.isDebugBuild()) {
			layoutRoot.addView(new DebugEditText(this), DebugEditText.getDefaultLayoutParams());
		}

	}

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	protected void onPause() {
		super.onPause();
		softkeyboard.hideAll();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The keyboard drops the zoom controller it attached in onCreate.
		trackpad.destroy();
		softkeyboard.detachZoomControl();
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The observer takes the decor view's window token for its overlay view, so it is added
		// only once this window is attached.
		sizeObserver.attach(this);
	}

	@Override
	public void onDetachedFromWindow() {
		// Removes the observer's view before the base class finishes detaching.
		sizeObserver.detach();
		super.onDetachedFromWindow();
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {

		Dialog dialog;
		switch (id) {

		// The only dialog built here: OK sets result 0 and finishes the activity, Cancel does
		// nothing more, and any other id returns null.
		case DIALOG_QUIT_CONFIRM:
			dialog = new AlertDialog.Builder(this).setIcon(R.drawable.ic_dialog_alert_holo_light).setTitle(R.string.session_quit_title)
					.setMessage(R.string.session_quit_message).setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							XPadTestActivity.this.setResult(0);
							XPadTestActivity.this.finish();
						}
					}).setNegativeButton(R.string.cancel_button, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					}).create();
			return dialog;
		}
		return null;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
		super.onPrepareDialog(id, dialog, args);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Save and restore call the same three components in matching order.
		layoutRoot.saveState(outState);
		controlPanel.saveState(outState);
		barController.saveEditorState(outState);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		layoutRoot.restoreState(savedInstanceState);
		controlPanel.restoreState(savedInstanceState);
		barController.restoreEditorState(savedInstanceState);
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Any configuration change hides the keyboard and moves the trackpad cursor to the new
		// display size.
		softkeyboard.hideAll();

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		trackpad.updateCursorPosition(metrics.widthPixels, metrics.heightPixels);

		if (orientation != newConfig.orientation) {
			orientation = newConfig.orientation;
		}
	}

	@Override
	public void onBackPressed() {
		// Each step runs only if the previous one returned false: keyboard, then control panel,
		// then overlay, and only then the quit confirmation.
		boolean result = softkeyboard.hideAll();
		if (!result) result = controlPanel.hidePanel();
		if (!result)
			if (!barController.onBackPressed())
				showDialog(DIALOG_QUIT_CONFIRM);
	}

	public GestureDetector createGestureDetector(ServerInfoBean serverInfo, ZoomController zoomController) {
		GestureDetector mGd = new GestureDetector(getApplicationContext());
		mGd.setEnabled(true);

		// Tablets get a tablet gesture handler and other devices the server gesture listener; both
		// take the zoom controller and register on the new detector.
		if (ViewUtil.isTablet(getApplicationContext())) {
			TabletGestureHandler handler = new TabletGestureHandler(getApplicationContext(), serverInfo);
			handler.setZoomController(zoomController);
			handler.registerListeners(mGd);
		} else {
			ServerGestureListener handler = new ServerGestureListener(getApplicationContext(), serverInfo);
			handler.setZoomController(zoomController);
			handler.registerListeners(mGd);

		}
		return mGd;
	}
}
