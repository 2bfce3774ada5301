/*
 * Runs the email and password sign-in screen of the first-run flow and hands off to the next
 * screen once the login manager reports success. Taps on the sign-in button become numbered
 * messages to progressHandler, which starts, cancels or ends a login through loginController.
 * Login state changes come back through loginStateCallback as message 4. They are turned into
 * button states, a progress dialog or an error dialog chosen by error code. Typed credentials are
 * first saved as temporary preference values and are copied to the kept email and password only
 * when the flow moves on. Side screens for password reset and account creation report back through
 * request codes 105 to 108 in onActivityResult.
 */
package com.galsario.remote.cloud.portal;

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
import com.galsario.remote.FirstOOBEActivity;
import com.galsario.remote.MainActivity;
import com.galsario.remote.cloud2.FulongContext;
import com.galsario.remote.dialog.CertificateWarningDialog;
import com.galsario.remote.dialog.LoginProgressDialog;
import com.galsario.remote.dialog.ProxyAuthDialog;
import com.galsario.remote.dialog.UpgradeWhatisDialog;
import com.galsario.remote.form.InputValidator;
import com.galsario.remote.policy.PolicyResolver;
import com.galsario.remote.preference.AppPreferences;
import com.galsario.remote.progress.LoginHandler;
import com.galsario.remote.progress.STLoginState;
import com.galsario.remote.progress.LoginManager;
import com.galsario.remote.progress.LoginManager.CloudLoginState;
import com.galsario.remote.progress.LoginManager.LoginObserver;
import com.galsario.remote.codec.SecureStringCipher;
import com.galsario.remote.serverlist.ServerListProbe;
import com.galsario.remote.utils.Common;
import com.galsario.remote.utils.NetworkHelper;
import com.galsario.remote.utils.Spid;
import com.galsario.remote.utils.ViewUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The one sign-in button also signs out: onClick checks the current login state to choose which.
 * The activity itself listens for clicks on its links and buttons and for focus changes on the
 * password field.
 */
public class OOBELoginActivity extends FragmentActivity implements View.OnClickListener, View.OnFocusChangeListener {
    /**
     * Ids for the framework-managed dialogs that are built in onCreateDialog and refilled in
     * onPrepareDialog before each show. The proxy authentication dialog uses the bare id 30, which
     * has no constant here.
     */
    private static final int DIALOG_PROGRESS = 0;
    private static final int DIALOG_LOGIN_ERROR = 1;
    private static final int DIALOG_RESET_WARNING = 2;
    private static final int DIALOG_RESET_FAILED = 3;
    private static final int DIALOG_TITLE_HELP = 4;
    private static final int DIALOG_LOGIN_TIMEOUT = 5;
    private static final int DIALOG_NOT_ALLOWED = 6;
    private static final int DIALOG_CERT_ERROR = 7;

    private static final Logger LOG = LoggerFactory.getLogger("ST-Main");

    private TextView titleView;
    private TextView subTitleView;
    private TextView forgotPasswordView;
    private TextView createAccountView;
    private TextView createAccountStbView;
    private CheckBox stayLoginCheckBox;
    private EditText emailEdit;
    private EditText passwordEdit;
    private Button signInButton;
    private Button stbFreeTrialButton;
    private LinearLayout contentPanel;
    private ScrollView scrollView;

    private InputValidator<String> emailValidator;
    private InputValidator<String> passwordValidator;

    private LoginManager loginController;
    private Handler progressHandler;

    private AppPreferences preferences = null;
    /**
     * Set by the two input validators whenever their field's validity changes. updateLoginButton
     * enables sign-in only while both flags are true.
     */
    private boolean passwordFilled = false;
    private boolean emailFilled = false;

    /**
     * While true, pressing OK on the login error dialog also wipes the kept password, through
     * clearPasswordIfNeeded. Paths that show that dialog for a network or account mismatch clear
     * the flag first so the password survives, and clearPasswordIfNeeded resets it after one wipe.
     */
    private boolean showLoginErrorDialog = true;
    /**
     * Resolved in onCreate from saved state and then from the AUTO_SIGNIN intent extra. autoSignIn
     * clears it as soon as it runs, so later error-code 0 or 1 results do not retry the automatic
     * sign-in.
     */
    private boolean needAutoLogin = true;
    /**
     * Set only when autoSignIn presses the button itself, and reset by every handled login error.
     * It reaches MainActivity as the IS_AUTO_SIGNIN extra so the next screen can tell a silent
     * sign-in from a manual one.
     */
    private boolean autoSignInInProgress = false;

    /**
     * Computed in handleLoginError just before the timeout dialog is shown. It picks that dialog's
     * message and whether it offers a continue button next to cancel, or only a single OK.
     */
    private boolean timeoutCanCancel = false;
    /**
     * Holds the help dialog made for DIALOG_TITLE_HELP so onConfigurationChanged can check if it
     * is showing and show it again.
     */
    private Dialog titleDialog = null;

    /**
     * Copies the new state, error code and error text into a Bundle under the keys state, errCode
     * and errInfo. It posts them as message 4, so the real handling happens in handleMessage and
     * then onLoginStateChanged(Bundle) rather than inside this callback. It is registered in
     * onStart and removed in onStop, so no updates arrive while the activity is stopped.
     */
    private LoginObserver loginStateCallback = new LoginObserver() {
        @Override
        protected void onLoginStateChanged(CloudLoginState cloudState, STLoginState.State state) {
            LOG.trace("state:" + state);
            Bundle bundle = new Bundle();
            bundle.putSerializable("state", state);
            bundle.putInt("errCode", cloudState.getErrorCode());
            bundle.putString("errInfo", cloudState.getErrorMessage());
            Message message = Message.obtain(progressHandler, 4);
            message.setData(bundle);
            message.sendToTarget();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LOG.trace("");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_frame);
        ActionBarHelper actionBarHelper = new ActionBarHelper(this);
        actionBarHelper.setTitleEnabled(false);
        actionBarHelper.disableHomeAsUp(this);
        // After recreation, the saved flag wins over the default of true, so an automatic sign-in
        // already used up is not repeated by a rotation alone.
        if (savedInstanceState != null) {
            needAutoLogin = savedInstanceState.getBoolean("bNeedAutoLogin");
        }
        final Bundle intentData = getIntent().getExtras();
        // With any extras present, AUTO_SIGNIN overrides the flag, and the current value is the
        // fallback. For example, a saved false plus an extra of true gives true, while extras
        // without that key keep the saved false.
        if (intentData != null) {
            LOG.trace("FORCE NOT SIGN IN");
            needAutoLogin = intentData.getBoolean("AUTO_SIGNIN", needAutoLogin);
        }
        LOG.trace("getIntent bNeedAutoLogin:{}", needAutoLogin);

        // Must exist before setupViews, which reads the stored email, password and first-login
        // flag from it.
        preferences = new AppPreferences(this);

        Common.decryptStoredCredential(this);

        // Creates both the handler and loginController, which onStart uses right away to register
        // the observer.
        initProgressHandler();

        bindViews();
        setupViews();
        PortalHandler.init();
    }

    /**
     * Drops the held scroll view and help dialog and unhooks the focus and key listeners on both
     * input fields. The null check on passwordEdit alone guards all four calls.
     */
    @Override
    protected void onDestroy() {
        LOG.trace("");

        this.scrollView = null;
        this.titleDialog = null;

        if (passwordEdit != null) {
            passwordEdit.setOnFocusChangeListener(null);
            passwordEdit.setOnKeyListener(null);
            emailEdit.setOnFocusChangeListener(null);
            emailEdit.setOnKeyListener(null);
        }

        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        LOG.trace("");
        // Paired with the removal in onStop. Each start registers the same observer object once,
        // and each stop removes it.
        loginController.addLoginObserver(loginStateCallback);

        final Display display = getWindowManager().getDefaultDisplay();
        // Hands the default display and the application context to ViewUtil each time the activity
        // starts.
        ViewUtil.initDisplay(display, this.getApplicationContext());

    }

    @Override
    protected void onStop() {
        super.onStop();
        LOG.trace("");
        loginController.removeLoginObserver(loginStateCallback);
    }

    private void initProgressHandler() {
        // Message codes: 1 starts a login, 2 cancels one in progress (sent by the progress
        // dialog's button), 3 logs out, and 4 carries a state change from loginStateCallback.
        progressHandler = new LoginHandler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                switch (msg.what) {
                    case 1:
                        LOG.trace("PROGRESS_EVENT_START");
                        // Each new attempt starts from cleared features and a reset login state
                        // tracker before any network check.
                        FeatureManager.getInstance().clearFeatures();
                        LoginStateTracker.getInstance().reset();
                        if (NetworkHelper.isNetworkAvailable(getApplicationContext())) {

                            if (Common.isPageTransferActive()) {
                                Common.setPageTransfer(false);
                            }
                            // The login is sent only when both fields hold text after trimming the
                            // email. Otherwise the message does nothing and no dialog appears.
                            if (hasCredentials()) {
                                // Saving must come before loginAction because it fills
                                // FulongContext with the username, password and API address used
                                // for the login.
                                saveCredentials();
                                loginController.loginAction();
                            }
                        } else {
                            // Cleared before the dialog so its OK button keeps the kept password,
                            // because a missing network says nothing about whether that password
                            // is wrong.
                            showLoginErrorDialog = false;
                            Bundle bundle = new Bundle();
                            bundle.putString("message", getString(R.string.oobe_login_diag_err_text));
                            // showDialog can throw if the activity is going away. Any such failure
                            // is ignored and no error is shown.
                            try {
                                showDialog(DIALOG_LOGIN_ERROR, bundle);
                            } catch (Exception e) {
                                // ignore
                            }
                        }
                        break;
                    case 2:
                        LOG.trace("PROGRESS_EVENT_CANCEL");
                        loginController.cancelLogin();
                        break;
                    case 4:
                        onLoginStateChanged(msg.getData());
                        break;
                    case 3:
                        LOG.trace("PROGRESS_EVENT_STOP");
                        loginController.logout();
                        break;
                    default:
                        break;
                }
            }
        };
        // The shared login manager singleton is bound to the application context, not to this
        // activity.
        loginController = LoginManager.getInstance(getApplicationContext());
    }

    private void bindViews() {
        // Title
        titleView = (TextView) findViewById(R.id.pannel_title);
        subTitleView = (TextView) findViewById(R.id.pannel_sub_title);

        // Main content
        scrollView = (ScrollView) findViewById(R.id.content_scrollview);

        contentPanel = (LinearLayout) findViewById(R.id.pannel_content);

        // The login form is inflated and attached to the panel before the field lookups below.
        // Because findViewById searches the whole attached view tree, those lookups also search
        // the new content.
        final LinearLayout contentView = (LinearLayout) getLayoutInflater().inflate(
                R.layout.account_content_login, null);

        contentPanel.addView(contentView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        emailEdit = (EditText) findViewById(R.id.email_text);
        passwordEdit = (EditText) findViewById(R.id.password_text);
        signInButton = (Button) findViewById(R.id.sign_in_btn);
        createAccountView = (TextView) findViewById(R.id.create_account);
        createAccountStbView = (TextView) findViewById(R.id.create_account_stb);
        stbFreeTrialButton = (Button) findViewById(R.id.stb_free_trial_btn);
        forgotPasswordView = (TextView) findViewById(R.id.pwd_forgot);

        stayLoginCheckBox = (CheckBox) findViewById(R.id.stay_login_cb);

        findViewById(R.id.pannel_title_icon).setVisibility(View.VISIBLE);

        // Tapping the title line opens a help dialog. Which one depends on policy, as decided in
        // onClick.
        findViewById(R.id.oobe_title_line).setOnClickListener(this);
    }

    /**
     * Both enabled and clickable are set together. A disabled button then ignores performClick
     * from autoSignIn or the Enter key.
     */
    public void updateLoginButton() {
        if (passwordFilled && emailFilled) {
            signInButton.setEnabled(true);
            signInButton.setClickable(true);
        } else {
            signInButton.setEnabled(false);
            signInButton.setClickable(false);
        }
    }

    private void setupViews() {
        titleView.setText(R.string.oobe_login_title);

        passwordEdit.setTypeface(Typeface.DEFAULT);
        // Setup underline
        ViewUtil.underlineText(forgotPasswordView);
        ViewUtil.underlineText(createAccountView);

        forgotPasswordView.setOnClickListener(this);
        // When account login is off, the create-account link is hidden and gets no listener, so
        // the first-login jump below cannot open it.
        if (PolicyResolver.getPolicy().isAccountLoginEnabled())
            createAccountView.setOnClickListener(this);
        else
            createAccountView.setVisibility(View.GONE);

        if (PolicyResolver.getPolicy().isPersonalProduct()) {
            subTitleView.setText(R.string.oobe_login_sub_title);
            subTitleView.setVisibility(View.VISIBLE);
        } else
            subTitleView.setVisibility(View.GONE);

        // The link text is wrapped in u tags and put into the format string, and Html.fromHtml
        // renders it underlined. This way only the link part of the sentence is underlined.
        if (PolicyResolver.getPolicy().isEnterpriseManaged()) {
            final String textStb = String.format(getResources().getString(
                            R.string.oobe_login_create_stb),
                    "<u>" + getResources().getString(R.string.create_account_link_stb) + "</u>");
            createAccountStbView.setText(Html.fromHtml(textStb));

            createAccountStbView.setOnClickListener(this);
            stbFreeTrialButton.setOnClickListener(this);
        } else {
            createAccountStbView.setVisibility(View.GONE);
            stbFreeTrialButton.setVisibility(View.GONE);
        }

        signInButton.setOnClickListener(this);

        // A field is valid when its trimmed text is not empty. For example, three spaces count as
        // empty. Each validity change updates the matching flag and refreshes the button.
        emailValidator = new InputValidator<String>(emailEdit) {

            @Override
            protected boolean isValid(String value) {
                return value.trim().length() > 0;
            }

            @Override
            protected void onValidityChanged(boolean valid) {
                emailFilled = valid;
                updateLoginButton();
            }
        };

        passwordValidator = new InputValidator<String>(passwordEdit) {

            @Override
            protected boolean isValid(String value) {
                return value.trim().length() > 0;
            }

            @Override
            protected void onValidityChanged(boolean valid) {
                passwordFilled = valid;
                updateLoginButton();
            }
        };

        // Gaining focus clears the password field (see onFocusChange), so going back to it means
        // typing the password again.
        passwordEdit.setOnFocusChangeListener(this);

        passwordEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View arg0, int keyCode, KeyEvent event) {
                boolean handled = false;
                // Only the key-up of Enter is consumed, so the key-down passes through. When only
                // the password is empty, the key is consumed and focus stays put.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        if (passwordFilled && emailFilled) {
                            signInButton.performClick();
                        } else if (!emailFilled) {
                            emailEdit.requestFocus();
                        }

                        handled = true;
                    }
                }
                return handled;
            }
        });

        String email;
        String pwd;

        // pwd stays null when no password is stored or decryption throws. The field then ends up
        // empty, because setText(null) shows no text.
        pwd = null;
        email = preferences.getCloudEmail();
        final String tempPwd = preferences.getCloudPwd();
        if (!TextUtils.isEmpty(tempPwd)) {
            try {
                pwd = SecureStringCipher.getInstance(getApplicationContext())
                        .decrypt(tempPwd);
            } catch (Exception e) {
                LOG.error(e.toString());
            }
        }
        // A password is shown only with a stored email. Without one, both fields are cleared even
        // if a password is stored.
        if (!TextUtils.isEmpty(email)) {
            emailEdit.setText(email);
            passwordEdit.setText(pwd);
        } else {
            emailEdit.setText("");
            passwordEdit.setText("");
        }

        stayLoginCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Fires for the user's taps and also for the setChecked call in autoSignIn, so
                // both write the stay-signed-in preference.
                preferences.setStayLogin(isChecked);
            }
        });

        // Defers the window adjustment to the checkbox's message queue, after the current setup
        // work is done.
        stayLoginCheckBox.post(new Runnable() {
            @Override
            public void run() {
                ViewUtil.adjustWindow(OOBELoginActivity.this.getWindow());
            }
        });

        // The flag is cleared before the jump, so the create-account screen opens on its own only
        // on the first visit. performClick goes through onClick, which starts it with request code
        // 107.
        if (preferences.getLoginFirst()) {
            preferences.setLoginFirst(false);
            if (PolicyResolver.getPolicy().isAccountLoginEnabled()) {
                LOG.trace("first show, jump to create account page");
                createAccountView.performClick();
            }
        }

        focusFirstEmptyField();
    }

    /**
     * Email takes priority. With both fields filled, focus is left unchanged.
     */
    public void focusFirstEmptyField() {
        if (!emailFilled) {
            emailEdit.requestFocus();
        } else if (!passwordFilled) {
            passwordEdit.requestFocus();
        }
    }

    /**
     * Reached only from handleLoginError for error codes 0 and 1 while needAutoLogin is set. The
     * flag is cleared first so this runs at most once per flag setting.
     */
    private void autoSignIn() {
        needAutoLogin = false;
        // With no stored choice, staying signed in counts as true.
        final boolean stayLogin = preferences.getStayLogin(true);
        stayLoginCheckBox.setChecked(stayLogin);

        // The automatic sign-in goes through the same button path as a tap. When it is not
        // allowed, both the field and the kept password are cleared so the user must type it
        // again.
        if (stayLogin && hasCredentials()) {
            LOG.trace("AUTO SIGN IN");
            autoSignInInProgress = true;
            signInButton.performClick();
        } else {
            passwordEdit.setText("");
            preferences.setCloudPwd("");
        }
    }

    /**
     * Fills the fields from the kept email and decrypted password, with the same rules as the
     * prefill in setupViews. It is used after a new account screen returns successfully.
     */
    private void restoreSavedCredentials() {
        String account_email = preferences.getCloudEmail();
        final String tempPwd = preferences.getCloudPwd();
        String account_pwd = null;

        if (!TextUtils.isEmpty(tempPwd)) {
            try {
                account_pwd = SecureStringCipher.getInstance(getApplicationContext())
                        .decrypt(tempPwd);
            } catch (Exception e) {
                LOG.error(e.toString());
            }
        }
        if (!TextUtils.isEmpty(account_email)) {
            emailEdit.setText(account_email);
            passwordEdit.setText(account_pwd);
        } else {
            emailEdit.setText("");
            passwordEdit.setText("");
        }
    }

    @Override
    public void onClick(View view) {
        // hide keyboard right away
        InputMethodManager inMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inMgr.hideSoftInputFromWindow(view.getWindowToken(), 0);

        switch (view.getId()) {
            case R.id.sign_in_btn:
                LOG.trace("SIGIN/SIGOUT");
                // Already logged in means the button acts as sign-out (message 3). Any other state
                // starts a login (message 1).
                if (loginController.getLoginState().isState(STLoginState.State.ST_LOGIN)) {
                    progressHandler.sendEmptyMessage(3);
                } else {
                    progressHandler.sendEmptyMessage(1);
                }
                break;
            case R.id.pwd_forgot:
                LOG.trace("FORGOT PASSWORD");
                // Request code 105 is read in onActivityResult to pick the reset result dialog.
                startActivityForResult(
                        new Intent(this, ResetPwdActivity.class), 105);
                break;
            case R.id.create_account:
                LOG.trace("CREATE ACCOUNT");
                startActivityForResult(new Intent(this, CreateAccountActivity.class),
                        107);
                break;
            case R.id.stb_free_trial_btn:
                LOG.trace("FREE TRIAL");
                // Opens the free-trial address from resources in a viewer.
                // FLAG_ACTIVITY_NO_HISTORY keeps that activity out of the back stack once the user
                // leaves it.
                final Intent urlIntent = new Intent("android.intent.action.VIEW",
                        Uri.parse(getResources().getString(R.string.free_trial_link_stb)));
                urlIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(urlIntent);
                break;
            case R.id.create_account_stb:
                LOG.trace("CREATE ACCOUNT");
                final Intent urlIntent1 = new Intent("android.intent.action.VIEW", Uri.parse("http://"
                        + getResources().getString(R.string.create_account_link_stb)));
                urlIntent1.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(urlIntent1);
                break;
            case R.id.oobe_title_line:
                LOG.trace("TITLE");
                // Premium builds get the fragment-based help dialog, which keeps its state across
                // recreation. Others get the managed UpgradeWhatisDialog, which
                // onConfigurationChanged shows again by hand.
                if (PolicyResolver.getPolicy().isPremiumFeatureEnabled())
                    AccountHelpDialog.newInstance().show(getSupportFragmentManager(), "dialog");
                else
                    showDialog(DIALOG_TITLE_HELP);
                break;
        }
    }

    /**
     * Help dialog with an underlined account link and an OK button. It is a public static nested
     * class so the fragment manager can recreate it without an outer instance.
     */
    public static class AccountHelpDialog extends DialogFragment {
        public static AccountHelpDialog newInstance() {
            return new AccountHelpDialog();
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The zero theme keeps the default theme, and the no-title style leaves only the
            // inflated layout.
            setStyle(STYLE_NO_TITLE, 0);
        }

        @Override
        public View onCreateView(LayoutInflater inflater,
                ViewGroup container, Bundle savedInstanceState) {
            final View view = inflater.inflate(R.layout.account_alert_help, container, false);

            final String textStb = String
                    .format(getResources()
                            .getString(R.string.oobe_create_account_alert_content2),
                            "<u>"
                                    + getResources().getString(R.string.create_account_link_stb)
                                    + "</u>");
            final TextView linkTextView = (TextView) view
                    .findViewById(R.id.account_alert_help_text_link);
            linkTextView.setText(Html.fromHtml(textStb));

            linkTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Intent urlIntent = new Intent(Intent.ACTION_VIEW, Uri
                            .parse("http://"
                                    + getResources().getString(R.string.create_account_link_stb)));
                    urlIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    startActivity(urlIntent);
                }
            });

            final Button okButton = (Button) view
                    .findViewById(R.id.account_alert_help_button_ok);
            okButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            return view;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LOG.trace("requestCode:" + requestCode + " resultCode:" + resultCode);

        // Each return from a child screen scrolls the form back to its top before the result is
        // handled.
        scrollView.fullScroll(ScrollView.FOCUS_UP);
        switch (requestCode) {
            case 105:
                // From the reset screen, result code 1 shows the reset warning dialog and
                // RESULT_OK shows the reset failure dialog. Any other code shows nothing.
                if (resultCode == 1) {
                    showDialog(DIALOG_RESET_WARNING);
                } else if (resultCode == RESULT_OK) {
                    showDialog(DIALOG_RESET_FAILED);
                }
                break;
            case 106:
                // From FirstOOBEActivity, cancelling logs out and closes this screen as well. Any
                // other result moves on through goToNextScreen again.
                if (resultCode == RESULT_CANCELED) {
                    // user cancel the OOBE
                    loginController.logout();
                    finish();
                } else {
                    goToNextScreen();
                }
                break;
            case 107:
                // A created account leads to the success screen with code 108. A failed or
                // cancelled creation just returns to the form.
                if (RESULT_OK == resultCode) {
                    final Intent cameraIntent = new Intent(this, CreateAccountSuccessActivity.class);
                    startActivityForResult(cameraIntent, 108);
                }
                break;
            case 108:
                // If the success screen is not OK, the whole flow closes. If it is OK, the fields
                // are refilled from the stored account.
                if (RESULT_OK != resultCode)
                    finish();
                else
                    restoreSavedCredentials();
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
        LOG.trace("-");
        return;
    }

    private boolean hasCredentials() {
        final String email = emailEdit.getText().toString().trim().toLowerCase();
        final String pwd = passwordEdit.getText().toString();
        emailEdit.setText(email);
        return !TextUtils.isEmpty(email) && !TextUtils.isEmpty(pwd);
    }

    /**
     * Wired only to the password field. Gaining focus wipes it, and losing focus does nothing.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        switch (view.getId()) {
            case R.id.password_text:
                if (hasFocus) {
                    ((EditText) view).setText("");
                }
                break;
        }
    }

    /**
     * Stores the typed account as temporary preference values and loads it into FulongContext for
     * the login call. The kept values are copied over only later, in loadSavedAccount.
     */
    private void saveCredentials() {
        String account_email;
        String account_pwd;
        // Calling hasCredentials here also lowercases the email field, so the email read next is
        // already normalized.
        if (hasCredentials()) {
            account_email = emailEdit.getText().toString().trim().toLowerCase();
            account_pwd = passwordEdit.getText().toString();

            String encrypted = null;
            // If encryption throws, the error is logged and the temporary password is saved as
            // null.
            try {
                encrypted = SecureStringCipher.getInstance(getApplicationContext()).encrypt(account_pwd);
            } catch (Exception e) {
                LOG.error(e.toString());
            }

            preferences.setCloudTempEmail(account_email);
            preferences.setCloudTempPwd(encrypted);

            // A different email, compared ignoring case, clears the kept email and password, so
            // the kept pair never mixes an old password with a new account.
            if (!account_email.equalsIgnoreCase(preferences.getCloudEmail())) {
                preferences.setCloudEmail("");
                preferences.setCloudPwd("");
            }

            FulongContext fulongContext = FulongContext.getInstance(getApplicationContext());
            // Product line, username and server address all come from a Spid built from the
            // normalized email. An empty server address falls back to the shared API base URL.
            Spid spid = new Spid(account_email);
            fulongContext.setProductLine(spid.getProductLine());
            fulongContext.setUsername(spid.getEmail());
            fulongContext.setPassword(account_pwd);
            if (TextUtils.isEmpty(spid.getServerAddress())) {
                fulongContext.setApiAddress(Common.getApiBaseUrl());
            } else {
                fulongContext.setApiAddress(spid.getServerAddress());
            }
        }
    }

    /**
     * Copies the temporary account to the kept one. The email is copied only when not empty, but
     * the password is always copied, even an empty or null one.
     */
    private void loadSavedAccount() {
        final String email = preferences.getCloudTempEmail();
        final String pwd = preferences.getCloudTempPwd();

        if (!TextUtils.isEmpty(email)) {
            preferences.setCloudEmail(email);
        }
        preferences.setCloudPwd(pwd);
    }

    /**
     * Wipes the kept password once, and only if no earlier path cleared the flag.
     */
    private void clearPasswordIfNeeded() {
        if (showLoginErrorDialog) {
            preferences.setCloudPwd("");
            showLoginErrorDialog = false;
        }
    }

    /**
     * Copies the temporary account to the kept one and clears the server list probe's items before
     * leaving. First-run devices go to FirstOOBEActivity with code 106 and this screen stays.
     * Otherwise MainActivity starts and this screen finishes.
     */
    private void goToNextScreen() {
        LOG.trace("");
        loadSavedAccount();
        ServerListProbe.getInstance(getApplicationContext()).clearItems();

        if (preferences.getFirstRun()) {
            final Intent intent = new Intent(this, FirstOOBEActivity.class);
            startActivityForResult(intent, 106);
        } else {
            final Intent intent = new Intent(this, MainActivity.class);
            final Bundle extras = new Bundle();
            extras.putBoolean("IS_AUTO_SIGNIN", autoSignInInProgress);

            intent.putExtras(extras);
            startActivity(intent);
            finish();
        }
    }

    /**
     * True when both temporary values match the kept ones exactly, with the email compared
     * case-sensitively.
     */
    private boolean isAccountUnchanged() {
        final String tempEmail = preferences.getCloudTempEmail();
        final String tempPwd = preferences.getCloudTempPwd();
        final String email = preferences.getCloudEmail();
        final String pwd = preferences.getCloudPwd();
        return tempEmail.equals(email) && tempPwd.equals(pwd);
    }

    /**
     * True when no password is kept or the temporary email differs from the kept one. After
     * saveCredentials with a new email, the kept password is empty, so this is always true in that
     * case.
     */
    private boolean isAccountChanged() {
        final String tempEmail = preferences.getCloudTempEmail();
        final String email = preferences.getCloudEmail();
        return (TextUtils.isEmpty(preferences.getCloudPwd()) || !tempEmail.equals(email));
    }

    /**
     * Runs the same path as a tap, including the sign-in or sign-out choice.
     */
    public void triggerSignIn() {
        signInButton.performClick();
    }

    /**
     * Each id is built once and reused by the framework. Content that changes between shows is set
     * in onPrepareDialog.
     */
    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        Dialog dialog = null;

        switch (id) {
            case DIALOG_PROGRESS:
                final LoginProgressDialog progressDialog = new LoginProgressDialog(this);
                dialog = progressDialog;

                progressDialog.setMessage(getString(R.string.oobe_login_diag_title));
                progressDialog.setIndeterminate(true);
                // The back key cannot close the progress dialog. Its only button, labelled cancel,
                // sends message 2 to cancel the login.
                progressDialog.setCancelable(false);
                progressDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                        getString(R.string.cancel_button),
                        progressHandler.obtainMessage(2));
                break;

            case DIALOG_LOGIN_ERROR:
                // The message set here is replaced before each show by the message argument in
                // onPrepareDialog.
                dialog = new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.oobe_login_diag_err_title))
                        .setMessage(getString(R.string.oobe_login_diag_err_text))
                        .setCancelable(true)
                        .setNegativeButton(getString(R.string.ok_button), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                clearPasswordIfNeeded();
                            }
                        }).create();
                break;

            case DIALOG_RESET_WARNING:
                dialog = new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.oobe_reset_dialog_waring))
                        .setMessage(getString(R.string.oobe_reset_dialog_desc))
                        .setCancelable(true)
                        .setNegativeButton(getString(R.string.ok_button), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        }).create();
                break;
            case DIALOG_RESET_FAILED:
                dialog = new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.oobe_reset_dialog_fail))
                        .setMessage(getString(R.string.oobe_reset_dialog_fail_desc))
                        .setCancelable(true)
                        .setNegativeButton(getString(R.string.ok_button), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        }).create();
                break;
            case DIALOG_TITLE_HELP:
                dialog = new UpgradeWhatisDialog(this);
                titleDialog = dialog;
                break;
            case DIALOG_LOGIN_TIMEOUT:
                dialog = new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.oobe_logintimeout_diag_title))
                        .setMessage(getString(R.string.oobe_logintimeout_diag_err_desc))
                        .setCancelable(true)
                        .setPositiveButton(getString(R.string.ok_button), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                retryAfterTimeout();
                            }
                        })
                        .setNegativeButton(getString(R.string.cancel_button), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                showLoginErrorDialog = false;
                                setLoginButtonState(true);
                            }
                        }).create();
                ((AlertDialog) dialog).setOnShowListener(new DialogInterface.OnShowListener() {

                    @Override
                    public void onShow(DialogInterface dialogInterface) {
                        ((AlertDialog) dialogInterface)
                                .getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(
                                timeoutCanCancel ? View.VISIBLE : View.GONE);
                        ((AlertDialog) dialogInterface)
                                .getButton(DialogInterface.BUTTON_NEGATIVE).setText(
                                timeoutCanCancel ? getString(R.string.cancel_button)
                                        : getString(R.string.ok_button));
                    }
                });
                break;
            case DIALOG_NOT_ALLOWED:
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.oobe_login_diag_not_allow_title)
                        .setMessage(getString(R.string.oobe_login_diag_not_allow_text))
                        .setCancelable(true)
                        .setNegativeButton(getString(R.string.ok_button), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        }).create();
                break;
            case DIALOG_CERT_ERROR:
                dialog = new CertificateWarningDialog(this, null);
                break;
            case 30:
                dialog = new ProxyAuthDialog(this);
                break;
            default:
                break;
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
        // Runs before every show. Each showDialog call for DIALOG_LOGIN_ERROR here passes a
        // Bundle, which the case below relies on.
        super.onPrepareDialog(id, dialog, args);

        switch (id) {
            case DIALOG_LOGIN_ERROR:
                final AlertDialog alertDialog = (AlertDialog) dialog;
                alertDialog.setMessage(args.getString("message"));
                break;
            case DIALOG_LOGIN_TIMEOUT:
                final AlertDialog logintTimeoutDialog = (AlertDialog) dialog;
                String notice = null;

                // if have notice
                if (PortalHandler.hasNotification()) {
                    notice = PortalHandler.getStatus().getNotification().getInfo().getText();
                }

                String message;
                // The retry-capable case uses the usual timeout text. The single-button case uses
                // the first-time text.
                if (timeoutCanCancel) {
                    message = getString(R.string.oobe_logintimeout_diag_err_desc);
                } else {
                    message = getString(R.string.oobe_logintimeout_firsttime_diag_err_desc);
                }

                if (notice != null) {
                    logintTimeoutDialog.setMessage(notice + "\n" + message);
                } else {
                    logintTimeoutDialog.setMessage(message);
                }
                break;
            case DIALOG_NOT_ALLOWED: {
                // Makes any addresses or numbers in the not-allowed message clickable, if the
                // dialog has a standard message view.
                final TextView msg = (TextView) dialog.findViewById(android.R.id.message);
                if (msg != null) {
                    Linkify.addLinks(msg, Linkify.ALL);
                    msg.setAutoLinkMask(Linkify.ALL);
                }
                break;
            }
            case DIALOG_CERT_ERROR:
                final CertificateWarningDialog critDialog = (CertificateWarningDialog) dialog;
                // Reads CERT_ERR_CODE (10, 11 or 12) from the arguments given by handleLoginError.
                critDialog.updateErrorMessage(args);
                break;
            case DIALOG_PROGRESS:
                final LoginProgressDialog loginProgressDialog = (LoginProgressDialog) dialog;
                // The progress dialog is shown without arguments, so args is null here.
                loginProgressDialog.prepare(dialog, args);
                break;
            case 30:
                // TYPE is set to 2 before the proxy dialog reads it, so the 1 put in by
                // handleLoginError is not what the dialog sees.
                args.putInt("TYPE", 2);
                ((ProxyAuthDialog) dialog).prepareDialog(args);
                break;
            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        final LinearLayout content = (LinearLayout) findViewById(R.id.frame_content_panel);

        // Portrait and landscape each get their own panel background.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            content.setBackgroundResource(R.drawable.oobe_pannel_bg);
        } else {
            content.setBackgroundResource(R.drawable.oobe_pannel_bg_l);
        }

        try {
            // The managed help dialog is shown again after the change. Any exception from that is
            // ignored.
            if (titleDialog != null && titleDialog.isShowing())
                showDialog(DIALOG_TITLE_HELP);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the automatic sign-in flag survives recreation. Field contents and dialogs rely on
        // the framework's own state saving.
        outState.putBoolean("bNeedAutoLogin", needAutoLogin);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        needAutoLogin = savedInstanceState.getBoolean("bNeedAutoLogin");
        super.onRestoreInstanceState(savedInstanceState);
    }

    private void setInputsEnabled(boolean enable) {
        LOG.trace("enable:" + enable);
        emailEdit.setEnabled(enable);
        passwordEdit.setEnabled(enable);
    }

    /**
     * A request to enable still leaves the button off when either field is empty. The check also
     * lowercases the email field. The input fields follow the request, not the button's final
     * state.
     */
    private void setLoginButtonState(boolean enable) {
        LOG.trace("enable:" + enable);

        if (enable && !hasCredentials()) {
            signInButton.setEnabled(false);
            signInButton.setClickable(false);
        } else {
            signInButton.setEnabled(enable);
            signInButton.setClickable(enable);
        }
        setInputsEnabled(enable);
        signInButton.setText(R.string.oobe_login_button);
    }

    /**
     * The fields get the opposite of the button, so while sign-out is available the credentials
     * cannot be edited.
     */
    private void setLogoutButtonState(boolean enable) {
        LOG.trace("enable:" + enable);
        signInButton.setEnabled(enable);
        signInButton.setClickable(enable);
        setInputsEnabled(!enable);
        signInButton.setText(R.string.oobe_logout_button);
    }

    /**
     * Moving on after a timeout uses the same path as a successful login, with the saved account.
     */
    private void retryAfterTimeout() {
        LOG.trace("");
        goToNextScreen();
    }

    private void handleLoginError(int errCode, String errInfo) {
        LOG.trace("errorCode:" + errCode + " errInfo:<" + errInfo + ">");
        // Any result handled here ends a pending automatic sign-in, so the next screen does not
        // get IS_AUTO_SIGNIN as true from a failed try.
        autoSignInInProgress = false;
        switch (errCode) {
            // Codes 0 and 1 show no dialog. They only start the one automatic sign-in when it is
            // still pending.
            case 0:
            case 1:
                if (needAutoLogin) {
                    autoSignIn();
                }
                break;
            case 3:
                try {
                    showDialog(DIALOG_NOT_ALLOWED);
                } catch (Exception e) {
                    // ignore
                }
                break;
            case 5:
                // Code 5 asks for proxy credentials through dialog id 30.
                Bundle args = new Bundle();
                args.putInt("TYPE", 1);
                showDialog(30, args);
                break;
            case 6:
                // When the kept and typed accounts match in email but not in password, a plain
                // error is shown and the password kept. For example, the same email with a kept
                // but different password makes both checks false. Otherwise the timeout dialog
                // opens, with a retry offered only when guest login is on and the account has not
                // changed.
                if (!isAccountUnchanged() && !isAccountChanged()) {
                    showLoginErrorDialog = false;
                    final Bundle bundle = new Bundle();
                    bundle.putString("message",
                            TextUtils.isEmpty(errInfo) ? getString(R.string.oobe_login_diag_err_text)
                                    : errInfo);
                    try {
                        showDialog(DIALOG_LOGIN_ERROR, bundle);
                    } catch (Exception e) {
                        // ignore
                    }
                } else {
                    // A new email makes isAccountChanged true, so timeoutCanCancel is false and
                    // only the single-button dialog is offered.
                    timeoutCanCancel = (PolicyResolver.getPolicy()
                            .isGuestLoginEnabled() && !isAccountChanged()) ? true : false;
                    showDialog(DIALOG_LOGIN_TIMEOUT);
                }
                break;
            // Codes 10 to 12 all open the certificate warning, which receives the exact code.
            case 10:
            case 11:
            case 12:
                Bundle bundle = new Bundle();
                bundle.putInt("CERT_ERR_CODE", errCode);
                try {
                    showDialog(DIALOG_CERT_ERROR, bundle);
                } catch (Exception e) {
                    // ignore
                }
                break;
            default:
                // Unhandled codes show the server's error text, or the generic text if that is
                // empty. The flag is left set, so OK here also wipes the kept password.
                bundle = new Bundle();
                bundle.putString("message",
                        TextUtils.isEmpty(errInfo) ? getString(R.string.oobe_login_diag_err_text)
                                : errInfo);
                try {
                    showDialog(DIALOG_LOGIN_ERROR, bundle);
                } catch (Exception e) {
                    // ignore
                }
                break;
        }
    }

    /**
     * Reads back the three values packed by loginStateCallback and updates dialogs and buttons to
     * match the new state.
     */
    private void onLoginStateChanged(Bundle data) {
        final STLoginState.State state = (STLoginState.State) data.getSerializable("state");
        final int errorCode = data.getInt("errCode");
        final String errInfo = data.getString("errInfo");
        LOG.trace("state:" + state);
        switch (state) {
            case ST_LOGIN:
                // dismissDialog throws if the progress dialog was never shown, so the failure is
                // ignored.
                try {
                    dismissDialog(DIALOG_PROGRESS);
                } catch (Exception e) {
                    // ignore
                }
                // The button becomes sign-out before leaving, which matters when FirstOOBEActivity
                // is opened on top and this screen stays.
                setLogoutButtonState(true);
                goToNextScreen();
                break;
            case ST_LOGOUT:
                try {
                    dismissDialog(DIALOG_PROGRESS);
                } catch (Exception e) {
                    // ignore
                }
                // The button is turned back on before the error is handled, so a sign-in started
                // by autoSignIn from there finds it enabled.
                setLoginButtonState(true);
                handleLoginError(errorCode, errInfo);
                break;
            case ST_DOING_LOGIN:
                setLoginButtonState(false);
                showDialog(DIALOG_PROGRESS);
                break;
            case ST_UNKNOWN:
                // An unknown state makes the login manager start its own login sequence.
                loginController.startLogin();
                break;
            default:
                break;
        }
    }

}
