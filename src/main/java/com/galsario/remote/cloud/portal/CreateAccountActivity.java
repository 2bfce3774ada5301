/*
 * Collects an email and a password entered twice, checks them as the user types, and sends an
 * account-creation request through the shared CloudProgressState once the terms of service are
 * accepted. Text watchers, key listeners and focus listeners all lead to updateButtonState, which
 * sets field errors and enables the create button only when all three fields are filled and free
 * of errors. Pressing create either opens the terms dialog or increments requestId and posts
 * message 1, whose handler checks the network and calls createAccount. Progress events arrive on
 * the listener and are re-posted as message 4. handleProgress drops events from a cancelled or
 * earlier request, then shows an error, timeout or proxy dialog, or finishes with RESULT_OK.
 */
package com.galsario.remote.cloud.portal;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.util.Linkify;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galsario.enterprise.CACHATTO.R;
import com.galsario.remote.ActionBarHelper;
import com.galsario.remote.bean.ProgressStateBean;
import com.galsario.remote.dialog.LoginProgressDialog;
import com.galsario.remote.dialog.ProxyAuthDialog;
import com.galsario.remote.dialog.UpgradeWhatisDialog;
import com.galsario.remote.preference.AppPreferences;
import com.galsario.remote.progress.CloudProgressState;
import com.galsario.remote.progress.LoginHandler;
import com.galsario.remote.progress.ProgressState;
import com.galsario.remote.utils.Common;
import com.galsario.remote.utils.NetworkHelper;
import com.galsario.remote.utils.StPattern;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CreateAccountActivity extends Activity implements
        View.OnClickListener, View.OnFocusChangeListener {

    /**
     * Ids for the managed showDialog/onCreateDialog/onPrepareDialog dialogs; the proxy dialog uses
     * the literal id 30 rather than one of these constants.
     */
    private static final int DIALOG_PROGRESS = 0;
    private static final int DIALOG_ERROR = 1;
    private static final int DIALOG_CUSTOM = 2;
    private static final int DIALOG_TIMEOUT = 3;
    private static final int DIALOG_TERMS = 4;
    private final static Logger LOG = LoggerFactory.getLogger("ST-Main");

    private TextView titleView;

    private EditText emailText;
    private EditText passwordText;
    private EditText confirmPasswordText;

    private Button createButton;

    private TextView haveAccountText;

    private LinearLayout panelContent;
    private Handler handler;
    private String email;
    private String password;
    private String confirmPassword;
    private CloudProgressState progressManager;

    /**
     * Holds the dialog created for DIALOG_CUSTOM so onConfigurationChanged can check whether it is
     * still showing.
     */
    private Dialog termsDialog = null;
    private Dialog timeoutDialog = null;

    /**
     * Incremented on each accepted create click and passed as the session id to start2;
     * handleProgress ignores any bean whose SessionId differs, so events from an earlier attempt
     * are dropped.
     */
    private int requestId = 0;

    /**
     * Set true by the progress dialog's cancel button and reset to false each time that dialog is
     * shown; while it is true, progress events are skipped.
     */
    private Boolean cancelled = false;

    /**
     * Saved and restored with the instance state so acceptance survives recreation; once true,
     * later create clicks skip the terms dialog.
     */
    private boolean mTermOfServiceAccepted = false;

    private AppPreferences preference = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_frame);

        final ActionBarHelper helper = new ActionBarHelper(this);
        helper.setTitleEnabled(false);
        helper.disableHomeAsUp(this);

        setupProgress();
        findViews();
        setupListeners();
    }

    private void setupProgress() {
        // Message 1 starts a request, message 2 stops the progress manager, and message 4 carries
        // a ProgressStateBean re-posted from the progress listener.
        handler = new LoginHandler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1: {
                        // With no network, the error dialog is shown instead of a request;
                        // onPrepareDialog fills its text through getErrorMessage.
                        if (NetworkHelper.isNetworkAvailable(getApplicationContext()))
                            createAccount();
                        else
                            showDialog(DIALOG_ERROR);
                        break;
                    }
                    case 2: {
                        progressManager.stop();
                        break;
                    }
                    case 4: {
                        Bundle data = msg.getData();
                        ProgressStateBean bean = (ProgressStateBean) data
                                .getSerializable(ProgressStateBean.class
                                        .getCanonicalName());
                        handleProgress(bean);
                        break;
                    }
                }
            }
        };
        // The manager is obtained with the application context; the listener set here is cleared
        // in onDestroy.
        progressManager = CloudProgressState
                .getInstance(getApplicationContext());
        progressManager.setListener(new ProgressState.OnStateChangedListener() {
            @Override
            public void onStateChanged(ProgressStateBean bean) {
                // The callback is re-posted through the handler so that handleProgress runs on the
                // handler's thread rather than on the thread that reported the state.
                Message msg = handler.obtainMessage(4);
                Bundle data = new Bundle();
                data.putSerializable(
                        ProgressStateBean.class.getCanonicalName(), bean);
                msg.setData(data);
                handler.sendMessage(msg);
            }
        });
    }

    private void findViews() {
        titleView = (TextView) findViewById(R.id.pannel_title);
        panelContent = (LinearLayout) findViewById(R.id.pannel_content);

        // The create form is inflated into the shared frame's content panel before the lookups
        // below, because the field and button ids belong to the inflated layout.
        LinearLayout inflate = (LinearLayout)getLayoutInflater().inflate(R.layout.account_content_create, null);

        panelContent.addView(inflate, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        emailText = (EditText) findViewById(R.id.email_text);
        passwordText = (EditText) findViewById(R.id.password_text);
        confirmPasswordText = (EditText) findViewById(R.id.password_confirm);

        createButton = (Button) findViewById(R.id.create_btn);

        haveAccountText = (TextView) findViewById(R.id.have_account);

        findViewById(R.id.pannel_title_icon).setVisibility(View.VISIBLE);
        // Tapping the title line reaches onClick, which opens the DIALOG_CUSTOM dialog.
        findViewById(R.id.oobe_title_line).setOnClickListener(this);

    }

    private void setupListeners() {
        titleView.setText(R.string.create_accout_title);
        passwordText.setTypeface(Typeface.DEFAULT);
        confirmPasswordText.setTypeface(Typeface.DEFAULT);

        createButton.setOnClickListener(this);
        // The button starts disabled; only updateButtonState enables it.
        createButton.setClickable(false);
        createButton.setEnabled(false);

        emailText.setOnFocusChangeListener(this);
        passwordText.setOnFocusChangeListener(this);
        confirmPasswordText.setOnFocusChangeListener(this);

        TextWatcher watcher = new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                updateButtonState();
                // Validation runs immediately and again 250 ms later through checkRunnable; each
                // edit posts one more delayed run.
                handler.postDelayed(checkRunnable, 250);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

        };

        emailText.addTextChangedListener(watcher);
        passwordText.addTextChangedListener(watcher);
        confirmPasswordText.addTextChangedListener(watcher);

        View.OnKeyListener keyListener = new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Releasing Enter on the confirm field submits when the button is enabled and
                // otherwise moves focus back to the email field; any other key release only
                // re-validates. Returning false lets the field still handle the key itself.
                if ((v.getId() == R.id.password_confirm) && (keyCode == KeyEvent.KEYCODE_ENTER)
                        && (event.getAction() == KeyEvent.ACTION_UP)) {
                    if (createButton.isClickable()) {
                        createButton.performClick();
                    } else {
                        emailText.requestFocus();
                    }
                } else if (KeyEvent.ACTION_UP == event.getAction()) {
                    updateButtonState();
                }
                return false;
            }
        };

        emailText.setOnKeyListener(keyListener);
        passwordText.setOnKeyListener(keyListener);
        confirmPasswordText.setOnKeyListener(keyListener);

        // underline the "have account" link text
        String sourceString = "<u>" + haveAccountText.getText() + "</u>";
        haveAccountText.setText(Html.fromHtml(sourceString));
        haveAccountText.setOnClickListener(this);
    }

    private final Runnable checkRunnable = new Runnable() {
        @Override
        public void run() {
            updateButtonState();
        }
    };

    /**
     * Three independent checks each set or clear one field's error: the email must pass
     * StPattern.isValidEmail, the password must be at least 6 characters, and the confirmation
     * must equal the password. An empty field never gets an error; for example, password "abc"
     * shows the too-short hint, while "abcdef" with confirmation "abcdeg" shows the mismatch hint.
     */
    protected void updateButtonState() {
        String email = emailText.getText().toString();
        final String password = passwordText.getText().toString();
        final String confirmPassword = confirmPasswordText.getText().toString();

        if (!StPattern.isValidEmail(email) && email.length() > 0) {
            showError(emailText, getString(R.string.create_hint_email_addr));
        } else {
            clearError(emailText);
        }

        if(password.length() > 0 && password.length() < 6) {
            showError(passwordText, getString(R.string.create_hint_tooshort));
        }
        else {
            clearError(passwordText);
        }

        // The mismatch is reported only when both password fields are non-empty, so a half-filled
        // form does not show it.
        if (!(password.length() == 0 || confirmPassword.length() == 0) && !password.equals(confirmPassword)) {
            showError(confirmPasswordText, getString(R.string.create_hint_mismatch));
        }
        else {
            clearError(confirmPasswordText);
        }

        // The enabled state depends on getError() being null, so the errors set just above decide
        // it; empty fields keep the button off even though they carry no error.
        if ((email.length() > 0)
                && (emailText.getError() == null)
                && (password.length() > 0)
                && (passwordText.getError() == null)
                && (confirmPassword.length() > 0)
                && (confirmPasswordText.getError() == null)) {
            createButton.setClickable(true);
            createButton.setEnabled(true);
        } else {
            createButton.setClickable(false);
            createButton.setEnabled(false);
        }
    }

    private void clearError(EditText v) {
        v.setError(null);
    }

    /**
     * The message is tinted red by a span covering its full length; any exception raised while
     * building or setting it is swallowed.
     */
    private void showError(EditText v, String msg) {
        try {
            SpannableStringBuilder ssb = new SpannableStringBuilder(msg);
            ssb.setSpan(new ForegroundColorSpan(Color.RED), 0, msg.length(), 0);
            v.setError(ssb);
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v) {
        // The soft keyboard is hidden for every click before the view id is dispatched.
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);

        switch (v.getId()) {
            case R.id.create_btn:
                // Without acceptance, the terms dialog opens; its accept button sets the flag and
                // calls triggerCreate, which re-enters this branch.
                if (mTermOfServiceAccepted) {
                    // The id is incremented before posting, so the new request and the events it
                    // produces carry the same new id.
                    requestId ++;
                    handler.sendEmptyMessage(1);
                } else {
                    showDialog(DIALOG_TERMS);
                }
                break;
            case R.id.have_account:
                finish();
                break;

            case R.id.oobe_title_line:
                showDialog(DIALOG_CUSTOM);
                break;
            default:
                break;
        }
    }

    /**
     * The field values are copied into members so that handleProgress can save the email after
     * success. The request starts only when password and confirmation are identical (compareTo
     * returns 0); otherwise nothing happens and no dialog is shown.
     */
    private void createAccount() {
        email = emailText.getText().toString();
        password = passwordText.getText().toString();
        confirmPassword = confirmPasswordText.getText().toString();

        if (password.compareTo(confirmPassword) == 0) {
            showDialog(DIALOG_PROGRESS);

            Bundle bundle = new Bundle();
            bundle.putString("Email", email);
            bundle.putString("Password", password);
            // The bundle carries the "Email" and "Password" keys, and the current requestId is
            // passed as the session id.
            progressManager.start2(requestId, bundle);
        }
    }

    /**
     * Simulates a click so that the onClick path, with its terms check and requestId increment, is
     * reused.
     */
    public void triggerCreate() {
        createButton.performClick();
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle bundle) {
        // Each managed dialog is built once per id; content that changes between shows is set in
        // onPrepareDialog.
        Dialog dialog = null;
        AlertDialog.Builder builder = null;

        switch (id) {
            case DIALOG_PROGRESS:
                dialog = new LoginProgressDialog(this);
                ((ProgressDialog) dialog).setMessage(getString(R.string.oobe_create_diag_title));
                ((ProgressDialog) dialog).setIndeterminate(true);
                ((ProgressDialog) dialog).setCancelable(false);
                ((AlertDialog) dialog).setButton(
                        getString(R.string.cancel_button),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // The flag is set and the stop message is posted under the same
                                // lock that handleProgress checks.
                                synchronized (cancelled) {
                                    cancelled = true;
                                    handler.sendEmptyMessage(2);
                                }
                            }
                        });
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        // The flag is cleared on every show so that a new request after a cancel
                        // is not ignored.
                        cancelled = false;
                    }
                });
                break;

            case DIALOG_ERROR:
                // The initial text depends on Common.isStEProduct; onPrepareDialog replaces it
                // with getErrorMessage before each show.
                int resId = 0;
                if (Common.isStEProduct()) {
                    resId = R.string.oobe_login_diag_network_err_text;
                } else {
                    resId = R.string.oobe_login_diag_err_text;
                }

                builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.oobe_create_diag_err_title))
                        .setMessage(getString(resId)).setCancelable(true)
                        .setNegativeButton(getString(R.string.ok_button),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog, int which) {
                                    }
                                });

                dialog = builder.create();
                break;
            case DIALOG_CUSTOM:
                dialog = new UpgradeWhatisDialog(this);
                // The reference is kept for onConfigurationChanged.
                termsDialog = dialog;
                break;
            case DIALOG_TIMEOUT:
                builder = new AlertDialog.Builder(this);
                builder.setTitle(
                        getString(R.string.oobe_logintimeout_diag_title))
                        .setMessage(
                                getString(R.string.oobe_reset_create_timeout_diag_err_desc))
                        .setCancelable(true)
                        .setPositiveButton(getString(R.string.ok_button),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialogInterface,
                                            int i) {
                                        dialogInterface.dismiss();
                                    }
                                });

                // The reference is kept so onPrepareDialog can set the message on this same
                // instance.
                timeoutDialog = builder.create();
                dialog = timeoutDialog;
                break;
            case DIALOG_TERMS:
                // The dialog is not cancelable, so the user must accept or decline; declining only
                // closes it and leaves the flag false.
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.settings_header_tos)
                        .setMessage(
                                getString(R.string.oobe_create_diag_accept_tos)
                                        + "\n"
                                        + getString(R.string.terms_of_service_link))
                        .setCancelable(false)
                        .setPositiveButton(R.string.accept_button,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialogInterface,
                                            int i) {
                                        mTermOfServiceAccepted = true;
                                        triggerCreate();
                                    }
                                })
                        .setNegativeButton(R.string.Decline_button,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialogInterface,
                                            int i) {
                                    }
                                }).create();
                break;
            case 30:
                // proxy authentication dialog
                dialog = new ProxyAuthDialog(this);
                break;
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
        super.onPrepareDialog(id, dialog, args);
        switch (id) {
            case DIALOG_PROGRESS:
                LoginProgressDialog pd = ((LoginProgressDialog) dialog);
                pd.prepare(dialog, args);
                break;
            case DIALOG_ERROR:
                ((AlertDialog) dialog).setMessage(getErrorMessage());
                break;
            case DIALOG_CUSTOM:
                ((UpgradeWhatisDialog) dialog).reset();
                break;
            case DIALOG_TERMS:
                // The message text is linkified on each show so the terms link inside it becomes
                // clickable.
                TextView tv = (TextView) dialog.findViewById(android.R.id.message);
                if (tv != null) {
                    Linkify.addLinks(tv, Linkify.ALL);
                    tv.setAutoLinkMask(Linkify.ALL);
                }
                break;
            case DIALOG_TIMEOUT:
                // When PortalHandler is enabled, the portal notification text replaces the default
                // timeout message.
                if (PortalHandler.isEnabled()) {
                    ((AlertDialog) timeoutDialog).setMessage(PortalHandler
                            .getPortalInfo().getNotification().getInfo()
                            .getText());
                }
                break;
            case 30:
                // args is the bundle passed to showDialog(30, args); TYPE is set to 1 before the
                // bundle is handed to ProxyAuthDialog.
                args.putInt("TYPE", 1);
                ((ProxyAuthDialog) dialog).prepareDialog(args);
                break;
        }
    }

    /**
     * Returns the first error from progressManager when an error list exists and the network is
     * available; otherwise returns the generic text for the product.
     */
    private String getErrorMessage() {
        int resId = 0;
        List<String> msg = progressManager.getErrors();
        if (msg != null
                && NetworkHelper.isNetworkAvailable(getApplicationContext())) {
            return msg.get(0);
        } else {
            if (Common.isStEProduct()) {
                resId = R.string.oobe_login_diag_network_err_text;
            } else {
                resId = R.string.oobe_login_diag_err_text;
            }

            return getString(resId);
        }

    }

    /**
     * Of the two arguments, only the email is written to preferences; the password argument is not
     * used.
     */
    public void saveCredentials(String email, String password) {
        preference = new AppPreferences(this);
        preference.setCloudEmail(email);
        preference.setCloudPwd("");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // The flag is read before super restores the view state.
        mTermOfServiceAccepted = savedInstanceState.getBoolean(
                "mTermOfServiceAccepted", false);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("mTermOfServiceAccepted", mTermOfServiceAccepted);
        super.onSaveInstanceState(outState);
    }

    /**
     * Null beans are ignored. Under the lock on cancelled, the method also drops events that
     * arrive after a cancel or whose SessionId differs from requestId. Only states 5 and 3 act,
     * and every branch dismisses the progress dialog first. For state 5, error 5 with
     * Common.isFeatureLOn opens proxy dialog 30, error 8 or 6 opens the timeout dialog, and any
     * other error opens the generic error dialog.
     */
    private void handleProgress(ProgressStateBean bean) {
        if (bean == null) {
            return;
        }
        synchronized (cancelled) {
            if (cancelled) {
                LOG.info("skip <Update> event because Cancel!");
                return;
            }
            if (requestId != bean.SessionId) {
                LOG.info("skip <Update> event because SessionId changed!");
                return;
            }
        }
        switch (bean.State) {
            // request failed
            case 5: {
                int error = bean.Error;
                if (5 == error && Common.isFeatureLOn()) {
                    LOG.debug("proxy-settings");
                    dismissDialog(DIALOG_PROGRESS);

                    Bundle args = new Bundle();
                    args.putInt("TYPE", 1);
                    showDialog(30, args);
                } else if (8 == error
                        || 6 == error) {
                    dismissDialog(DIALOG_PROGRESS);
                    showDialog(DIALOG_TIMEOUT);
                } else {
                    dismissDialog(DIALOG_PROGRESS);
                    showDialog(DIALOG_ERROR);
                }
                break;
            }
            // account created
            case 3: {
                dismissDialog(DIALOG_PROGRESS);
                // Saves the email captured in createAccount, not the current field text.
                saveCredentials(email, password);

                progressManager.stop();

                // RESULT_OK is set before finish so that the caller receives it.
                setResult(RESULT_OK);
                finish();
                break;
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The panel background is switched to the portrait or landscape drawable.
        LinearLayout layout = (LinearLayout) findViewById(R.id.frame_content_panel);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            layout.setBackgroundResource(R.drawable.oobe_pannel_bg);
        } else {
            layout.setBackgroundResource(R.drawable.oobe_pannel_bg_l);
        }

        try {
            // If the DIALOG_CUSTOM dialog is showing, it is shown again after the change; any
            // exception here is ignored.
            if (termsDialog != null && termsDialog.isShowing()) {
                showDialog(DIALOG_CUSTOM);
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        updateButtonState();
    }

    @Override
    protected void onDestroy() {
        // Clears the listener on the manager so that it no longer calls back into this activity.
        progressManager.setListener(null);
        super.onDestroy();
    }
}
