/*
 * Runs a login screen that takes a server address, user and password from the launching intent and
 * drives LoginManager through a login. On success it hands off to MainActivity; otherwise it shows
 * an error, certificate, proxy, passcode or progress dialog. LoginObserver callbacks are reposted
 * onto PortalHandler, which also receives the button and cancel events of the nested dialog
 * fragments. The fragments reach it through getMessage(), so the hosting activity must implement
 * GetMessageInterface. State is shared through the FulongContext and LoginManager singletons:
 * doLogin writes credentials into FulongContext before calling loginAction. The observer is only
 * registered between onStart and onStop.
 */
package com.galsario.remote;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.widget.TextView;

import com.galsario.enterprise.CACHATTO.R;
import com.galsario.remote.bean.IntentLaunchBean;
import com.galsario.remote.tracking.TrackingAgent;
import com.galsario.remote.cloud.portal.ActivateDeviceActivity;
import com.galsario.remote.cloud.portal.InitPasswordActivity;
import com.galsario.remote.cloud.portal.PortalState;
import com.galsario.remote.cloud2.FulongContext;
import com.galsario.remote.dialog.PasscodeDialog;
import com.galsario.remote.fragment.ProxyAuthorizationDialogFragment;
import com.galsario.remote.policy.ProductPolicy;
import com.galsario.remote.progress.STLoginState;
import com.galsario.remote.progress.LoginManager;
import com.galsario.remote.utils.Common;
import com.galsario.remote.utils.NetworkHelper;
import com.galsario.remote.utils.Spid;
import com.galsario.remote.utils.ViewUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PortalActivity extends Activity implements GetMessageInterface {
    private static final Logger log = LoggerFactory.getLogger("ST-Portal");

    /**
     * Id for the legacy managed dialog API (showDialog, onCreateDialog, onPrepareDialog); it shows
     * a PasscodeDialog whose result comes back to the handler as MSG_OTP_LOGIN.
     */
    private static final int DIALOG_ID_MESSAGE = 14;

    /**
     * What codes handled by PortalHandler: MSG_CLOSE and MSG_BACK come from dialog cancel, OK and
     * go-back actions, MSG_RETRY from the certificate ignore button, and MSG_OTP_LOGIN from the
     * passcode dialog with the code in msg.obj.
     */
    private static final int MSG_OTP_LOGIN = 20;
    private static final int MSG_CLOSE = 1;
    private static final int MSG_BACK = 2;
    private static final int MSG_RETRY = 3;

    private LoginManager loginManager;
    /**
     * Static, so the reference outlives this activity instance; it is only assigned in onCreate,
     * and the methods below fetch the singleton again into locals that shadow this field.
     */
    private static FulongContext fulongContext;

    /**
     * Passed to FulongContext.resetFlags on STE products in doLogin; loginWithOtp sets it false
     * for exactly one attempt, and doLogin puts it back to true right after use.
     */
    private boolean needReset = true;
    /**
     * Decides whether error code 0 or 1 triggers retrySfcLogin; retrySfcLogin clears it, so after
     * one retry later 0 or 1 codes are ignored, and the cleared value survives recreation through
     * onSaveInstanceState.
     */
    private boolean needAutoLogin = true;
    /**
     * Set only when retrySfcLogin starts a login, and forwarded to MainActivity as IS_AUTO_SIGNIN.
     */
    private boolean autoSignedIn = false;

    private IntentLaunchBean launchBean;

    /**
     * Created with the activity, so it is bound to the looper of the thread that constructs it;
     * getMessage reads it for the dialog fragments.
     */
    private volatile Handler handler = new PortalHandler();

    class PortalHandler extends com.galsario.remote.progress.LoginHandler {
        @Override
        public void handleMessage(Message msg) {
            // LoginHandler.handleMessage runs first for every message, before the cases below.
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_CLOSE:
                // Both close paths log out, re-run the flavor constants' initialize with this
                // activity and finish this screen.
                case MSG_BACK: {
                    releaseLogin();
                    ((RemoteApp) getApplicationContext()).getFlavorConst().initialize(PortalActivity.this);
                    finish();
                    break;
                }
                case MSG_RETRY: {
                    // Marks the context verified before retrying; this message comes from the
                    // certificate dialog's ignore button.
                    FulongContext.getInstance(getApplicationContext()).setVerified(true);
                    doLogin();
                    break;
                }
                // retry the login
                case 40: {
                    doLogin();
                    break;
                }
                // The handler expects the passcode dialog to put the entered code in msg.obj; it
                // is cast to String without checks.
                case MSG_OTP_LOGIN: {
                    loginWithOtp((String) msg.obj);
                    break;
                }
                default:
                    break;
            }
        }
    }

    private LoginManager.LoginObserver loginListener = new LoginManager.LoginObserver() {
        @Override
        protected void onLoginStateChanged(final LoginManager.CloudLoginState cloudState, final STLoginState.State state) {
            // Code and message are read immediately on the callback's thread, then all UI work is
            // posted to the handler so it runs on the handler's thread whichever thread delivered
            // the change.
            final int code = cloudState.getErrorCode();
            final String info = cloudState.getErrorMessage();

            log.trace("state:{} code:{} info:<{}>", state, code, info);
            handler.post(new Runnable() {
                public void run() {
                    // ST_LOGIN hides progress and lets checkOtpLogin choose the next activity;
                    // ST_LOGOUT hides progress and lets the error code pick a dialog or retry;
                    // ST_DOING_LOGIN shows progress, which does nothing if it is already shown;
                    // ST_UNKNOWN asks LoginManager to start.
                    switch (state) {
                        case ST_LOGIN:
                            dismissDialog(ProgressDialogFragment.TAG);
                            checkOtpLogin();
                            break;
                        case ST_LOGOUT:
                            dismissDialog(ProgressDialogFragment.TAG);
                            handleErrorCode(code, info);
                            break;
                        case ST_DOING_LOGIN:
                            showProgressDialog(null);
                            break;
                        case ST_UNKNOWN:
                            loginManager.startLogin();
                            break;
                    }
                }
            });
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores the auto-login flag before the intent extras are applied, so DONOT_SIGNIN can
        // still override it.
        if (savedInstanceState != null) {
            needAutoLogin = savedInstanceState.getBoolean("bNeedAutoLogin");
        }

        // Get extras from intent
        Bundle extras = getIntent().getExtras();
        // The default passed to getBoolean is the inverse of the current flag, so when
        // DONOT_SIGNIN is absent the flag is unchanged: with needAutoLogin true and no key,
        // !getBoolean(key, false) gives true. When the key is present, true gives false and false
        // gives true.
        if (extras != null) {
            log.trace("FORCE NOT SIGN IN");
            // disable auto login if needed
            needAutoLogin = !extras.getBoolean("DONOT_SIGNIN", !needAutoLogin);
        }

        loginManager = LoginManager.getInstance(getApplicationContext());
        fulongContext = FulongContext.getInstance(getApplicationContext());

        TrackingAgent.init(getApplicationContext());

        log.trace("bNeedAutoLogin:{}", needAutoLogin);

        // A label other than SFC shows the standalone warning; dismissing it sends MSG_BACK or
        // MSG_CLOSE, which finishes the activity. onCreate itself starts no login; logins begin
        // from observer callbacks or handler messages.
        launchBean = new IntentLaunchBean(getIntent());
        // check the from SFC first
        if (!"SFC".equals(launchBean.getLabel())) {
            showFailedDialog(getString(R.string.cachatto_standalone_warning_title), getString(R.string.cachatto_standalone_warning_message));
        }
    }

    @Override
    public Message getMessage() {
        // Gives dialog fragments a Message whose target is this activity's handler; they only use
        // getTarget() to obtain and send new messages, never sending this one.
        return (handler != null) ? handler.obtainMessage() : null;
    }

    @Override
    protected void onStart() {
        super.onStart();

        log.trace("");
        // Paired with removal in onStop, so login state changes are only handled while the
        // activity is started.
        loginManager.addLoginObserver(loginListener);
        ViewUtil.initScreenMetrics(getWindowManager().getDefaultDisplay(), getApplicationContext());
    }

    @Override
    public void onStop() {
        super.onStop();

        log.trace("");
        loginManager.removeLoginObserver(loginListener);
    }

    /**
     * True only for an SFC launch whose center, user and password are all non-empty; a null or
     * empty value in any of them gives false.
     */
    private boolean isSfcLoginReady() {
        boolean retVal = false;

        if (null != launchBean && "SFC".equals(launchBean.getLabel())) {
            String user = launchBean.getUser();
            String pwd = launchBean.getPwd();

            if (!TextUtils.isEmpty(launchBean.getCenter()) && !TextUtils.isEmpty(user) && !TextUtils.isEmpty(pwd)) {
                retVal = true;
            }
        }
        return retVal;
    }

    private void retrySfcLogin() {
        log.trace("");
        // Cleared before the attempt, so a retry that fails again with error code 0 or 1 does not
        // loop back here.
        needAutoLogin = false;

        if (isSfcLoginReady()) {
            autoSignedIn = true;
            doLogin();
        } else {
            showFailedDialog(getString(R.string.cachatto_standalone_warning_title), getString(R.string.cachatto_standalone_warning_message));
        }
    }

    /**
     * Clears features and portal state, then starts a login only when the network is available and
     * LoginManager reports ST_LOGOUT; in any other state it only logs an error and starts nothing.
     */
    private void doLogin() {
        log.trace("");

        FeatureManager.getInstance().clearFeatures();
        PortalState.getInstance().reset();

        if (NetworkHelper.isNetworkAvailable(getApplicationContext())) {
            if (loginManager.getLoginState().isState(STLoginState.State.ST_LOGOUT)) {
                // On STE products the FulongContext flags are reset with the current needReset,
                // which is false only for the attempt made by loginWithOtp; it is then restored to
                // true.
                if (ProductPolicy.isSteProduct()) {
                    if (Common.isRelogin()) {
                        Common.setRelogin(false);
                    }
                    FulongContext.getInstance(getApplicationContext()).resetFlags(needReset);
                    needReset = true;
                }

                FulongContext fulongContext = FulongContext.getInstance(
                        getApplicationContext());

                // The launch user goes through Spid and its getEmail result becomes the username;
                // the center becomes the API address and the password is passed unchanged.
                String email = new Spid(launchBean.getUser()).getEmail();
                fulongContext.setApiAddress(launchBean.getCenter());
                fulongContext.setUsername(email);
                fulongContext.setPassword(launchBean.getPwd());
                Common.setLoginStarted(true);
                loginManager.loginAction();
                showProgressDialog(null);
            } else {
                log.error("wait last session to idle");
            }
        } else {
            // Without a network an error dialog is shown instead; its OK button sends MSG_BACK,
            // which logs out and finishes.
            showFailedDialog(getString(R.string.oobe_login_diag_err_title_ste), getString(R.string.oobe_login_diag_network_err_text));
        }
    }

    private void releaseLogin() {
        log.trace("");
        loginManager.logout();
    }

    /**
     * Runs after ST_LOGIN. On STE products with oneTimePassword set it starts InitPasswordActivity
     * with CA_LOGGED true and waits for its result; otherwise it opens MainActivity and finishes.
     */
    private void checkOtpLogin() {
        log.trace("");

        // check if need verificaiton with OTP
        if (ProductPolicy.isSteProduct() && FulongContext.getInstance(
                getApplicationContext()).oneTimePassword) {
            log.debug("Login using OTP..");
            startInitPassword(true);
            dismissDialog(ProgressDialogFragment.TAG);
        } else {
            startMainActivity();
        }
    }

    // Error state
    private void handleErrorCode(int errCode, String info) {
        // Maps the error code of an ST_LOGOUT state to an action. Codes 0 and 1 may retry the SFC
        // login, 9 routes STE products to password init or device activation, 10 to 12 show the
        // certificate dialog, 5 the proxy dialog and 19 the passcode dialog. Codes 3, 6 and all
        // others show the failure dialog, preferring the server's info text when it is non-empty.
        log.trace("errCode:{} info:{}", errCode, info);
        FulongContext fulongContext = FulongContext.getInstance(getApplicationContext());
        switch (errCode) {
            case 0:
            case 1: {
                // With needAutoLogin false, codes 0 and 1 do nothing, and no dialog is shown.
                if (needAutoLogin) {
                    retrySfcLogin();
                }
                break;
            }
            case 3: {
                String errprompt = TextUtils.isEmpty(info) ? getString(R.string.oobe_login_diag_not_allow_title) : info;
                showFailedDialog(getString(R.string.oobe_login_diag_not_allow_title), errprompt);
                break;
            }
            case 6: {
                showFailedDialog(getString(R.string.oobe_login_diag_err_title_ste), TextUtils.isEmpty(info) ? getString(R.string.cloud_access_timeout_text, getString(R.string.galsario_center), getString(R.string.galsario_center)) : info);
                break;
            }
            case 9: {
                if (ProductPolicy.isSteProduct()) {
                    log.debug("Need activate -- OTP=" + fulongContext.oneTimePassword);
                    // oneTimePassword is checked before dataFlow; if neither is set, code 9 shows
                    // nothing.
                    if (fulongContext.oneTimePassword) {
                        startInitPassword(false);
                    } else if (fulongContext.dataFlow) {
                        startActivateDevice(false);
                    }
                }
                break;
            }
            case 10:
                showCertAlert(getString(R.string.ssl_certificate_warning_title), getString(R.string.ssl_certificate_expired));
                break;

            case 11:
                showCertAlert(getString(R.string.ssl_certificate_warning_title), getString(R.string.ssl_certificate_warning));
                break;

            case 12:
                showCertAlert(getString(R.string.ssl_certificate_warning_title), getString(R.string.ssl_certificate_not_yet_valid));
                break;

            case 5: {
                showProxyAlert();
                break;
            }
            case 19: {
                Bundle bundle = new Bundle();
                bundle.putString("message", info);
                try {
                    // onCreateDialog builds the PasscodeDialog on first use and onPrepareDialog
                    // passes this bundle to it on each show; any exception from showing is
                    // dropped.
                    showDialog(DIALOG_ID_MESSAGE, bundle);
                } catch (Exception ignored) {
                }
                break;
            }
            default:
                // Only an empty info is replaced, so a server message is always shown as is: code
                // 14 with empty info shows the connect_pwd_wrong_tilte string, while code 14 with
                // text shows that text.
                if (TextUtils.isEmpty(info)) {
                    switch (errCode) {
                        case 2:
                            info = getString(R.string.oobe_login_diag_account_not_existed);
                            break;
                        case 14:
                            info = getString(R.string.connect_pwd_wrong_tilte);
                            break;
                        case 15:
                            info = getString(R.string.oobe_login_diag_account_disabled);
                            break;
                        default:
                            // Any other code without text shows the timeout text on STE products
                            // with a network, and the generic error text otherwise.
                            if (NetworkHelper.isNetworkAvailable(getApplicationContext())
                                    && ProductPolicy.isSteProduct()) {
                                info = getString(R.string.cloud_access_timeout_text, getString(R.string.galsario_center), getString(R.string.galsario_center));
                            } else {
                                info = getString(R.string.oobe_login_diag_err_text);
                            }
                            break;
                    }
                }
                showFailedDialog(getString(R.string.oobe_login_diag_err_title_ste), info);
                break;
        }
    }

    private void startMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        Bundle bundle = new Bundle();
        // autoSignedIn tells MainActivity whether this login came from retrySfcLogin; finish()
        // removes this screen from the back stack.
        bundle.putBoolean("IS_AUTO_SIGNIN", autoSignedIn);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        // Returns null for any id other than DIALOG_ID_MESSAGE.
        Dialog dialog = null;
        switch (id) {
            case DIALOG_ID_MESSAGE:
                PasscodeDialog otpDialog = new PasscodeDialog(this);
                dialog = otpDialog;
                break;

            default:
                break;
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle arg) {
        super.onPrepareDialog(id, dialog, arg);
        switch (id) {
            // Each show gets a newly obtained MSG_OTP_LOGIN Message and the latest bundle;
            // PortalHandler expects the entered code in that Message's obj.
            case DIALOG_ID_MESSAGE:
                ((PasscodeDialog) dialog).setCallback(handler.obtainMessage(MSG_OTP_LOGIN));
                ((PasscodeDialog) dialog).prepareDialog(arg);
                break;
            default:
                break;
        }
    }

    /**
     * Each call adds a new FailedDialogFragment under the same tag; unlike showProgressDialog, it
     * does not look for one already shown.
     */
    private void showFailedDialog(String title, String message) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("message", message);

        DialogFragment df = new FailedDialogFragment();
        df.setArguments(bundle);
        df.show(getFragmentManager(), FailedDialogFragment.TAG);
    }

    /**
     * Stores the passcode in FulongContext and retries with needReset false, so that one doLogin
     * passes false to resetFlags.
     */
    public void loginWithOtp(String code) {
        FulongContext fulongContext = FulongContext.getInstance(getApplicationContext());
        fulongContext.setCode(code);
        needReset = false;
        doLogin();
    }

    private void showCertAlert(String title, String message) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("message", message);

        DialogFragment df = new CertAlertDialogFragment();
        df.setArguments(bundle);
        df.show(getFragmentManager(), CertAlertDialogFragment.TAG);
    }

    private void showProxyAlert() {
        ProxyAuthorizationDialogFragment df = new ProxyAuthorizationDialogFragment();
        df.show(getFragmentManager(), "DIALOG_PROXY_ALERT_TAG");
    }

    /**
     * At most one progress dialog: if a fragment is already under the tag, nothing new is shown.
     * Back press and outside touch cannot cancel it; only its Cancel button does, which becomes
     * MSG_BACK.
     */
    private void showProgressDialog(Bundle data) {
        FragmentManager fm = getFragmentManager();
        DialogFragment pd = (DialogFragment) fm
                .findFragmentByTag(ProgressDialogFragment.TAG);
        if (pd == null) {
            DialogFragment df = new ProgressDialogFragment();
            df.setCancelable(false);
            df.setArguments(data);
            df.show(fm, ProgressDialogFragment.TAG);
        }
    }

    /**
     * Dismisses the fragment under the tag if there is one; any exception while looking up or
     * dismissing it is swallowed.
     */
    private void dismissDialog(String tag) {
        try {
            FragmentManager fm = getFragmentManager();
            DialogFragment pd = (DialogFragment) fm.findFragmentByTag(tag);
            if (pd != null) {
                pd.dismiss();
            }
        } catch (Exception ignored) {
        }
    }

    private void startActivateDevice(boolean noNetwork) {
        // Copies the launch user and password into FulongContext without the Spid conversion used
        // by doLogin; the result comes back as request 104.
        loginManager.reset();
        FulongContext.getInstance(getApplicationContext()).setUsername(launchBean.getUser());
        FulongContext.getInstance(getApplicationContext()).setPassword(launchBean.getPwd());
        Intent intent = new Intent(this, ActivateDeviceActivity.class);
        startActivityForResult(intent, 104);
    }

    public void startInitPassword(Boolean bCALogged) {
        loginManager.reset();
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), InitPasswordActivity.class);
        // Extras are attached only when dataFlow or oneTimePassword is set and the launch password
        // is non-empty; the password is forwarded as ONE_TIME_PWD and the result arrives as
        // request 103.
        if (FulongContext.getInstance(getApplicationContext()).dataFlow || FulongContext.getInstance(getApplicationContext()).oneTimePassword) {
            try {
                String otp = launchBean.getPwd();
                if (!TextUtils.isEmpty(otp)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("ONE_TIME_PWD", otp);
                    bundle.putBoolean("CA_LOGGED", bCALogged);
                    intent.putExtras(bundle);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        startActivityForResult(intent, 103);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        log.trace("requestCode:{} resultCode:{}", requestCode, resultCode);
        // For requests 103 and 104, result 0 (the value of RESULT_CANCELED) or 1 shows an error
        // dialog and 2 starts device activation. RESULT_OK (-1) only logs, leaving this activity
        // open.
        switch (requestCode) {
            case 103:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        log.trace("InitPasswordActivity.RESULT_OK");
                        break;

                    case 0:
                    case 1:
                        showFailedDialog(getString(R.string.initpassword_diag_err_title), getString(R.string.initpassword_diag_err_text));
                        break;

                    case 2:
                        startActivateDevice(false);
                        break;

                    default:
                        break;
                }
                break;

            case 104:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        log.trace("ActivateDeviceActivity.RESULT_OK");
                        break;

                    case 0:
                    case 1:
                        showFailedDialog(getString(R.string.activate_diag_err_title), getString(R.string.activate_diag_invalid_code_text));
                        break;

                    case 2:
                        startActivateDevice(false);
                        break;

                    default:
                        break;
                }
                break;

            case 105:
                if (resultCode == 1) {
                    showFailedDialog(getString(R.string.oobe_reset_dialog_waring_ste), getString(R.string.oobe_reset_dialog_desc));
                } else if (resultCode == Activity.RESULT_OK) {
                    showFailedDialog(getString(R.string.oobe_reset_dialog_fail), getString(R.string.oobe_reset_dialog_fail_desc));
                }
                break;

            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (outState != null) {
            // Saved under the key that onCreate reads back.
            outState.putBoolean("bNeedAutoLogin", needAutoLogin);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Progress dialog that cannot be cancelled by back press or an outside touch; its Cancel
     * button calls dialog.cancel(), which reaches onCancel and sends MSG_BACK, logging out and
     * finishing the activity.
     */
    public static class ProgressDialogFragment extends DialogFragment {
        public static final String TAG = "DIALOG_PROGRESS_TAG";

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Bundle bundle = getArguments();
            ProgressDialog pd = new ProgressDialog(getActivity());
            setCancelable(false);
            pd.setCancelable(false);
            pd.setMessage(getString(R.string.oobe_login_diag_title));
            pd.setButton(ProgressDialog.BUTTON_POSITIVE, getString(R.string.cancel_button),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });

            return pd;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);
            // The host must implement GetMessageInterface; only the handler targeted by the
            // obtained Message is used, to send a new MSG_BACK.
            Message message = ((GetMessageInterface) getActivity()).getMessage();
            assert message != null;
            message.getTarget().obtainMessage(MSG_BACK).sendToTarget();
        }
    }

    /**
     * Error dialog: OK sends MSG_BACK, while back press or an outside touch sends MSG_CLOSE; both
     * log out and finish. On STE products, each time the dialog is created its message is also
     * posted to TrackingAgent as a login failure.
     */
    public static class FailedDialogFragment extends DialogFragment {
        public static final String TAG = "FailedDialogFragment";

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            String title = getArguments().getString("title");
            String message = getArguments().getString("message");

            final Message msg = ((GetMessageInterface) getActivity()).getMessage();
            assert msg != null;
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setCancelable(true);
            builder.setNegativeButton(getString(R.string.ok_button),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            msg.getTarget().obtainMessage(MSG_BACK).sendToTarget();
                        }
                    });

            AlertDialog alertDialog = builder.create();
            if (ProductPolicy.isSteProduct()) {
                TrackingAgent.postEntry3(getActivity(), "Error", "Login Fail", message);
            }
            return alertDialog;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);
            Message message = ((GetMessageInterface) getActivity()).getMessage();
            assert message != null;
            message.getTarget().obtainMessage(MSG_CLOSE).sendToTarget();
        }

        @Override
        public void onStart() {
            super.onStart();

            // Runs once the dialog's views exist and turns links in the message text into
            // clickable links.
            final TextView message = (TextView) getDialog().findViewById(android.R.id.message);
            if (message != null) {
                Linkify.addLinks(message, Linkify.ALL);
                message.setAutoLinkMask(Linkify.ALL);
            }
        }
    }

    /**
     * Certificate warning: Ignore sends MSG_RETRY, which marks the context verified and logs in
     * again; Go back sends MSG_BACK and cancelling sends MSG_CLOSE.
     */
    public static class CertAlertDialogFragment extends DialogFragment {
        public static final String TAG = "CertAlertDialogFragment";

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            String title = getArguments().getString("title");
            String message = getArguments().getString("message");
            final Message msg = ((GetMessageInterface) getActivity()).getMessage();
            assert msg != null;
            return new AlertDialog.Builder(getActivity()).setTitle(title)
                    .setMessage(message)
                    .setCancelable(true)
                    .setPositiveButton(getString(R.string.ssl_certificate_ignore),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    msg.getTarget().obtainMessage(MSG_RETRY).sendToTarget();
                                }
                            })
                    .setNegativeButton(getString(R.string.ssl_certificate_goback),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    msg.getTarget().obtainMessage(MSG_BACK).sendToTarget();
                                }
                            })
                    .create();

        }

        @Override
        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);
            Message msg = ((GetMessageInterface) getActivity()).getMessage();
            assert msg != null;
            msg.getTarget().obtainMessage(MSG_CLOSE).sendToTarget();
        }
    }
}
