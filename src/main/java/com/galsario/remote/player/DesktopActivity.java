package com.galsario.remote.player;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.galsario.enterprise.CACHATTO.R;
import com.galsario.remote.JNILib;
import com.galsario.remote.SessionContext;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.hotkey.DebugEditText;
import com.galsario.remote.hotkey.Softkeyboard;
import com.galsario.remote.preference.AppPreferences;
import com.galsario.remote.progress.SessionConnContext;
import com.galsario.remote.session.ControlPanel;
import com.galsario.remote.session.hints.HintsDialog;
import com.galsario.remote.session.hints.HintsPager;
import com.galsario.remote.session.receiver.CmdMessageReceiver;
import com.galsario.remote.session.receiver.DataMessageReceiver;
import com.galsario.remote.session.support.BackMenuKeySupport;
import com.galsario.remote.session.support.GenericMotionSupport;
import com.galsario.remote.session.support.IdleTimer;
import com.galsario.remote.session.support.KeyboardSupport;
import com.galsario.remote.session.support.TrackballSupport;
import com.galsario.remote.session.trackpad.Trackpad;
import com.galsario.remote.utils.Common;
import com.galsario.remote.utils.InputEventHelper;
import com.galsario.remote.utils.StZoomPaddingManager;
import com.galsario.remote.utils.ViewUtil;
import com.galsario.remote.whiteboard.WhiteboardManager;
import com.galsario.remote.whiteboard.dialog.HelpDialog;
import com.galsario.remote.xpad.bar.XPadOverlay;
import com.galsario.remote.xpad.bar.ProfileSyncHandler;
import com.galsario.remote.xpad.dialog.XPadDialogs;
import com.galsario.zoom.AdaptiveZoomPolicy;
import com.galsario.zoom.FitCenterZoomPolicy;
import com.galsario.zoom.ZoomController;
import com.galsario.zoom.ZoomModel;

import java.util.Observable;
import java.util.Observer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The remote-desktop session screen, started for result by MainActivity after a connect (extras:
 * "server_name", the ServerInfoBean and the ServerBean under their canonical class names). It
 * builds the session view stack (as XPadTestActivity does) around the video renderer the session
 * chose, handles the messages its parts post, and returns a result code (0 user quit, 1 session
 * lost, 6 background timeout) with the final touch mode in the extra "TouchMode". It stops
 * neither the session nor the audio: MainActivity does both on the result.
 */
public class DesktopActivity extends FragmentActivity implements SessionConnContext.VideoListener {
    private static final Logger logger = LoggerFactory.getLogger("ST-View");

    public static final String EXTRA_SERVER_NAME = "server_name";
    public static final String EXTRA_TOUCH_MODE = "TouchMode";

    public static final int RESULT_QUIT = 0;
    public static final int RESULT_SESSION_LOST = 1;
    public static final int RESULT_BACKGROUND_TIMEOUT = 6;

    private static final int DIALOG_QUIT_CONFIRM = 100;

    private SessionEventHandler.TouchMode touchMode = SessionEventHandler.TouchMode.GESTURE_MODE;
    private int orientation = Configuration.ORIENTATION_UNDEFINED;
    private boolean autoPopupKeyboard;
    private boolean smoothScale;

    private String serverName;
    private ServerInfoBean serverInfo;
    private ServerBean serverBean;

    private SessionContext sessionContext;
    private ZoomController zoomController;
    private StZoomPaddingManager zoomPaddingManager;
    private DesktopLayoutRoot layoutRoot;
    private DesktopLayoutWidgets widgetLayout;
    private IDesktopRenderer renderer;
    private ZoomObserver zoomObserver;
    private Trackpad trackpad;
    private ControlPanel controlPanel;
    private Softkeyboard softkeyboard;
    private XPadOverlay barController;
    private WhiteboardManager whiteboardController;
    private DataMessageReceiver dataReceiver;
    private CmdMessageReceiver cmdReceiver;
    private BenchmarkOverlay benchmark;
    private IdleTimer idleTimer;
    private SessionWatcher sessionWatcher;

    private final WindowSizeObserver sizeObserver = new WindowSizeObserver();
    private final TrackballSupport trackballSupport = new TrackballSupport();
    private final KeyboardSupport keyboardSupport = new KeyboardSupport();

    /**
     * Remote mouse coordinates follow the zoom: InputEventHelper maps every local point through the
     * model's offset and ratio.
     */
    private final Observer inputMapping = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            ZoomModel model = (ZoomModel) observable;
            InputEventHelper.setScale(model.getRatio());
            InputEventHelper.setOffset(model.getOffsetX(), model.getOffsetY());
        }
    };

    /** Renderer reports come from render or codec threads; the zoom model lives on this one. */
    private final IDesktopRenderer.Callback rendererCallback = new IDesktopRenderer.Callback() {
        @Override
        public void onViewportChanged(final int width, final int height) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    zoomController.setSurfaceSize(width, height);
                }
            });
        }

        @Override
        public void onOffsetChanged(final int width, final int height) {
            // carries the desktop size
            handler.post(new Runnable() {
                @Override
                public void run() {
                    sessionContext.setVideoFormat(width, height);
                    zoomController.setVideoSize(width, height);
                }
            });
        }
    };

    private final Handler handler = new SessionEventHandler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_100:
                    showHints();
                    break;
                case MSG_101:
                    setTouchMode((TouchMode) msg.obj);
                    softkeyboard.hideAll();
                    break;
                case MSG_102:
                    softkeyboard.toggleKeyboard();
                    break;
                case MSG_103: {
                    int w = msg.getData().getInt("w");
                    int h = msg.getData().getInt("h");
                    trackpad.updateCursorPosition(w, h);
                    softkeyboard.updateComposingViewSize(w, h);
                    break;
                }
                case MSG_104:
                    trackpad.resetController();
                    break;
                case MSG_105:
                    showDialog(DIALOG_QUIT_CONFIRM);
                    break;
                case MSG_106:
                    setTouchMode(TouchMode.WIN8_MODE);
                    break;
                case MSG_108:
                    controlPanel.toggle();
                    break;
                case MSG_109:
                    if (!barController.isOverlayShown()) {
                        barController.show2();
                    } else {
                        barController.hide();
                    }
                    softkeyboard.hideAll();
                    break;
                case MSG_110:
                    toggleWhiteboard();
                    softkeyboard.hideAll();
                    break;
                case MSG_111:
                    softkeyboard.showKeyboard((Softkeyboard.VirtualKeyboardType) msg.obj);
                    break;
                case MSG_112:
                    softkeyboard.hideAll();
                    break;
                case MSG_113:
                    trackpad.toggleSettings((View) msg.obj);
                    break;
                case MSG_115:
                    autoPopupKeyboard = msg.arg1 != 0;
                    break;
                case MSG_117:
                    smoothScale = msg.arg1 != 0;
                    break;
                case MSG_202:
                    // MediaCodec failed: the native renderer takes over
                    sessionContext.setRuntimeVideoMode(SessionContext.RENDER_TYPE_NATIVE);
                    createRenderer(SessionContext.RENDER_TYPE_NATIVE);
                    break;
                case MSG_501:
                    if (Boolean.TRUE.equals(msg.obj)) {
                        controlPanel.hideIcon();
                    } else {
                        controlPanel.showIcon();
                    }
                    break;
                case MSG_505:
                case MSG_506:
                case MSG_507:
                case 508:
                case 509:
                case 510:
                    XPadDialogs.show(DesktopActivity.this, handler, msg);
                    break;
                case MSG_603:
                    new HelpDialog().show(getSupportFragmentManager(), HelpDialog.HELP_DIALOG_TAG);
                    break;
                case MSG_607:
                    Toast.makeText(DesktopActivity.this, R.string.wb_err_laser_upgrade, Toast.LENGTH_SHORT).show();
                    break;
                case MSG_608:
                case MSG_609:
                    if (msg.obj != null) {
                        Toast.makeText(DesktopActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    logger.debug("DesktopActivity::handleMessage msg:" + msg.what);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        serverName = extras.getString(EXTRA_SERVER_NAME);
        serverInfo = (ServerInfoBean) extras.getSerializable(ServerInfoBean.class.getCanonicalName());
        serverBean = (ServerBean) extras.getSerializable(ServerBean.class.getCanonicalName());
        if (serverBean != null && serverBean.getMacSessionTouchMode() != null
                && serverBean.getMacSessionTouchMode() != SessionEventHandler.TouchMode.UNDEFINED_MODE) {
            touchMode = serverBean.getMacSessionTouchMode();
        }
        orientation = getResources().getConfiguration().orientation;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        AppPreferences preferences = new AppPreferences(getApplicationContext());
        int screenOffTimeout = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 3000);
        if (!preferences.getAutoLock() || screenOffTimeout == -1) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // the desktop size is needed before any surface exists
        sessionContext = SessionContext.getDefaultSession();
        sessionContext.setVideoFormat(serverInfo.getWidth(), serverInfo.getHeight());

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        zoomController = new ZoomController(ViewUtil.isTablet((Context) this) ? new FitCenterZoomPolicy() : new AdaptiveZoomPolicy());
        zoomController.addObserver(inputMapping);
        zoomController.setVideoSize(serverInfo.getWidth(), serverInfo.getHeight());
        zoomController.setSurfaceSize(metrics.widthPixels, metrics.heightPixels);
        zoomPaddingManager = new StZoomPaddingManager(zoomController);

        layoutRoot = new DesktopLayoutRoot(this);
        layoutRoot.setZoomControl(zoomController);
        layoutRoot.setFocusable(true);
        layoutRoot.setFocusableInTouchMode(true);
        layoutRoot.requestFocus();
        layoutRoot.setup(serverInfo, handler);
        layoutRoot.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        layoutRoot.setOnGenericMotionListener(new GenericMotionSupport());

        createRenderer(sessionContext.getRuntimeVideoMode().renderType);

        widgetLayout = new DesktopLayoutWidgets(this);
        widgetLayout.setFocusable(true);
        widgetLayout.setFocusableInTouchMode(true);

        trackpad = new Trackpad(handler);
        trackpad.initialize(layoutRoot, serverInfo, zoomController, zoomPaddingManager);

        controlPanel = new ControlPanel(this, widgetLayout, handler);
        controlPanel.setPanelEnabled(true);
        controlPanel.setTrackpad(trackpad);
        controlPanel.setStateChangeListener(new ControlPanel.ControlPanelStateChangeListener() {
            @Override
            public void onStateChanged(ControlPanel panel, boolean isShow) {
                trackpad.setOffset(R.layout.session_controlpanel, isShow ? panel.getPanelHeight() : 0);
            }
        });
        controlPanel.restoreScrollState();

        setContentView(layoutRoot);
        softkeyboard = new Softkeyboard(this, widgetLayout, serverInfo.getType(), handler);
        softkeyboard.attachZoomControl(zoomController);
        layoutRoot.setSoftkeyboard(softkeyboard);
        layoutRoot.setOnKeyListener(new BackMenuKeySupport(controlPanel.wrapKeyListener(softkeyboard)));

        barController = new XPadOverlay(this, layoutRoot, handler, serverInfo);
        layoutRoot.addView(widgetLayout, widgetLayout.getDefaultLayoutParams());

        if (Common.isDebugBuild()) {
            layoutRoot.addView(new DebugEditText(this), DebugEditText.getDefaultLayoutParams());
            benchmark = new BenchmarkOverlay();
            benchmark.attach(this, sessionContext, layoutRoot);
        }

        setTouchMode(touchMode);

        dataReceiver = new DataMessageReceiver();
        cmdReceiver = new CmdMessageReceiver();
        trackpad.setDataReceiver(dataReceiver);
        ProfileSyncHandler.register(dataReceiver);
        dataReceiver.start();
        cmdReceiver.start();

        SessionConnContext.getInstance().setVideoListener(this);
        sizeObserver.setNotifyMessage(handler.obtainMessage(SessionEventHandler.MSG_103));

        idleTimer = new IdleTimer(this) {
            @Override
            protected void onTimeout() {
                finishWith(RESULT_BACKGROUND_TIMEOUT);
            }
        };

        sessionWatcher = new SessionWatcher();
        sessionWatcher.start();
    }

    /**
     * Canvas draws through a bitmap, GL through GLES2, native and MediaCodec into a TextureView.
     * The renderer's view goes under the touch view, and follows the zoom.
     */
    private void createRenderer(int renderType) {
        if (renderer != null) {
            zoomController.removeObserver(zoomObserver);
            renderer.detachFromTarget(layoutRoot);
        }
        switch (renderType) {
            case SessionContext.RENDER_TYPE_GL:
                renderer = new DesktopGLView(this, sessionContext);
                break;
            case SessionContext.RENDER_TYPE_NATIVE:
            case SessionContext.RENDER_TYPE_MEDIACODEC:
                renderer = new TextureViewRenderer(this, sessionContext, renderType, handler);
                break;
            default:
                renderer = new SurfaceViewRenderer(this, sessionContext);
                break;
        }
        renderer.setCallback(rendererCallback);
        renderer.setTargetView(layoutRoot, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        zoomObserver = new ZoomObserver(renderer);
        zoomController.addObserver(zoomObserver);
        zoomController.update();
    }

    private void setTouchMode(SessionEventHandler.TouchMode mode) {
        switch (mode) {
            case TRACKPAD_MODE:
                layoutRoot.setWin8Mode(false);
                trackpad.showTrackpad();
                break;
            case WIN8_MODE:
                trackpad.hideTrackpad();
                layoutRoot.setWin8Mode(true);
                break;
            default:
                mode = SessionEventHandler.TouchMode.GESTURE_MODE;
                trackpad.hideTrackpad();
                layoutRoot.setWin8Mode(false);
                break;
        }
        touchMode = mode;
        controlPanel.setTouchMode(mode);
    }

    private void showHints() {
        HintsDialog dialog = new HintsDialog(this, false);
        Bundle state = new Bundle();
        state.putBoolean(HintsPager.SHOW_CHECKBOX_KEY, false);
        state.putSerializable(HintsPager.PAGE_INDEX_KEY, touchMode);
        dialog.restoreState(state);
        dialog.show();
    }

    private void toggleWhiteboard() {
        if (whiteboardController == null) {
            whiteboardController = new WhiteboardManager();
            whiteboardController.attach(layoutRoot, widgetLayout, serverInfo, zoomController);
            whiteboardController.setHandler(handler);
            whiteboardController.registerCmdHandlers(cmdReceiver);
            whiteboardController.registerDataHandler(dataReceiver);
        }
        if (!whiteboardController.canUndo()) {
            whiteboardController.pause();
        } else {
            whiteboardController.disableInput();
        }
    }

    public boolean isWhiteboardAvailable() {
        return Common.isFeatureMOn() && ViewUtil.isTablet((Context) this);
    }

    public SessionEventHandler.TouchMode getTouchMode() {
        return touchMode;
    }

    /** The handler the session's parts post to. */
    Handler getHandler() {
        return handler;
    }

    private void finishWith(int resultCode) {
        Intent data = new Intent();
        data.putExtra(EXTRA_TOUCH_MODE, touchMode);
        setResult(resultCode, data);
        finish();
    }

    // SessionConnContext.VideoListener: called on the "Connecting" thread

    @Override
    public void onVideoSizeChanged(final int width, final int height) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                sessionContext.setVideoFormat(width, height);
                zoomController.setVideoSize(width, height);
                if (renderer instanceof TextureViewRenderer) {
                    ((TextureViewRenderer) renderer).onDesktopSizeChanged(width, height);
                }
            }
        });
    }

    @Override
    public void onConnectionChanged(boolean connected) {
    }

    /** Waits on the native session status; a session that ends while shown is a lost one. */
    private class SessionWatcher extends Thread {
        SessionWatcher() {
            super("SessionWatcher");
            setDaemon(true);
        }

        @Override
        public void run() {
            while (!isInterrupted()) {
                int status = JNILib.nativeSessionStatusWait();
                if (status == -1 || status == 0 || status == 1) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinishing()) {
                                finishWith(RESULT_SESSION_LOST);
                            }
                        }
                    });
                    break;
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        idleTimer.stop();
        renderer.resume();
        if (benchmark != null) {
            benchmark.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        softkeyboard.hideAll();
        renderer.pause();
        if (benchmark != null) {
            benchmark.pause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (!isFinishing()) {
            idleTimer.start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        idleTimer.stop();
        sessionWatcher.interrupt();
        SessionConnContext.getInstance().setVideoListener(null);
        trackpad.destroy();
        softkeyboard.detachZoomControl();
        controlPanel.release();
        if (whiteboardController != null) {
            whiteboardController.unregisterCmdHandlers(cmdReceiver);
            whiteboardController.unregisterDataHandler(dataReceiver);
        }
        ProfileSyncHandler.unregister(dataReceiver);
        dataReceiver.stop();
        cmdReceiver.stop();
        renderer.detachFromTarget(layoutRoot);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        sizeObserver.attach(this);
    }

    @Override
    public void onDetachedFromWindow() {
        sizeObserver.detach();
        super.onDetachedFromWindow();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == DIALOG_QUIT_CONFIRM) {
            return new AlertDialog.Builder(this).setIcon(R.drawable.ic_dialog_alert_holo_light).setTitle(R.string.session_quit_title)
                    .setMessage(R.string.session_quit_message).setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            finishWith(RESULT_QUIT);
                        }
                    }).setNegativeButton(R.string.cancel_button, null).create();
        }
        return null;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        layoutRoot.saveState(outState);
        controlPanel.saveState(outState);
        barController.saveEditorState(outState);
        if (whiteboardController != null) {
            whiteboardController.saveState(outState);
        }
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
        softkeyboard.hideAll();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        trackpad.updateCursorPosition(metrics.widthPixels, metrics.heightPixels);
        barController.handleConfigurationChange(newConfig);
        if (whiteboardController != null) {
            whiteboardController.applyConfiguration(newConfig);
        }
        orientation = newConfig.orientation;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        return trackballSupport.handleTrackball(event) || super.onTrackballEvent(event);
    }

    /** Keyboard keys that no view took (a physical keyboard's) go to the remote side. */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return keyboardSupport.onKey(layoutRoot, keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return keyboardSupport.onKey(layoutRoot, keyCode, event) || super.onKeyUp(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        boolean result = softkeyboard.hideAll();
        if (!result) result = controlPanel.hidePanel();
        if (!result && !barController.onBackPressed()) {
            showDialog(DIALOG_QUIT_CONFIRM);
        }
    }
}
