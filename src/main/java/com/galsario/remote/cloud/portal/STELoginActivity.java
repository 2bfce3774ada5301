/*
 * Runs the sign-in screen: it fills the server, email and password fields from AppPreferences,
 * decrypting the stored password with SecureStringCipher, and can be opened by a custom-scheme URL
 * that pre-fills those values or jumps straight to device activation. A tap on sign-in posts
 * message 1 to messageHandler. That handler checks the input and calls startLogin, which writes
 * the entries to the temporary preference keys and FulongContext and then asks LoginManager to log
 * in. LoginManager reports each state change to loginStateListener, which posts back to
 * messageHandler. On success the temporary credentials become the stored ones and MainActivity
 * opens; on failure handleLoginError maps the error code to one of the managed dialogs. onCreate
 * must bind the views and create the handler and loginManager before setupViews runs, because
 * setupViews may start activation right away.
 */
package com.galsario.remote.cloud.portal;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galsario.enterprise.CACHATTO.R;
import com.galsario.remote.ActionBarHelper;
import com.galsario.remote.FeatureManager;
import com.galsario.remote.MainActivity;
import com.galsario.remote.bean.UrlLaunchBean;
import com.galsario.remote.cloud2.FulongContext;
import com.galsario.remote.cloud2.task.CloudAccessTask;
import com.galsario.remote.codec.Digests;
import com.galsario.remote.codec.SecureStringCipher;
import com.galsario.remote.dialog.CertificateWarningDialog;
import com.galsario.remote.dialog.LoginProgressDialog;
import com.galsario.remote.dialog.PasscodeDialog;
import com.galsario.remote.dialog.ProxyAuthDialog;
import com.galsario.remote.dialog.UpgradeWhatisDialog;
import com.galsario.remote.form.FieldValidator;
import com.galsario.remote.policy.FpsPolicy;
import com.galsario.remote.policy.ProductPolicy;
import com.galsario.remote.preference.AppPreferences;
import com.galsario.remote.progress.LoginHandler;
import com.galsario.remote.progress.LoginManager;
import com.galsario.remote.progress.STLoginState;
import com.galsario.remote.tracking.TrackingAgent;
import com.galsario.remote.utils.Common;
import com.galsario.remote.utils.NetworkHelper;
import com.galsario.remote.utils.Spid;
import com.galsario.remote.utils.StPattern;
import com.galsario.remote.utils.TypeConversion;
import com.galsario.remote.utils.ViewUtil;

import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class STELoginActivity extends FragmentActivity implements
        View.OnClickListener, View.OnFocusChangeListener {

    /**
     * A single named logger shared by all instances; the empty trace calls only mark method entry.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger("ST-Login");

    /**
     * Ids for the Activity's managed dialogs: showDialog builds each one once in onCreateDialog
     * and refreshes it in onPrepareDialog. The proxy dialog uses the literal id 30, so these
     * values must not reach 30.
     */
    private static final int DIALOG_PROGRESS = 0;
    private static final int DIALOG_NETWORK_ERR = 1;
    private static final int DIALOG_RESET_CONFIRM = 2;
    private static final int DIALOG_RESET_FAILED = 3;
    private static final int DIALOG_PANEL = 4;
    private static final int DIALOG_TIMEOUT = 5;
    private static final int DIALOG_FORGOT_PWD = 6;
    private static final int DIALOG_NOT_ALLOWED = 7;

    private static final int DIALOG_CERT_ERR = 10;
    private static final int DIALOG_ACTIVATE_ERR = 11;
    private static final int DIALOG_ACTIVATE_OK = 12;
    private static final int DIALOG_SC_ERR = 13;
    private static final int DIALOG_TWO_FACTOR = 14;
    /**
     * The 'what' of the message the passcode dialog sends back; its obj carries the code string.
     * It must stay distinct from the handler codes 1, 2, 3 and 5 used in setupHandlers.
     */
    private static final int MSG_OTP_SUBMIT = 20;

    /**
     * Static, so it outlives one activity instance; it is reassigned in every onCreate and read by
     * startCloudAccessTask.
     */
    private static FulongContext cloudContext;

    private TextView titleView;
    private TextView subTitleView;
    private ScrollView scrollView;
    private LinearLayout contentPanel;

    private TextView urlTitleView;
    private EditText urlInput;
    private EditText emailInput;
    private EditText passwordInput;

    private Button signInButton;
    private TextView forgotPwdView;
    private TextView createAccountView;
    private TextView connectSplashView;
    private TextView connectScView;
    private CheckBox stayLoginCheckBox;
    /**
     * Each validator watches one field and, when validity flips, updates the matching has* flag
     * and recomputes the sign-in button state.
     */
    private FieldValidator<String> urlValidator;
    private FieldValidator<String> emailValidator;
    private FieldValidator<String> passwordValidator;

    private AppPreferences prefs;

    private UrlLaunchBean urlLaunchBean;
    private LoginManager loginManager;
    private Handler messageHandler;

    /**
     * Written only by the validators' onValidityChanged; all start false, so the button stays
     * disabled until the validators report filled fields.
     */
    private boolean hasPassword = false;
    private boolean hasEmail = false;
    private boolean hasUrl = false;

    /**
     * One-shot guard for resetPasswordIfNeeded: while true, dismissing the network error dialog
     * wipes the stored password. The offline and timeout-cancel paths set it false first, so the
     * saved password survives those dismissals.
     */
    private boolean suppressErrorReset = true;
    /**
     * True until autoLoginIfReady runs once; it is saved in onSaveInstanceState, so a recreated
     * activity does not try automatic sign-in a second time.
     */
    private boolean autoLoginPending = true;
    /**
     * Set right after an automatic sign-in click and cleared by any login error; openMainActivity
     * passes it on as IS_AUTO_SIGNIN.
     */
    private boolean doingAutoLogin = false;
    /**
     * Chosen in handleLoginError just before DIALOG_TIMEOUT is shown; the dialog's show listener
     * and onPrepareDialog read it to decide buttons and text.
     */
    private boolean canCancelTimeout = false;

    /**
     * Holds only the upgrade panel dialog, so onConfigurationChanged can show it again after
     * rotation.
     */
    private Dialog activeDialog = null;

    /**
     * Set only after a launch URI with the accepted scheme parsed; urlLaunchBean is non-null
     * whenever this is true.
     */
    private boolean launchedFromUrl = false;
    /**
     * Comes from the KEEP_PWD extra, which switchServer adds when it restarts the screen without
     * clearing credentials, so the temporary password is restored.
     */
    private boolean keepPwdOnLaunch = false;

    /**
     * Public statics written by startLogin before each attempt: the temporary server and email, or
     * the stored ones when no temporary server exists.
     */
    public static String previousServerUrl = "";
    public static String previousEmail = "";
    /**
     * Passed to FulongContext.resetFlags on each sign-in. submitOneTimeCode sets it false, so both
     * resetFlags calls of that one attempt get false; startLogin then sets it back to true.
     */
    private boolean signInRequested = true;

    /**
     * Comes from the DONOT_SIGNIN extra. It decides whether temporary credentials are wiped at
     * launch and whether automatic sign-in may run.
     */
    private boolean skipAutoSignIn = false;

    /**
     * The message for DIALOG_ACTIVATE_ERR, filled by cloud task results or by error code 18; it is
     * saved and restored across recreation.
     */
    private String errorMessage = "";

    /**
     * HTTP status of the last activation result. 200 and 202 both count as success, but only 200
     * leads on to password initialisation from the success dialog.
     */
    private int lastHttpStatus = 0;


    /* ==============================================================
     * Activity life cycle callbacks
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order matters: prefs must exist before handleUrlLaunch writes into them, and the
        // views must be bound before setupViews fills them. setupHandlers creates loginManager,
        // which setupViews may need through startActivateDevice.
        LOGGER.trace("");
        super.onCreate(savedInstanceState);

        prefs = new AppPreferences(this);

        // Extras are read before handleUrlLaunch because that method checks skipAutoSignIn to
        // decide whether to wipe the temporary credentials.
        Bundle args = getIntent().getExtras();
        if (args != null) {
            skipAutoSignIn = args.getBoolean("DONOT_SIGNIN", false);
            keepPwdOnLaunch = args.getBoolean("KEEP_PWD", false);
        }

        setContentView(R.layout.account_frame);

        ActionBarHelper ah = new ActionBarHelper(this);
        ah.setTitleEnabled(false);
        ah.disableHomeAsUp(this);


        bindViews();

        handleUrlLaunch();

        // Called before setupViews reads the credential preferences.
        Common.decryptStoredCredential(this);
        setupHandlers();

        setupViews();

        // Read later by startCloudAccessTask; it is set after the views are ready.
        cloudContext = FulongContext.getInstance(getApplicationContext());

        // The returned instance is not kept; onPrepareDialog later reaches portal data through the
        // static hasPortalInfo and getPortalInfo.
        PortalHandler.getInstance();
    }

    /**
     * A normal launch wipes the temporary credentials first, so the screen starts from the stored
     * ones; a DONOT_SIGNIN restart keeps them. A launch URI with the accepted scheme then switches
     * the product type to STE and copies its server, email and secret into both the stored and the
     * temporary preference keys.
     */
    private void handleUrlLaunch() {
        if (skipAutoSignIn == false) {
            clearSavedCredentials();
        }

        // With no intent or no data URI, the method stops here, after the temporary keys may
        // already have been cleared.
        if(this.getIntent() == null)
            return;

        Uri urlData = getIntent().getData();
        if (urlData == null)
            return;

        try {
            LOGGER.trace("uri scheme:" + urlData.getScheme());

            // Any parse failure is logged and leaves launchedFromUrl false, so the block below is
            // skipped.
            UrlLaunchBean bean = new UrlLaunchBean(urlData);

            String scheme = bean.getScheme();
            // Any other scheme ends processing without changing the product type or the
            // preferences.
            if (!"galsario-tokaicom".equals(scheme))
            {
                LOGGER.warn("bad scheme");
                return;
            }

            // reset product type for STE
            ProductPolicy.PolicyResolver.setProductType(Common.ProductType.STE);

            launchedFromUrl = true;
            urlLaunchBean = bean;
        }
        catch (Exception e) {
            LOGGER.error("parse intent failed", e);
        }

        if (launchedFromUrl && urlLaunchBean != null) {
            LOGGER.trace("URL Launch with:{}", urlLaunchBean.toString());

            if (urlLaunchBean.isIgnoreCert() == true) {
                FpsPolicy policy = (FpsPolicy) ProductPolicy.PolicyResolver.getPolicy();
                LOGGER.warn("ignore-certificate option from launch URL is not applied");
            }

            // An empty back-end URL falls back to the STE hint string resource.
            String apiUrl = urlLaunchBean.getBackEndURL();
            if (TextUtils.isEmpty(apiUrl)) {
                apiUrl = getString(R.string.cloud_url_hint_ste);
            }

            // Written to both the stored and the temporary keys, so setupViews shows the launch
            // values whether it reads the stored keys or, on a DONOT_SIGNIN restart, the temporary
            // ones.
            prefs.setCloudPrefix(apiUrl);
            prefs.setCloudTempPrefix(apiUrl);

            prefs.setCloudEmail(urlLaunchBean.getEmail());
            prefs.setCloudTempEmail(urlLaunchBean.getEmail());

            // With FulongContext.dataFlow true the launch password is kept as is; otherwise a
            // non-empty activation code replaces it.
            String p = urlLaunchBean.getPwd();
            if (FulongContext.getInstance(getApplicationContext()).dataFlow == true) {
            }
            else if (!TextUtils.isEmpty(urlLaunchBean.getActivationCode())) {
                p = urlLaunchBean.getActivationCode();
            }

            // If encryption throws, encryptPwd stays the empty string, and that empty string is
            // what gets stored as the password.
            if (!TextUtils.isEmpty(p)) {
                String encryptPwd = "";
                try {
                    SecureStringCipher cipher = SecureStringCipher.getInstance(this.getApplicationContext());
                    encryptPwd = cipher.encrypt(p);
                }
                catch (Exception e) {
                }
                prefs.setCloudPwd(encryptPwd);
            }
        }
    }

    /**
     * Clears only the temporary keys; the stored server, email and password are untouched. The
     * null check covers calls made before onCreate has created prefs.
     */
    private void clearSavedCredentials() {
        if (prefs != null ) {
            prefs.setCloudTempPrefix(null);
            prefs.setCloudTempEmail(null);
            prefs.setCloudTempPwd(null);
        }
    }

    @Override
    protected void onDestroy() {
        // Detaches the field listeners. The email field is handled inside the same check because
        // bindViews binds both fields together.
        LOGGER.trace("");

        scrollView = null;
        activeDialog = null;

        if (passwordInput != null) {
            passwordInput.setOnFocusChangeListener(null);
            passwordInput.setOnKeyListener(null);

            emailInput.setOnFocusChangeListener(null);
            emailInput.setOnKeyListener(null);
        }

        super.onDestroy();
    }

    private void setupHandlers() {

        // One handler carries the whole flow on its thread. Code 20 submits a passcode, 1 requests
        // sign-in, 2 cancels through LoginManager (from the progress dialog button), 3 runs
        // cancelLogin (a tap while logged in), and 5 reports a cloud activation result.
        messageHandler = new LoginHandler() {
            @Override
            public void handleMessage(Message msg) {
                // The LoginHandler base class sees each message first; the codes below are then
                // handled here.
                super.handleMessage(msg);
                switch (msg.what) {
                    case STELoginActivity.MSG_OTP_SUBMIT:
                        String oneTimeCode = (String) msg.obj;
                        submitOneTimeCode(oneTimeCode);
                        break;

                    // Sign-in request. Feature and tracker state are cleared first. For STE, an
                    // invalid server entry shows DIALOG_SC_ERR, and an entry that contains the
                    // default API host is ignored without any dialog.
                    case 1:
                        FeatureManager.getInstance().clearFeatures();
                        LoginStateTracker.getInstance().reset();

                        if( ProductPolicy.PolicyResolver.isSteProduct() && isValidUrl() == false ) {
                            showDialog(DIALOG_SC_ERR);
                            break;
                        }

                        if( ProductPolicy.PolicyResolver.isSteProduct() && isDefaultServerInput() == true ) {
                            break;
                        }

                        // Login starts only when the network is up and the manager is in
                        // ST_LOGOUT; a request in any other state is dropped without feedback.
                        if (NetworkHelper.isNetworkAvailable(getApplicationContext()) == true) {
                            if (loginManager.getLoginState().isState(STLoginState.State.ST_LOGOUT))
                            {
                                // A page transfer still marked active is switched off before a new
                                // login begins.
                                if (Common.isPageTransferActive()) {
                                    Common.setPageTransfer(false);
                                }
                                startLogin();
                            }
                        } else {
                            // Offline: suppressErrorReset is turned off first, so dismissing this
                            // dialog keeps the stored password. Any exception from showing the
                            // dialog is swallowed.
                            suppressErrorReset = false;
                            Bundle b = new Bundle();
                            b.putString("message",  getString(R.string.oobe_login_diag_network_err_text));

                            try {
                                showDialog(DIALOG_NETWORK_ERR, b);
                            }
                            catch (Exception e) {
                            }
                        }
                        break;

                    // Sent by the progress dialog's cancel button (obtainMessage(2) in
                    // onCreateDialog).
                    case 2:
                        loginManager.cancelLogin();
                        break;

                    // Sent by onClick when the manager is already in ST_LOGIN, so the sign-in
                    // button then logs out.
                    case 3:
                        cancelLogin();
                        break;

                    // Sent by cloudAccessListener after each task result. Without dataFlow it
                    // hides progress and picks a dialog by status: 200 or 202 gives
                    // DIALOG_ACTIVATE_OK, while for example 401 gives DIALOG_ACTIVATE_ERR.
                    case 5:
                        if (!FulongContext.getInstance(getApplicationContext()).dataFlow) {
                            try {
                                dismissDialog(DIALOG_PROGRESS);
                            } catch (Exception e) {
                            }
                            if (200 != lastHttpStatus
                                    && 202 != lastHttpStatus) {
                                showDialog(DIALOG_ACTIVATE_ERR);
                            } else {
                                showDialog(DIALOG_ACTIVATE_OK);
                            }
                        }
                        break;

                    default:
                        break;
                }
            }
        };

        // Assigned after the handler exists; later methods use this application-wide instance to
        // start, cancel and observe logins.
        loginManager = LoginManager.getInstance(getApplicationContext());
        TrackingAgent.init(getApplicationContext());
    }

    private boolean isDefaultServerInput() {
        String host = Common.getApiBaseUrl();
        host = host.substring(8);

        String server = urlInput.getText().toString().trim().toLowerCase();
        boolean ret = false;
        if (TextUtils.isEmpty(server) == false && server.contains(host)) {
            ret = true;
        }
        LOGGER.trace("ret=" + ret);
        return ret;
    }

    /**
     * The STE content layout is inflated and added to the panel before the field ids are looked
     * up, because those fields live in the inflated layout.
     */
    private void bindViews() {

        titleView = (TextView) findViewById(R.id.pannel_title);
        subTitleView = (TextView) findViewById(R.id.pannel_sub_title);
        scrollView = (ScrollView) findViewById(R.id.content_scrollview);
        contentPanel = (LinearLayout) findViewById(R.id.pannel_content);

        LinearLayout sub = (LinearLayout) getLayoutInflater().inflate(R.layout.account_content_login_ste, null);
        this.contentPanel.addView(sub, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,  ViewGroup.LayoutParams.MATCH_PARENT));

        urlTitleView = (TextView) findViewById(R.id.url_title);
        urlInput = (EditText) findViewById(R.id.url_text);
        emailInput = (EditText) findViewById(R.id.email_text);
        passwordInput = (EditText) findViewById(R.id.password_text);
        signInButton = (Button) findViewById(R.id.sign_in_btn);
        createAccountView = (TextView) findViewById(R.id.create_account);
        connectSplashView = (TextView) findViewById(R.id.connect_splash_server);
        connectScView = (TextView) findViewById(R.id.connect_sc_server);

        forgotPwdView = (TextView) findViewById(R.id.pwd_forgot);
        stayLoginCheckBox = (CheckBox) findViewById(R.id.stay_login_cb);
    }

    /**
     * STE needs all three fields filled. Other products ignore hasUrl, since setupViews may hide
     * the URL field for them. Called by every validator on each validity change.
     */
    public void updateSignInButtonState() {
        if (ProductPolicy.PolicyResolver.isSteProduct()) {
            boolean valid = hasPassword && hasEmail && hasUrl;

            if (valid)
            {
                signInButton.setEnabled(true);
                signInButton.setClickable(true);
            } else {
                signInButton.setEnabled(false);
                signInButton.setClickable(false);
            }
        } else {
            boolean valid = hasPassword && hasEmail;

            if (valid) {
                signInButton.setEnabled(true);
                signInButton.setClickable(true);
            } else {
                signInButton.setEnabled(false);
                signInButton.setClickable(false);
            }
        }
    }

    /**
     * Sets titles and link styling and wires each policy-gated link: a listener when the feature
     * is on, hidden when it is off. It then attaches validators, restores saved entries and sets
     * up the stay-signed-in box. STE remember-password rules and URL-launched activation are
     * handled next, and focus ends on the first empty field.
     */
    private void setupViews() {
        if (ProductPolicy.PolicyResolver.isSteProduct()) {
            titleView.setText(R.string.oobe_login_title_ste);
        }
        else {
            titleView.setText(R.string.oobe_login_title);
        }

        passwordInput.setTypeface(Typeface.DEFAULT);

        ViewUtil.underline(forgotPwdView);
        ViewUtil.underline(createAccountView);
        ViewUtil.underline(connectSplashView);
        ViewUtil.underline(connectScView);

        // The format string takes one argument, the center name resource.
        String str = getString(R.string.oobe_connect_sc_server_ste);
        connectScView.setText(String.format(str, getString(R.string.galsario_center)));
        
        forgotPwdView.setOnClickListener(this);

        if (ProductPolicy.PolicyResolver.getPolicy().isAccountLoginEnabled())
        {
            createAccountView.setOnClickListener(this);
        }
        else
        {
            createAccountView.setVisibility(View.GONE);
        }

        if (ProductPolicy.PolicyResolver.getPolicy().isCloudSyncEnabled())
        {
            connectSplashView.setOnClickListener(this);
        }
        else
        {
            connectSplashView.setVisibility(View.GONE);
        }

        // With trial disabled, the URL title and field are hidden and the hint falls back to the
        // API base URL.
        if (ProductPolicy.PolicyResolver.getPolicy().isTrialEnabled())
        {
            urlTitleView.setVisibility(View.VISIBLE);
            urlInput.setHint(R.string.cloud_url_hint_ste);
        }
        else
        {
            urlTitleView.setVisibility(View.GONE);
            urlInput.setVisibility(View.GONE);
            urlInput.setHint(Common.getApiBaseUrl());
        }

        if (ProductPolicy.PolicyResolver.getPolicy().isPersonalProduct())
        {
            subTitleView.setText(R.string.oobe_login_sub_title);
            subTitleView.setVisibility(View.VISIBLE);
        }
        else
        {
            subTitleView.setVisibility(View.GONE);

        }

        if (ProductPolicy.PolicyResolver.getPolicy().isSingleUserLicense())
        {
            connectScView.setOnClickListener(this);

        }
        else
        {
            connectScView.setVisibility(View.GONE);
        }

        signInButton.setOnClickListener(this);

        // Each field is valid when it is not blank after trimming; a value of only spaces counts
        // as empty.
        urlValidator = new FieldValidator<String>(urlInput) {
            @Override
            protected boolean isValid(String value) {
                return (value.trim().length() > 0);
            }

            @Override
            protected void onValidityChanged(boolean valid) {
                hasUrl = valid;
                updateSignInButtonState();
            }
        };

        emailValidator = new FieldValidator<String>(emailInput) {
            @Override
            protected boolean isValid(String value) {
                return (value.trim().length() > 0);
            }

            @Override
            protected void onValidityChanged(boolean valid) {
                hasEmail = valid;
                updateSignInButtonState();
            }
        };

        passwordValidator = new FieldValidator<String>(passwordInput) {
            @Override
            protected boolean isValid(String value) {
                return (value.trim().length() > 0);
            }


            @Override
            protected void onValidityChanged(boolean valid) {
                hasPassword = valid;
                updateSignInButtonState();
            }
        };

        passwordInput.setOnFocusChangeListener(this);

        // On Enter key release with email and password valid, it clicks sign-in (hasUrl is not
        // checked here). With the email missing it moves focus to email. The key is consumed in
        // every case, including when only the password is missing.
        passwordInput.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean ret = false;
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                    if (hasPassword && hasEmail) {
                        signInButton.performClick();
                    } else if (!hasEmail) {
                        emailInput.requestFocus();
                    }

                    ret = true;
                }
                return ret;
            }
        });

        // ---- restore last values -----
        String server = prefs.getCloudPrefix();
        // Default source is the stored keys; stay-signed-in defaults to true when never saved.
        String email = prefs.getCloudEmail();
        String pwd = prefs.getCloudPwd();
        boolean stayLogin =  prefs.getStayLogin(true);

        // True when the temporary credentials differ from the stored ones (see
        // shouldUpdateCredentials); only the DONOT_SIGNIN branch below uses it.
        boolean needStayLogin = shouldUpdateCredentials();
        // On a DONOT_SIGNIN restart the temporary server and email win, each falling back to the
        // stored value when empty. The temporary password is used only with KEEP_PWD and
        // stay-signed-in. Otherwise the stored password is shown only when stay-signed-in is on
        // and the temporary set does not differ; else no password.
        if (skipAutoSignIn == true) {
            server = prefs.getCloudTempPrefix();
            if (TextUtils.isEmpty(server)) {
                server = prefs.getCloudPrefix();
            }

            email = prefs.getCloudTempEmail();
            if (TextUtils.isEmpty(email)) {
                email = prefs.getCloudEmail();
            }

            if (keepPwdOnLaunch && stayLogin) {
                pwd = prefs.getCloudTempPwd();
            } else {
                pwd = null;
                if (stayLogin == true && needStayLogin == false) {
                    pwd = prefs.getCloudPwd();
                }
            }
        }

        urlInput.setText(server);

        // A decryption failure is logged and leaves decryptPwd null, so the password field ends up
        // empty.
        String decryptPwd = null;

        if (TextUtils.isEmpty(pwd) == false) {
            try {
                SecureStringCipher cipher = SecureStringCipher.getInstance(this.getApplicationContext());
                decryptPwd = cipher.decrypt(pwd);
            } catch (Exception e) {
                LOGGER.error(e.toString());
            }
        }

        // The password is shown only together with an email; without an email both fields are
        // cleared.
        if (TextUtils.isEmpty(email) == false) {
            emailInput.setText(email);
            passwordInput.setText(decryptPwd);
        } else {
            emailInput.setText("");
            passwordInput.setText("");
        }

        // Registered before the setChecked calls below, so those calls also write the box state
        // into the stay-signed-in preference whenever they change it.
        stayLoginCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                prefs.setStayLogin(isChecked);

            }
        });

        // Posted so the window adjustment runs after the checkbox has been laid out.
        stayLoginCheckBox.post(new Runnable() {
            @Override
            public void run() {
                ViewUtil.adjustWindow(getWindow());
            }
        });

        // -------------------------------------------------------------
        if (ProductPolicy.PolicyResolver.isSteProduct()) {
            // The cast assumes the STE policy is an FpsPolicy.
            FpsPolicy policy = (FpsPolicy)ProductPolicy.PolicyResolver.getPolicy();

            LOGGER.debug("-- policy=" + policy.isRememberPasswordEnabled() + ", checked=" + stayLogin + ", url=" + launchedFromUrl);
            if (policy.isRememberPasswordEnabled()) // support RememberPwd
            {
                // The box is ticked for a URL launch, or when server, email and password are all
                // empty (e.g. a first run), or when the saved preference says so; otherwise it is
                // cleared.
                stayLoginCheckBox.setEnabled(true);
                if ( launchedFromUrl == true)
                {
                    stayLoginCheckBox.setChecked(true);
                }
                else if (TextUtils.isEmpty(server) && TextUtils.isEmpty(email) && TextUtils.isEmpty(decryptPwd) ) {
                    stayLoginCheckBox.setChecked(true);
                }
                else if ( stayLogin == true)
                {
                    stayLoginCheckBox.setChecked(true);
                }
                else {
                    stayLoginCheckBox.setChecked(false);
                }
            }
            else
            {
                // Remember-password disabled: the box is unticked and locked, and both the field
                // and the stored password are cleared.
                stayLoginCheckBox.setChecked(false);
                stayLoginCheckBox.setEnabled(false);

                passwordInput.setText("");
                prefs.setCloudPwd("");
            }

            // A launch URI that asks for activation opens ActivateDeviceActivity at once. This
            // relies on loginManager, created earlier in setupHandlers.
            if (launchedFromUrl == true && urlLaunchBean != null)
            {
                if (urlLaunchBean.isLaunchActivate())
                {
                    LOGGER.debug("-- jump to Activation");
                    startActivateDevice(false);
                }
            }

            // STE always clears the first-login flag. Other products, on their first login only,
            // open account creation once when it is enabled.
            prefs.setLoginFirst(false);
        }
        else
        {
            if (prefs.getLoginFirst())
            {
                prefs.setLoginFirst(false);

                if (ProductPolicy.PolicyResolver.getPolicy().isAccountLoginEnabled())
                {
                    createAccountView.performClick();
                }
            }
        }

        focusEmptyField();
    }

    /**
     * Focuses the first empty field in screen order (URL only for STE); if every field is filled,
     * focus stays where it is.
     */
    public void focusEmptyField()
    {
        if (ProductPolicy.PolicyResolver.isSteProduct()) {
            if (hasUrl == false) {
                urlInput.requestFocus();
            } else if (hasEmail == false) {
                emailInput.requestFocus();
            } else if (hasPassword == false) {
                passwordInput.requestFocus();
            }
        }
        else
        {
            if (hasEmail == false) {
                emailInput.requestFocus();
            } else if (hasPassword == false) {
                passwordInput.requestFocus();
            }
        }
    }

    /**
     * One-shot, reached from handleLoginError codes 0 and 1 while autoLoginPending is true.
     * DONOT_SIGNIN is re-read from the intent. Auto sign-in follows the stay-signed-in preference,
     * except that an STE URL launch needs both the login and the auto-login flags.
     */
    private void autoLoginIfReady() {
        LOGGER.trace("");

        autoLoginPending = false;

        boolean stayLogin = prefs.getStayLogin(true);
        // The box listener writes the same value back to prefs.
        stayLoginCheckBox.setChecked(stayLogin);

        Bundle args = getIntent().getExtras();
        if (args != null) {
            skipAutoSignIn = args.getBoolean("DONOT_SIGNIN", false);
        }

        if (skipAutoSignIn == true) {
            LOGGER.trace("Skip auto login");
        }
        else {
            boolean bAutoSignIn = stayLogin;
            if (ProductPolicy.PolicyResolver.isSteProduct()) {
                if (launchedFromUrl == true && urlLaunchBean != null) {
                    bAutoSignIn = false;
                    if (urlLaunchBean.isLanuchLogin() && urlLaunchBean.isAutoLogin()) {
                        bAutoSignIn = true;
                    }
                }
            }

            // performClick runs onClick at once, but onClick only posts message 1, so
            // doingAutoLogin is set before startLogin runs. When automatic sign-in is skipped,
            // both the field and the stored password are cleared.
            if (bAutoSignIn && hasRequiredFields()) {
                signInButton.performClick();
                doingAutoLogin = true;
            } else {
                passwordInput.setText("");
                prefs.setCloudPwd("");
            }
        }
    }

    /**
     * Called after account creation succeeds (request 108). It reloads the stored, not the
     * temporary, server, email and password into the fields, with the same decryption and email
     * rule as setupViews.
     */
    private void restoreAccountFields() {
        LOGGER.trace("");
        String server = prefs.getCloudPrefix();
        urlInput.setText(server);

        String email = prefs.getCloudEmail();
        String pwd = prefs.getCloudPwd();
        String decryptPwd = null;

        if (TextUtils.isEmpty(pwd) == false) {
            try {
                SecureStringCipher cipher = SecureStringCipher
                        .getInstance(this.getApplicationContext());
                decryptPwd = cipher.decrypt(pwd);
            } catch (Exception e) {
                LOGGER.error(e.toString());
            }
        }

        if (TextUtils.isEmpty(email) == false) {
            emailInput.setText(email);
            passwordInput.setText(decryptPwd);
        } else {
            emailInput.setText("");
            passwordInput.setText("");
        }
    }


    /*
     * UI event callbacks
     */

    @Override
    public void onClick(View view) {
        // The soft keyboard is hidden for every click before dispatching.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

        switch (view.getId()) {
            // For STE the FulongContext flags are reset first. When already in ST_LOGIN the button
            // acts as sign-out (message 3); otherwise it requests sign-in (message 1).
            case R.id.sign_in_btn:
                if (ProductPolicy.PolicyResolver.isSteProduct()) {
                    FulongContext fulongCtx = FulongContext.getInstance(getApplicationContext());
                    fulongCtx.resetFlags(signInRequested);
                }

                if (loginManager.getLoginState().isState(STLoginState.State.ST_LOGIN)) {
                    messageHandler.sendEmptyMessage(3);
                } else {
                    messageHandler.sendEmptyMessage(1);
                }
                break;

            // Kiosk mode shows a fixed explanation dialog; otherwise the reset screen opens with
            // request code 105.
            case R.id.pwd_forgot:
                if (ProductPolicy.PolicyResolver.getPolicy().isKioskMode())
                {
                    showDialog(DIALOG_FORGOT_PWD);
                }
                else
                {
                    Intent intent = new Intent(STELoginActivity.this,
                            ResetPwdActivity.class);
                    startActivityForResult(intent, 105);
                }
                break;

            case R.id.create_account:
                Intent intent3 = new Intent(STELoginActivity.this,
                        CreateAccountActivity.class);
                startActivityForResult(intent3, 107);
                break;

            // Opens the free-trial link in a browser without keeping it in history.
            case R.id.stb_free_trial_btn:
                Intent intent4 = new Intent(
                        android.content.Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.free_trial_link_stb)));
                intent4.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(intent4);
                break;

            // From STE, switches to STB, keeping the current entries in temporary keys and
            // suppressing auto sign-in. connect_sc_server does the reverse only from STB.
            case R.id.connect_splash_server:
                if (ProductPolicy.PolicyResolver.isSteProduct())
                    switchServer(Common.ProductType.STB, false, true);
                break;
            
            case R.id.connect_sc_server:
                if (ProductPolicy.PolicyResolver.isStbProduct())
                    switchServer(Common.ProductType.STE, false, true);
                break;

            // Premium builds show the help fragment; others show the upgrade panel, which
            // onCreateDialog keeps in activeDialog.
            case R.id.oobe_title_line:
                if (ProductPolicy.PolicyResolver.getPolicy().isPremiumFeatureEnabled())
                {
                    DialogFragment fragment = HelpDialogFragment.newInstance();
                    fragment.show(getSupportFragmentManager(), "dialog");
                }
                else
                {
                    showDialog(DIALOG_PANEL);
                }

                break;

            default:
                break;
        }
    }

    /**
     * Unless clear is set, the current entries are saved to the temporary keys. The product type
     * is switched, the LoginManager singleton is cleared, and this screen restarts in a fresh
     * task. E.g. switchServer(STB, false, true) passes DONOT_SIGNIN=true and KEEP_PWD=true, so the
     * new instance restores the saved entries and password without auto sign-in.
     */
    public void switchServer(Common.ProductType type, boolean clear, boolean donotSignIn)
    {
        if (clear == false) {
            saveCredentials();
        } 

        ProductPolicy.PolicyResolver.setProductType(type);

        if (loginManager != null)
        {
            loginManager.clearInstance();
        }

        Intent intent = new Intent(this, STELoginActivity.class);
        // With both flags false no extras are added, so the new instance wipes the temporary keys
        // and may sign in automatically.
        if (donotSignIn || clear) {
            Bundle args = new Bundle();
            args.putBoolean("DONOT_SIGNIN", true);
            if (clear == false) {
                args.putBoolean("KEEP_PWD", true);
            }
            intent.putExtras(args);
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);

        overridePendingTransition(R.anim.push_right_in_ste, R.anim.push_left_out);
        // finish runs after the restart so this instance leaves the new cleared task.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        LOGGER.trace("requestCode:" + requestCode + " resultCode:" + resultCode);
        // The form is scrolled to the top on every result.
        scrollView.fullScroll(ScrollView.FOCUS_UP);

        switch (requestCode) {
            // Results for password initialisation (103) and activation (104) return here so that
            // super is not called a second time below.
            case 103:
                switch (resultCode) {
                    default:
                        super.onActivityResult(requestCode, resultCode, data);
                        LOGGER.trace("-");
                        return;
                }

            case 104:
                switch (resultCode) {
                    default:
                        super.onActivityResult(requestCode, resultCode, data);
                        LOGGER.trace("-");
                        return;
                }

            // From the reset screen: RESULT_FIRST_USER shows the reset confirmation and RESULT_OK
            // shows the reset-failed dialog; other results do nothing.
            case 105:
                if (resultCode == Activity.RESULT_FIRST_USER) {
                    showDialog(DIALOG_RESET_CONFIRM);
                } else if (resultCode == Activity.RESULT_OK) {
                    showDialog(DIALOG_RESET_FAILED);
                }
                break;

            // RESULT_CANCELED logs out and closes this screen; any other result continues into
            // MainActivity.
            case 106:
                if (resultCode == Activity.RESULT_CANCELED) {
                    loginManager.logout();
                    finish();
                } else {
                    openMainActivity();
                }
                break;

            // A successful account creation opens the success screen, whose result comes back as
            // 108.
            case 107:
                if (Activity.RESULT_OK == resultCode) {
                    Intent intent3 = new Intent(STELoginActivity.this,
                            CreateAccountSuccessActivity.class);
                    startActivityForResult(intent3, 108);
                }
                break;

            // Leaving the success screen without RESULT_OK closes this screen; RESULT_OK reloads
            // the stored account into the form.
            case 108:
                if (Activity.RESULT_OK != resultCode) {
                    finish();
                }
                else
                {
                    restoreAccountFields();
                }
                break;


            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
        LOGGER.trace("-");
    }

    private boolean isValidUrl(){
        String url = urlInput.getText().toString().trim().toLowerCase();

        URL uri = null;
        try {
            if (url.contains("//")) {
                uri = new URL(url);
            } else {
                uri = new URL("https://" + url);
            }
        } catch (Exception e) {
            uri = null;
        }
        if (uri == null) return false;

        String protocol = uri.getProtocol();
        String hostname = uri.getHost();
        int port = uri.getPort();

        boolean valid = false;
        if (TextUtils.isEmpty(protocol) == false && protocol.equalsIgnoreCase("https") == false ) {
            valid = false;
        } else if (TextUtils.isEmpty(hostname) == true ){
            valid = false;
        } else if (-1 == port || (port > 0 && port <= 65535)) {
            valid = true;
        } else {
            valid = false;
        }

        if (StPattern.isValidAddress(url) == false) {
            valid = false;
        }

        return valid;
    }

    /**
     * Normalizes the url and email fields and checks that all required fields are filled in
     */
    private boolean hasRequiredFields() {
        // The normalized server and email are written back into the fields, so later reads see the
        // lowercased values. The password is neither trimmed nor lowercased.
        String email = emailInput.getText().toString().trim().toLowerCase();
        String pwd =   passwordInput.getText().toString();
        String url = urlInput.getText().toString().trim().toLowerCase();

        urlInput.setText(url);
        emailInput.setText(email);

        boolean yes = true;
        if (ProductPolicy.PolicyResolver.isSteProduct()) {
            if (TextUtils.isEmpty(url)
                    || TextUtils.isEmpty(email)
                    || TextUtils.isEmpty(pwd)) {
                yes = false;
            }
        }
        else
        {
            if (TextUtils.isEmpty(email)
                    || TextUtils.isEmpty(pwd)) {
                yes = false;
            }
        }

        return yes;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Registered only on the password field. Each time it gains focus its text is cleared, so
        // a restored password has to be retyped, not edited.
        switch (v.getId()) {
        case R.id.password_text:
            if (hasFocus) {
                EditText e = (EditText) v;
                e.setText("");
            }
            break;
        default:
            break;
        }
    }

    /**
     * Returns false when the temporary set matches the stored one in one of three ways, and true
     * otherwise. The three ways are: only a temporary password, equal to the stored one; every
     * temporary value present and equal to its stored value (STE also compares the server); or
     * nothing temporary while a stored password exists. Comparisons ignore case and run on the
     * encrypted password strings.
     */
    private boolean shouldUpdateCredentials() {

        String oldEmail;
        String oldPwd;
        String newEmail;
        String newPwd;

        // E.g. a temporary email that differs from the stored one fails all three cases, so the
        // result is true and setupViews leaves the password empty.
        boolean ret = false;
        if (ProductPolicy.PolicyResolver.isSteProduct()) {
            String oldServer = prefs.getCloudPrefix();
            oldEmail = prefs.getCloudEmail();
            oldPwd = prefs.getCloudPwd();

            String newServer = prefs.getCloudTempPrefix();
            newEmail = prefs.getCloudTempEmail();
            newPwd = prefs.getCloudTempPwd();

            if ((TextUtils.isEmpty(newServer) && TextUtils.isEmpty(newEmail) && TextUtils.isEmpty(newPwd) == false && newPwd.equalsIgnoreCase(oldPwd)) ||
                (TextUtils.isEmpty(newServer) == false && newServer.equalsIgnoreCase(oldServer) && TextUtils.isEmpty(newEmail) == false && newEmail.equalsIgnoreCase(oldEmail)  && TextUtils.isEmpty(newPwd) == false && newPwd.equalsIgnoreCase(oldPwd)) ||
                (TextUtils.isEmpty(newServer) && TextUtils.isEmpty(newEmail) && TextUtils.isEmpty(newPwd) && TextUtils.isEmpty(oldPwd) == false) ) {
             } else {
                ret =true;
            }
        }
        else
        {
            oldEmail = prefs.getCloudEmail();
            oldPwd = prefs.getCloudPwd();

            newEmail = prefs.getCloudTempEmail();
            newPwd = prefs.getCloudTempPwd();

            if ((TextUtils.isEmpty(newEmail) && TextUtils.isEmpty(newPwd) == false && newPwd.equalsIgnoreCase(oldPwd)) ||
                    (TextUtils.isEmpty(newEmail) == false && newEmail.equalsIgnoreCase(oldEmail)  && TextUtils.isEmpty(newPwd) == false && newPwd.equalsIgnoreCase(oldPwd)) ||
                    (TextUtils.isEmpty(newEmail) && TextUtils.isEmpty(newPwd) && TextUtils.isEmpty(oldPwd) == false) ) {
            } else {
                ret =true;
            }
        }

        return ret;
    }

    /**
     * Does nothing unless hasRequiredFields passes, and that call also normalizes the fields. If
     * encryption throws, the temporary password is stored as null. The server is kept only for
     * STE.
     */
    private void saveCredentials() {
        if (hasRequiredFields() == false) {

        } else {
            String url = urlInput.getText().toString().trim().toLowerCase();
            String email = emailInput.getText().toString().trim().toLowerCase();
            String pwd = passwordInput.getText().toString();

            String encrypedPwd = null;

            try {
                SecureStringCipher cipher = SecureStringCipher.getInstance(this.getApplicationContext());
                encrypedPwd = cipher.encrypt(pwd);
            } catch (Exception e) {
                LOGGER.error(e.toString());
            }


            if (ProductPolicy.PolicyResolver.isSteProduct()) {
                prefs.setCloudTempPrefix(url);
            }
            prefs.setCloudTempEmail(email);
            prefs.setCloudTempPwd(encrypedPwd);

            // When the email changes, the stored email and password are blanked, so the old
            // account's password is never paired with the new email.
            String cachedEmail = prefs.getCloudEmail();
            if (email.equalsIgnoreCase(cachedEmail) == false)
            {
                prefs.setCloudEmail("");
                prefs.setCloudPwd("");
            }

            // -----
            FulongContext fulongCtx = FulongContext.getInstance(getApplicationContext());
            // FulongContext receives the Spid id derived from the email, the plain password and
            // the server entry for the login call.
            Spid s = new Spid(email);
            fulongCtx.setUsername(s.getId());
            fulongCtx.setPassword(pwd);
            fulongCtx.setApiAddress(url);
        }
    }

    /**
     * Moves the temporary credentials into the stored keys before MainActivity opens. An empty
     * temporary server or email leaves the stored one in place. For STE the password is kept only
     * when remember-password and stay-signed-in are both on; otherwise the stored password is
     * cleared and the encrypted temporary value goes to Common.pendingNotice.
     */
    private void applySavedCredentials() {
        String url = prefs.getCloudTempPrefix();
        String email = prefs.getCloudTempEmail();
        String pwd = prefs.getCloudTempPwd();

        if (TextUtils.isEmpty(url) == false) {
            prefs.setCloudPrefix(url);
        }

        if (TextUtils.isEmpty(email) == false) {
            prefs.setCloudEmail(email);
        }

        if (ProductPolicy.PolicyResolver.isSteProduct()) {
            FpsPolicy policy = (FpsPolicy)ProductPolicy.PolicyResolver.getPolicy();
            if (policy.isRememberPasswordEnabled() == true && prefs.getStayLogin(true)) {
                prefs.setCloudPwd(pwd);
            }
            else
            {
                prefs.setCloudPwd("");

                Common.pendingNotice = pwd;
            }
        }
        else
        {
            prefs.setCloudPwd(pwd);
        }
    }

    /**
     * Clears the stored password at most once; after the first call, later dismissals leave it
     * alone.
     */
    private void resetPasswordIfNeeded() {
        if (suppressErrorReset) {
            prefs.setCloudPwd("");
            suppressErrorReset = false;
        }
    }

    /**
     * The credentials are promoted first so MainActivity reads the new account; finish keeps back
     * navigation from returning here.
     */
    private void openMainActivity() {
        applySavedCredentials();

        Intent intent = new Intent(this, MainActivity.class);
        Bundle args = new Bundle();
        LOGGER.trace("bDoingAutoLogin:{}", doingAutoLogin);
        args.putBoolean("IS_AUTO_SIGNIN", doingAutoLogin);
        intent.putExtras(args);
        startActivity(intent);

        finish();
    }

    /**
     * Needs all required fields. For STE, the previous server and email are read before
     * saveCredentials overwrites the temporary keys, because that order decides the policy reset.
     * A different server clears the policy status with false; the same server with another email
     * clears it with true.
     */
    private void startLogin() {
        LOGGER.trace("");
        if (!hasRequiredFields()) {
            LOGGER.warn("Account info incomplete!");
        } else {

            if (ProductPolicy.PolicyResolver.isSteProduct()) {
                FulongContext fulongCtx = FulongContext.getInstance(getApplicationContext());
                fulongCtx.resetFlags(signInRequested);
                signInRequested = true;

                String url = urlInput.getText().toString().trim();
                String email = emailInput.getText().toString().trim();

                // The temporary keys come first; the stored keys are used only when no temporary
                // server exists.
                previousServerUrl = prefs.getCloudTempPrefix();
                previousEmail = prefs.getCloudTempEmail();

                if (TextUtils.isEmpty(previousServerUrl)) {
                    previousServerUrl = prefs.getCloudPrefix();
                    previousEmail = prefs.getCloudEmail();
                }

                FpsPolicy policy = (FpsPolicy) ProductPolicy.PolicyResolver.getPolicy();
                if (url.compareToIgnoreCase(previousServerUrl) != 0) {
                    policy.clearPolicyStatus(false);
                    LOGGER.debug("-- login different sc, clear previous policy status... ");
                } else if (url.compareToIgnoreCase(previousServerUrl) == 0 && email.compareToIgnoreCase(previousEmail) != 0) {
                    policy.clearPolicyStatus(true);
                    LOGGER.trace("-- login different account, clear previous policy status... ");
                }
            }

            // Saving also feeds FulongContext, which must happen before loginAction starts the
            // attempt; the progress dialog is then shown.
            saveCredentials();
            loginManager.loginAction();

            showDialog(DIALOG_PROGRESS);
        }
    }

    /**
     * Cancels and drops any running cloud access task before logging out, so its listener is not
     * left pending.
     */
    private void cancelLogin() {
        LOGGER.trace("");

        if (cloudAccessTask != null) {
            cloudAccessTask.cancel();
            cloudAccessTask = null;
        }

        loginManager.logout();
    }

    /**
     * Case-sensitive equality of the temporary and stored email and encrypted password. It calls
     * equals on the temporary values, so they must not be null.
     */
    private boolean isSameAccount() {
        String newEmail = prefs.getCloudTempEmail();
        String newPwd = prefs.getCloudTempPwd();

        String curEmail = prefs.getCloudEmail();
        String curPwd = prefs.getCloudPwd();

        boolean ret = newEmail.equals(curEmail) && newPwd.equals(curPwd);
        return ret;
    }

    /**
     * True when no stored password exists or the temporary email differs from the stored one. It
     * also calls equals on the temporary email, so that must not be null.
     */
    private boolean isAccountChanged() {
        String newEmail = prefs.getCloudTempEmail();
        String curEmail = prefs.getCloudEmail();

        String currPwd = prefs.getCloudPwd();

        boolean ret = TextUtils.isEmpty(currPwd) || newEmail.equals(curEmail) == false;
        return ret;
    }

    /**
     * Same path as a user tap, including the FulongContext flag reset.
     */
    public void performSignIn() {
        signInButton.performClick();
    }

    /* =========================================================
     * Dialog callbacks
     */

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        // Each dialog is built once per id; per-show text comes from onPrepareDialog. The progress
        // dialog cannot be dismissed by back, and its button sends message 2.
        Dialog ret = null;
        switch (id) {
            case DIALOG_PROGRESS:
                LoginProgressDialog dlg = new LoginProgressDialog(this);
                dlg.setMessage(getString(R.string.oobe_login_diag_title));
                dlg.setIndeterminate(true);
                dlg.setCancelable(false);
                dlg.setButton(
                        DialogInterface.BUTTON_POSITIVE,
                        getString(R.string.cancel_button),
                        messageHandler.obtainMessage(2));
                ret = dlg;
                break;

            // Network error
            case DIALOG_NETWORK_ERR:
                // The message set here is only a default; onPrepareDialog replaces it from the
                // "message" argument. OK runs resetPasswordIfNeeded.
                AlertDialog.Builder errBuilder = new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.oobe_login_diag_err_title_ste))
                        .setMessage(R.string.oobe_login_diag_network_err_text)
                        .setCancelable(true)
                        .setNegativeButton(getString(R.string.ok_button), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                resetPasswordIfNeeded();
                            }
                        });

                ret = errBuilder.create();
                break;

            case DIALOG_RESET_CONFIRM:
                AlertDialog.Builder confrimBuilder = new AlertDialog.Builder(
                        this)
                        .setTitle(
                                getString(R.string.oobe_reset_dialog_waring_ste))
                        .setMessage(R.string.oobe_reset_dialog_desc)
                        .setCancelable(true)
                        .setNegativeButton(getString(R.string.ok_button),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();
                                    }
                                });
                ret = confrimBuilder.create();
                break;

            case DIALOG_RESET_FAILED:
                AlertDialog.Builder failedBuilder = new AlertDialog.Builder(
                        this)
                        .setTitle(getString(R.string.oobe_reset_dialog_fail))
                        .setMessage(R.string.oobe_reset_dialog_fail_desc)
                        .setCancelable(true)
                        .setNegativeButton(getString(R.string.ok_button),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();
                                    }
                                });
                ret = failedBuilder.create();
                break;

            case DIALOG_PANEL:
                Dialog p = new UpgradeWhatisDialog(this);
                ret = p;
                // Kept so onConfigurationChanged can tell whether the panel is still showing.
                activeDialog = p;
                break;

            // The positive button continues as if login succeeded; the negative one logs out but
            // keeps the stored password. The show listener hides the positive button when
            // canCancelTimeout is false and relabels the negative one OK, leaving a single button
            // that logs out.
            case DIALOG_TIMEOUT:
            {
                String title = getString(R.string.oobe_login_diag_err_title_ste);
                String message = getString(R.string.oobe_logintimeout_diag_err_desc);

                if (ProductPolicy.PolicyResolver.isSteProduct())
                {
                    message = String.format(getString(R.string.cloud_access_timeout_text),
                            getString(R.string.galsario_center),
                            getString(R.string.galsario_center));
                }
                AlertDialog dlg2 = new AlertDialog.Builder(STELoginActivity.this)
                        .setTitle(title)
                        .setMessage(message)
                        .setCancelable(true)
                        .setPositiveButton(
                                getString(R.string.ok_button),
                                new android.content.DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        dialog.dismiss();
                                        onLoginSucceeded();
                                    }
                                })
                        .setNegativeButton(
                                 getString(R.string.cancel_button),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        dialog.dismiss();
                                        suppressErrorReset = false;
                                        loginManager.logout();
                                    }
                                })
                                .create();

                dlg2.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        ((AlertDialog)dialog).getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(canCancelTimeout ? View.VISIBLE : View.GONE);
                        ((AlertDialog)dialog).getButton(DialogInterface.BUTTON_NEGATIVE).setText(canCancelTimeout ? getString(R.string.cancel_button) : getString(R.string.ok_button));
                    }
                });

                ret = dlg2;
            }
                break;
            case DIALOG_FORGOT_PWD:
                AlertDialog.Builder forgetPwdDlgBuilder = new AlertDialog.Builder(
                        this)
                        .setTitle(getString(R.string.oobe_login_forgot))
                        .setMessage(
                                getString(R.string.oobe_forget_pwd_text_ste))
                        .setCancelable(true)
                        .setNegativeButton(getString(R.string.ok_button),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();
                                    }
                                });

                ret = forgetPwdDlgBuilder.create();
                break;

            // Built only for STE; for other products no dialog is created. OK moves focus back to
            // the server field.
            case DIALOG_SC_ERR:
                if (ProductPolicy.PolicyResolver.isSteProduct()) {
                    AlertDialog.Builder retryDlgBuilder = new AlertDialog.Builder(
                            this)
                            .setTitle(
                                    getString(R.string.oobe_login_diag_err_title_ste))
                            .setMessage(
                                    String.format(
                                            getString(R.string.oobe_input_galsario_center_err_dec),
                                            getString(R.string.galsario_center)))
                            .setCancelable(true)
                            .setNegativeButton(getString(R.string.ok_button),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            urlInput.requestFocus();
                                        }
                                    });
                    ret = retryDlgBuilder.create();
                }
                break;

            case DIALOG_NOT_ALLOWED:
                AlertDialog.Builder retryDlgBuilder = new AlertDialog.Builder(
                        this)
                        .setTitle(getString(R.string.oobe_login_diag_not_allow_title))
                        .setMessage(
                                getString(R.string.oobe_login_diag_not_allow_text))
                        .setCancelable(true)
                        .setNegativeButton(getString(R.string.ok_button),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();
                                    }
                                });
                ret = retryDlgBuilder.create();
                break;

            // For STE the retry button runs startLogin again; other products get no retry
            // listener. The error code reaches the dialog through onPrepareDialog.
            case DIALOG_CERT_ERR: {
                DialogInterface.OnClickListener retryListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startLogin();
                    }
                };

                if (!ProductPolicy.PolicyResolver.isSteProduct())
                {
                    retryListener = null;
                }

                ret = new CertificateWarningDialog(this, retryListener);
                break;
            }

            // The title text also serves as the default message; onPrepareDialog replaces it with
            // errorMessage when that is set. OK restarts activation and clears the password field.
            case DIALOG_ACTIVATE_ERR:
                AlertDialog.Builder activateErrDlg = new AlertDialog.Builder(
                        this)
                        .setTitle(
                                getString(R.string.activate_diag_err_title))
                        .setMessage(
                                getString(R.string.activate_diag_err_title))
                        .setCancelable(true)
                        .setNegativeButton(getString(R.string.ok_button),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        startActivateDevice(true);
                                    }
                                });
                ret = activateErrDlg.create();
                break;

            // Shows the temporary email. OK goes on to password initialisation only for status
            // 200, not 202, and always clears the password field.
            case DIALOG_ACTIVATE_OK: {
                String e = prefs.getCloudTempEmail();
                String text = String.format(
                        getString(R.string.activate_diag_success_text), e);

                AlertDialog.Builder activateOkDlg = new AlertDialog.Builder(
                        this)
                        .setTitle(
                                getString(R.string.activate_diag_success_title))
                        .setMessage(text)
                        .setCancelable(true)
                        .setNegativeButton(getString(R.string.ok_button),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        if (200 == lastHttpStatus) {
                                            startInitPassword(false);
                                        }

                                        passwordInput.setText("");
                                    }
                                });
                ret = activateOkDlg.create();
                break;
            }

            case DIALOG_TWO_FACTOR:
                ret = new PasscodeDialog(STELoginActivity.this);

                break;

            // Literal id for the proxy authentication dialog, shown by handleLoginError code 5.
            case 30:
                ret = new ProxyAuthDialog(STELoginActivity.this);
                break;
        }
        return ret;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog d, Bundle args) {
        // Runs before every show, so texts that depend on the current error are set here rather
        // than in onCreateDialog.
        super.onPrepareDialog(id, d, args);
        switch (id) {
            case DIALOG_PROGRESS:
                ((LoginProgressDialog) d).prepare(d, args);
                break;

            case DIALOG_TIMEOUT: {
                AlertDialog dlg2 = (AlertDialog) d;

                // STE logs a tracking entry and sets the formatted timeout text. Other products
                // use the first-time text when canCancelTimeout is false, and put the portal
                // notification line in front when portal info exists.
                if (ProductPolicy.PolicyResolver.isSteProduct()) {
                    String text = String.format(getString(R.string.cloud_access_timeout_text), getString(R.string.galsario_center), getString(R.string.galsario_center));
                    TrackingAgent.postEntry3(getApplicationContext(), "Error", "Login Fail", text);
                    dlg2.setMessage(text);
                }
                else
                {
                    String notification = null;
                    if (PortalHandler.hasPortalInfo()) {
                        notification = PortalHandler.getPortalInfo().getNotification().getInfo().getText();
                    }

                    String text = getString(R.string.oobe_logintimeout_diag_err_desc);
                    if (canCancelTimeout == false) {
                        text = getString(R.string.oobe_logintimeout_firsttime_diag_err_desc);
                    }

                    if (notification != null) {
                        text = notification + "\n" + text;

                        dlg2.setMessage(text);
                    } else {
                        dlg2.setMessage(text);
                    }
                }
                }
                break;

            case DIALOG_NOT_ALLOWED: {
                // Every caller in this class passes a bundle with "message". For STE it replaces
                // the text and is tracked; for other products the text from onCreateDialog stays
                // and links in it are made clickable.
                String msg = args.getString("message");
                if (ProductPolicy.PolicyResolver.isSteProduct()) {
                    TrackingAgent.postEntry3(getApplicationContext(), "Error", "Login Fail", msg);

                    AlertDialog dlg = (AlertDialog) d;
                    dlg.setMessage(msg);
                } else {
                    TextView msgText = (TextView) d.findViewById(android.R.id.message);
                    if (msgText != null) {
                        Linkify.addLinks(msgText, Linkify.ALL);
                        msgText.setAutoLinkMask(Linkify.ALL);
                    }
                }
            }
                break;
            case DIALOG_NETWORK_ERR: {
                // Every caller passes a "message", and it always replaces the default text; STE
                // also logs a tracking entry.
                String msg = args.getString("message");
                if (ProductPolicy.PolicyResolver.isSteProduct()) {
                    TrackingAgent.postEntry3(getApplicationContext(), "Error", "Login Fail", msg);
                }
                AlertDialog dlg = (AlertDialog) d;
                dlg.setMessage(msg);
                break;
            }

            case DIALOG_CERT_ERR:
                ((CertificateWarningDialog) d).updateErrorMessage(args);
                break;

            case DIALOG_ACTIVATE_ERR: {
                // The failure message replaces the placeholder only when set, and only then is
                // tracked for STE.
                if (!TextUtils.isEmpty(errorMessage)) {
                    AlertDialog dlg = (AlertDialog) d;
                    dlg.setMessage(errorMessage);

                    if (ProductPolicy.PolicyResolver.isSteProduct()) {
                        TrackingAgent.postEntry3(getApplicationContext(), "Error", "Activate Fail", errorMessage);
                    }
                }
            }
                break;

            case DIALOG_ACTIVATE_OK:
            {
                // Rebuilt on each show because the temporary email may have changed since the
                // dialog was created.
                String e = prefs.getCloudTempEmail();
                String text = String.format(
                        getString(R.string.activate_diag_success_text), e);

                AlertDialog dlg = (AlertDialog) d;
                dlg.setMessage(text);
                break;
            }

            // A fresh callback message is attached on each show, so the entered code reaches
            // submitOneTimeCode through handler code 20.
            case DIALOG_TWO_FACTOR:
                ((PasscodeDialog)d).setCallback(messageHandler.obtainMessage(MSG_OTP_SUBMIT));
                ((PasscodeDialog)d).prepareDialog(args);
                break;

            case 30:
                // TYPE is set to 2 in the arguments before they reach the dialog, replacing the 1
                // that handleLoginError put in.
                args.putInt("TYPE", 2);
                ((ProxyAuthDialog)d).prepareDialog(args);
                break;

            default:
                break;
        }
    }

    // ---------- local ----------
    @Override
    protected void onStart() {
        // The observer is added here and removed in onStop, so state changes while stopped are not
        // delivered to this screen.
        super.onStart();
        LOGGER.trace("");

        loginManager.addLoginObserver(loginStateListener);

        Display display = getWindowManager().getDefaultDisplay();
        ViewUtil.initDisplayMetrics(display, getApplicationContext());

    }

    @Override
    public void onStop() {
        super.onStop();

        loginManager.removeLoginObserver(loginStateListener);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The panel background follows orientation, and an open upgrade panel is shown again;
        // exceptions from that are swallowed.
        super.onConfigurationChanged(newConfig);

        LinearLayout frame = (LinearLayout) this
                .findViewById(R.id.frame_content_panel);

        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            frame.setBackgroundResource(R.drawable.oobe_pannel_bg);

        } else {
            frame.setBackgroundResource(R.drawable.oobe_pannel_bg_l);
        }

        try {
            // Avoid NPE
            if (null != activeDialog && activeDialog.isShowing()) {
                showDialog(DIALOG_PANEL);
            }
        } catch (Exception e) {
        }
    }

    // inner utilities
    private void onLoginSucceeded() {
        // For STE logins that used a one-time password, the password initialisation screen opens
        // (fromLogin true) and progress is hidden; otherwise MainActivity opens.
        if (ProductPolicy.PolicyResolver.isSteProduct() && FulongContext.getInstance(getApplicationContext()).oneTimePassword) {
            LOGGER.info("Login using OTP..");
            startInitPassword(true);

            try {
                dismissDialog(DIALOG_PROGRESS);
            } catch (Exception ex) {
            }
        } else {
            openMainActivity();
        }
    }

    /**
     * Called on ST_LOGOUT with the manager's error code and message, and it always resets
     * doingAutoLogin first. Codes 0 and 1 show nothing and are the only place the one-shot
     * automatic sign-in runs.
     */
    private void handleLoginError(int errCode, String msg) {
        LOGGER.debug("errCode:{},  info:{}", errCode, msg);

        FulongContext fulogCtx = FulongContext.getInstance(getApplicationContext());

        doingAutoLogin = false;

        switch (errCode) {
            case 0:
            case 1:
                if (autoLoginPending) {
                    autoLoginIfReady();
                }
                break;

            // Code 3: a not-allowed dialog, with the not-allowed title used as message when none
            // was given.
            case 3:
            {
                Bundle args = new Bundle();
                if (TextUtils.isEmpty(msg)) {
                    msg =getString(R.string.oobe_login_diag_not_allow_title);
                }
                args.putString("message", msg);

                try {
                    showDialog(DIALOG_NOT_ALLOWED, args);
                }
                catch (Exception e) {
                }
            }
            break;

            // Code 5 opens the proxy authentication dialog. The args declared here is shared with
            // case 19.
            case 5:
                Bundle args = new Bundle();
                args.putInt("TYPE", 1);
                showDialog(30, args);
            break;

            // Code 6, when the same or a changed account is detected: the timeout dialog,
            // cancellable only with guest login enabled and the account unchanged. E.g. same email
            // and a non-empty stored password with guest login on give canCancelTimeout true. Any
            // other case shows the network dialog and keeps the stored password.
            case 6:
                if (isSameAccount()||isAccountChanged()) {
                    canCancelTimeout = false;
                    if (ProductPolicy.PolicyResolver.getPolicy()
                            .isGuestLoginEnabled() && !isAccountChanged()) {
                        canCancelTimeout = true;
                    }

                    showDialog(DIALOG_TIMEOUT);
                } else {
                    suppressErrorReset = false;
                    Bundle b = new Bundle();
                    String msg2500 = String.format(
                            getString(R.string.cloud_access_timeout_text),
                            getString(R.string.galsario_center),
                            getString(R.string.galsario_center));

                    b.putString("message",
                            TextUtils.isEmpty(msg) ? msg2500 : msg);

                    try {
                        showDialog(DIALOG_NETWORK_ERR, b);
                    } catch (Exception e) {
                    }
                }
            break;

            // Code 9, STE only: a one-time password leads to password initialisation and dataFlow
            // leads to activation. Otherwise only a URL launch carrying a preset password leads to
            // initialisation; if none applies, nothing happens.
            case 9:
            {
                if (ProductPolicy.PolicyResolver.isSteProduct()) {
                    LOGGER.debug("Need activate -- OTP=" + fulogCtx.oneTimePassword);
                    if (fulogCtx.oneTimePassword) {
                        startInitPassword(false);
                    }
                    else if( fulogCtx.dataFlow )
                    {
                        startActivateDevice(false);
                    }
                    else {
                        if (launchedFromUrl && launchedFromUrl) {
                            if (!TextUtils.isEmpty(urlLaunchBean.getPresetPwd())) {
                                startInitPassword(false);
                            }
                        }
                    }
                }
            }
            break;

            // Codes 10 to 12 all open the certificate dialog and pass the code through
            // CERT_ERR_CODE.
            case 10:
            case 11:
            case 12:
            {
                Bundle b = new Bundle();
                b.putInt("CERT_ERR_CODE", errCode);

                try {
                    showDialog(DIALOG_CERT_ERR, b);
                }
                catch (Exception e) {
                }
            }
            break;

            // Codes 17 and 16 both show the success dialog; recording 200 or 202 decides whether
            // its OK leads on to password initialisation.
            case 17:
                lastHttpStatus = 200;
                try {
                    showDialog(DIALOG_ACTIVATE_OK);
                }
                catch ( Exception e) {}
                break;
            case 16:
                lastHttpStatus = 202;
                try {
                    showDialog(DIALOG_ACTIVATE_OK);
                }
                catch ( Exception e) {}
                break;
            // Code 18: the server message becomes the activation error text shown in
            // onPrepareDialog.
            case 18:
                errorMessage = msg;
                try {
                    showDialog(DIALOG_ACTIVATE_ERR);
                }
                catch (Exception e) {}
                break;

            case 19: {
                LOGGER.info("need for 2-factor authentication");

                // Assigns the args variable declared in case 5: the switch body is one scope, so
                // the declaration is visible here even though its initializer did not run.
                args = new Bundle();
                args.putString("message", msg);
                try {
                    showDialog(DIALOG_TWO_FACTOR, args);
                }
                catch (Exception e) {}
            }
                break;

            default:
                // Any other code shows the network error dialog with the given message. If none
                // was given, the text is picked by code: 2, 14 and 15 have fixed texts; otherwise
                // it is the formatted timeout text for STE when online, else the generic error.
                if (TextUtils.isEmpty(msg))
                {
                    switch (errCode)
                    {
                        case 2:
                            msg = getString(R.string.oobe_login_diag_account_not_existed);
                            break;

                        case 14:
                            msg = getString(R.string.connect_pwd_wrong_tilte);
                            break;

                        case 15:
                            msg = getString(R.string.oobe_login_diag_account_disabled);
                            break;

                        default:
                            if (NetworkHelper.isNetworkAvailable(getApplicationContext()) && ProductPolicy.PolicyResolver.isSteProduct()) {
                                msg = String.format(getString(R.string.cloud_access_timeout_text),
                                        getString(R.string.galsario_center),
                                        getString(R.string.galsario_center));
                            }
                            else {
                                msg = getString(R.string.oobe_login_diag_err_text);
                            }
                            break;
                    }
                }

                Bundle b = new Bundle();
                b.putString("message", msg);
                try {
                    showDialog(DIALOG_NETWORK_ERR, b);
                }
                catch (Exception e) {
                }
        }
    }

    /**
     * The manager is reset and the entries are saved before the activation screen opens. The
     * password field is cleared only after saving, so the temporary keys keep it. URL launches
     * pass their bean along, and the result returns as 104.
     */
    private void startActivateDevice(boolean resetSignIn) {
        loginManager.reset();
        saveCredentials();
        if (resetSignIn) {
            passwordInput.setText("");
        }

        Intent intent = new Intent(this, ActivateDeviceActivity.class);

        if (launchedFromUrl && urlLaunchBean != null) {
            Bundle args = new Bundle();
            args.putSerializable("STE_URL_BEAN", urlLaunchBean);
            intent.putExtras(args);
        }

        startActivityForResult(intent, 104);
    }

    /**
     * When dataFlow is set or the screen was not URL-launched, a non-empty typed password is
     * passed as ONE_TIME_PWD with the CA_LOGGED flag. A URL launch with a preset password passes
     * the launch bean instead. In any other case the screen opens without extras; the result
     * returns as 103.
     */
    public void startInitPassword(Boolean fromLogin) {
        LOGGER.info("logged:{}", fromLogin);

        loginManager.reset();

        Intent i = new Intent();
        i.setClass(getApplicationContext(), InitPasswordActivity.class);

        if (FulongContext.getInstance(getApplicationContext()).dataFlow == true || launchedFromUrl == false)
        {
            String password = passwordInput.getText().toString().trim();
            if (!TextUtils.isEmpty(password)) {
                Bundle arg = new Bundle();
                arg.putString("ONE_TIME_PWD", password);
                arg.putBoolean("CA_LOGGED", fromLogin);

                i.putExtras(arg);
            }
        }
        else if (launchedFromUrl == true && launchedFromUrl)
        {
            if (!TextUtils.isEmpty(urlLaunchBean.getPresetPwd())) {
                Bundle arg = new Bundle();
                arg.putSerializable("STE_URL_BEAN", urlLaunchBean);

                i.putExtras(arg);
            }
        }

        startActivityForResult(i, 103);
    }

    /**
     * The typed password bytes, in the platform default charset, go through Digests.digest and are
     * hex-encoded. With the user id derived from the temporary email they form the task request.
     * The task is kept in cloudAccessTask so cancelLogin can stop it; any exception is only
     * printed.
     */
    private void startCloudAccessTask() {
        try {
            String email = prefs.getCloudTempEmail();
            String pwdHash = TypeConversion.bytesToHex(Digests.digest(passwordInput.getText().toString().getBytes()));
            String user = new Spid(email).getId();
            cloudAccessTask = cloudContext.newTask(101, user, pwdHash, Integer.toString(0));
            cloudAccessTask.setListener(cloudAccessListener);
            cloudAccessTask.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateControls(STLoginState.State state) {
        // With all three fields filled, input is locked while logged in or during login, logout or
        // cancel, and unlocked in other states. With any field empty only the button is disabled,
        // and field enablement stays as it was.
        if (hasPassword && hasEmail && hasUrl) {
            switch (state) {
                case ST_LOGIN:
                    signInButton.setEnabled(false);
                    signInButton.setClickable(false);
                    urlInput.setEnabled(false);
                    emailInput.setEnabled(false);
                    passwordInput.setEnabled(false);
                    break;
                case ST_DOING_LOGIN:
                case ST_DOING_LOGOUT:
                case ST_DOING_CANCEL:
                    signInButton.setEnabled(false);
                    signInButton.setClickable(false);
                    urlInput.setEnabled(false);
                    emailInput.setEnabled(false);
                    passwordInput.setEnabled(false);
                    break;
                default:
                    signInButton.setEnabled(true);
                    signInButton.setClickable(true);
                    urlInput.setEnabled(true);
                    emailInput.setEnabled(true);
                    passwordInput.setEnabled(true);
                    break;
            }
        } else {
            signInButton.setEnabled(false);
            signInButton.setClickable(false);
        }
    }

    /*
     * Cloud access task callbacks
     */

    private CloudAccessTask cloudAccessTask = null;
    /**
     * Records the status, then for 400 and above builds errorMessage. The first server error is
     * used, 403 and 404 always get fixed texts, and 401 uses a fixed text only when the server
     * gave none; anything still empty gets the generic title. E.g. 401 with a server message keeps
     * that message. Message 5 then shows the dialog on the handler thread.
     */
    private CloudAccessTask.CaTaskStatusListener cloudAccessListener = new CloudAccessTask.CaTaskStatusListener() {
        @Override
        public void onTaskResult(CloudAccessTask task, CloudAccessTask.TaskResult result) {
            lastHttpStatus = result.statusCode;

            if (result.statusCode >= 400) {
                int code = result.statusCode;

                errorMessage = Common.getFirstErrorMessage(result);
                switch (code) {
                    case 401:

                        if (TextUtils.isEmpty(errorMessage)) {
                            errorMessage = getString(R.string.activate_diag_invalid_code_text);
                        }
                        break;
                    case 403:
                        errorMessage = getString(R.string.oobe_login_diag_account_disabled);
                        break;
                    case 404:
                        errorMessage = getString(R.string.oobe_login_diag_account_not_existed);
                        break;
                }

                if (TextUtils.isEmpty(errorMessage)) {
                    errorMessage = getString(R.string.activate_diag_err_title);
                }
            }

            Message msg = messageHandler.obtainMessage(5);
            messageHandler.sendMessage(msg);
        }

        @Override
        public void onTaskStatus(CloudAccessTask task) {
        }
    };

    /*
     * Cloud login callbacks
     */

    private LoginManager.LoginObserver loginStateListener = new LoginManager.LoginObserver() {
        // The error values are copied into finals and the work is posted to messageHandler, so UI
        // changes run on its thread. dismissDialog throws when the progress dialog was never
        // shown, hence the empty catches. ST_UNKNOWN asks the manager to start the login itself.
        @Override
        protected void onLoginStateChanged(LoginManager.CloudLoginState result, final STLoginState.State state) {
            final int errCode = result.getErrorCode();
            final String errInfo = result.getErrorMessage();
            messageHandler.post(new Runnable() {
                @Override
                public void run() {
                    updateControls(state);
                    switch (state) {
                        case ST_LOGIN:
                            try {
                                dismissDialog(DIALOG_PROGRESS);
                            } catch (Exception e) {
                            }
                            onLoginSucceeded();
                            break;
                        case ST_LOGOUT:
                            try {
                                dismissDialog(DIALOG_PROGRESS);
                            } catch (Exception e) {
                            }
                            handleLoginError(errCode, errInfo);
                            break;
                        case ST_DOING_LOGIN:
                            showDialog(DIALOG_PROGRESS);
                            break;
                        case ST_UNKNOWN:
                            loginManager.startLogin();
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    };

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the error text and the pending auto-login flag survive recreation; the other flags
        // start from their defaults.
        outState.putString("error_message", errorMessage);
        outState.putBoolean("bNeedAutoLogin", autoLoginPending);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onCreate, so setupViews has already run with autoLoginPending true; the
        // restored value takes effect when handleLoginError next checks it.
        errorMessage = savedInstanceState.getString("error_message");
        autoLoginPending = savedInstanceState.getBoolean("bNeedAutoLogin");

        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Stores the code in FulongContext and marks the next sign-in so resetFlags receives false,
     * then goes through the normal button path.
     */
    public void submitOneTimeCode(String passcode)
    {
        FulongContext fulongCtx = FulongContext.getInstance(getApplicationContext());
        fulongCtx.setCode(passcode);

        this.signInRequested = false;
        performSignIn();
    }

    /* ==============================================================
     * Helper Fragment Classes
     */

    public static class HelpDialogFragment extends DialogFragment {
        /**
         * Takes no arguments; the fragment needs nothing passed in.
         */
        public static HelpDialogFragment newInstance() {
            return new HelpDialogFragment();
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Hides the dialog title; the layout supplies its own heading.
            setStyle(STYLE_NO_TITLE, 0);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.account_alert_help, container, false);

            String htmlString = String.format(getResources().getString(R.string.oobe_create_account_alert_content2),
                    "<u>" + getResources().getString(R.string.create_account_link_stb) + "</u>");
            TextView linkView = (TextView) v.findViewById(R.id.account_alert_help_text_link);
            linkView.setText(Html.fromHtml(htmlString));
            linkView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(
                            android.content.Intent.ACTION_VIEW, Uri.parse("http://" + getResources().getString(R.string.create_account_link_stb)));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    startActivity(intent);
                }
            });

            Button okButton = (Button) v.findViewById(R.id.account_alert_help_button_ok);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            return v;
        }
    }
}
