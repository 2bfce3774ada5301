/*
 * Collects a server address, email and new password with its confirmation, checks them, and sends
 * them with a one-time code digest to a cloud access task that sets the account's initial
 * password. onCreate reads the one-time code from the launching intent, then wires the fields so
 * each text change or key-up re-evaluates whether the init button is enabled. A click runs
 * validateInput, checkRequiredFields and a network check, saves the inputs, shows the progress
 * dialog and starts the task. The task's HTTP status comes back through onTaskResult to a Handler
 * that picks the result dialog. Those dialogs either finish with a result or open device
 * activation, linked by the shared resultCode, errorMessage and cancelled fields.
 */
package com.galsario.remote.cloud.portal;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galsario.enterprise.CACHATTO.R;
import com.galsario.remote.ActionBarHelper;
import com.galsario.remote.bean.UrlLaunchBean;
import com.galsario.remote.cloud2.FulongContext;
import com.galsario.remote.cloud2.task.CloudAccessTask;
import com.galsario.remote.codec.Digests;
import com.galsario.remote.dialog.CertificateWarningDialog;
import com.galsario.remote.dialog.ProxyAuthDialog;
import com.galsario.remote.policy.ProductPolicy;
import com.galsario.remote.preference.AppPreferences;
import com.galsario.remote.utils.Common;
import com.galsario.remote.utils.NetworkHelper;
import com.galsario.remote.utils.StEditText;
import com.galsario.remote.utils.StPattern;
import com.galsario.remote.utils.TypeConversion;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Acts as its own click, focus and task-status listener, so one instance receives both button
 * clicks and task callbacks.
 */
public class InitPasswordActivity extends Activity implements View.OnClickListener, View.OnFocusChangeListener, CloudAccessTask.CaTaskStatusListener {
    /**
     * These share the values 0 and 1 with DIALOG_PROGRESS_ID and DIALOG_ERROR_ID, so either name
     * opens the same dialog in onCreateDialog.
     */
    private static final int DIALOG_PROGRESS = 0;
    private static final int DIALOG_ERROR = 1;

    private static final int ERROR_SERVER_ADDRESS = 2;
    /**
     * Value that validateInput writes to errorType when the two password fields differ;
     * getErrorText maps it back to a message.
     */
    private static final int ERROR_PASSWORD_MISMATCH = 4;
    private static final int DIALOG_SPARE = 6;

    /**
     * Same value as Activity.RESULT_OK; it is also the start value of resultCode before any task
     * has reported.
     */
    public static final int RESULT_OK = -1;
    /**
     * errorType values written by validateInput and read by getErrorText when the input error
     * dialog is prepared.
     */
    public static final int ERROR_NONE = 0;
    public static final int ERROR_EMAIL = 1;
    public static final int ERROR_URL = 2;

    /**
     * Dialog ids for showDialog; onCreateDialog builds each one once, and onPrepareDialog
     * refreshes messages before each show; id 30 is used without a constant for the proxy dialog.
     */
    private static final int DIALOG_PROGRESS_ID = 0;
    private static final int DIALOG_ERROR_ID = 1;
    private static final int DIALOG_ERROR_FAILED = 3;
    private static final int DIALOG_NETWORK_ERROR = 7;
    private static final int DIALOG_PASSWORD_RESET = 8;
    private static final int DIALOG_CONFIRM = 9;
    private static final int DIALOG_INIT_SUCCESS = 10;

    private static final Logger LOG = LoggerFactory.getLogger("ST-Main");
    private String serverUrl;
    private StEditText emailText;
    private StEditText passwordText;
    private StEditText passwordConfirmText;
    private Button initButton;

    private TextView urlTitleView;
    private EditText urlText;
    private TextView titleView;
    private LinearLayout contentPanel;

    private String email;
    private String password;

    /**
     * Digest of the entered password, computed in startInitTask and sent unless FulongContext
     * reports dataFlow.
     */
    private String encryptedPassword;
    private FulongContext fulongContext = null;

    /**
     * Reset to ERROR_NONE at the start of each validateInput; the last failing check there decides
     * the value.
     */
    private int errorType = ERROR_NONE;
    /**
     * Set by the progress dialog's Cancel button and reset when that dialog is shown; while true
     * the handler drops task results.
     */
    private Boolean cancelled = false;
    /**
     * Digest string of the one-time code; while empty, startInitTask shows the error dialog
     * instead of starting a task.
     */
    private String oneTimePassword = null;
    private int unusedFlag = 0;
    private AppPreferences preference = null;
    private UrlLaunchBean urlLaunchBean = null;
    /**
     * Last HTTP status from the task; it chooses the dialogs and their follow-up actions and is
     * kept across instance state.
     */
    private int resultCode = RESULT_OK;
    /**
     * Built in onCreate with the no-argument constructor, so it runs on the main thread's looper
     * and dialog work done from task results happens there.
     */
    private Handler handler = null;
    /**
     * Read from the CA_LOGGED extra and only written to the log.
     */
    private boolean loggedIn = false;
    /**
     * First server error message for a status of 400 or more; getErrorMessage prefers it over
     * fixed texts.
     */
    private String errorMessage = null;

    /**
     * The running task, kept so the progress dialog's Cancel button can stop it.
     */
    private CloudAccessTask accessTask = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LOG.trace("+");
        super.onCreate(savedInstanceState);
        // Must exist before setupViews, which reads the stored temporary prefix and email from it.
        preference = new AppPreferences(this);

        setTitle("");
        setContentView(R.layout.account_frame);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // A one-time code passed as ONE_TIME_PWD is kept only as its digest; if hashing
            // throws, oneTimePassword stays null.
            String pwd = bundle.getString("ONE_TIME_PWD", null);
            this.loggedIn = bundle.getBoolean("CA_LOGGED", false);
            if (!TextUtils.isEmpty(pwd)) {
                try {
                    oneTimePassword = TypeConversion.bytesToString(Digests.sha1Digest(pwd.getBytes()));
                } catch (Exception e) {
                }
            }

            // The launch bean's activation code is processed second, so when both it and
            // ONE_TIME_PWD are present, the bean's digest wins.
            urlLaunchBean = (UrlLaunchBean) bundle.getSerializable("STE_URL_BEAN");
            if (urlLaunchBean != null && !TextUtils.isEmpty(urlLaunchBean.getActivationCode())) {
                try {
                    oneTimePassword = TypeConversion.bytesToString(Digests.sha1Digest(urlLaunchBean.getActivationCode().getBytes()));
                } catch (Exception e) {
                }
            }
        }

        // Context and handler are set up before setupViews, because an auto-set password there can
        // click the button, start a task through fulongContext and post its result to handler.
        fulongContext = FulongContext.getInstance(getApplicationContext());
        createHandler();
        bindViews();
        setupViews();

        // The action bar helper is applied only on API level 11 and later.
        if (Build.VERSION.SDK_INT >= 11) {
            ActionBarHelper actionbar = new ActionBarHelper(this);
            actionbar.setTitleEnabled(false);
            actionbar.disableHomeAsUp(this);
        }
        LOG.trace("-");
    }

    @Override
    public void onResume() {
        super.onResume();
        // For the StE product, losing the network sends the user back to login each time this
        // screen resumes.
        if (!NetworkHelper.isNetworkAvailable(this) && Common.isStEProduct()) {
            Common.restartToLogin(this, true, false);
        }
    }

    // Find views by ID
    private void bindViews() {
        titleView = (TextView) findViewById(R.id.pannel_title);
        contentPanel = (LinearLayout) findViewById(R.id.pannel_content);
        LayoutInflater inflater = getLayoutInflater();
        // should use linear layout for content panel
        LinearLayout initLayout = (LinearLayout) inflater.inflate(R.layout.account_content_init_pwd, null);
        // The form is added to the content panel before its fields are looked up, since
        // findViewById finds them only once they are in the view tree.
        contentPanel.addView(initLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        emailText = (StEditText) findViewById(R.id.email_text);
        passwordText = (StEditText) findViewById(R.id.password_text);
        passwordConfirmText = (StEditText) findViewById(R.id.password_confirm);
        initButton = (Button) findViewById(R.id.initpassword_btn);
        urlTitleView = (TextView) findViewById(R.id.url_title);

        urlText = (EditText) findViewById(R.id.url_text);
    }

    private void setupViews() {
        titleView.setText(R.string.initpassword_title);
        passwordText.setTypeface(Typeface.DEFAULT);
        passwordConfirmText.setTypeface(Typeface.DEFAULT);
        initButton.setOnClickListener(this);
        // The button starts disabled; updateButtonState enables it once all four fields are
        // filled.
        initButton.setClickable(false);
        initButton.setEnabled(false);

        emailText.setOnFocusChangeListener(this);
        passwordText.setOnFocusChangeListener(this);
        passwordConfirmText.setOnFocusChangeListener(this);
        urlText.setOnFocusChangeListener(this);

        // One watcher is shared by all four fields so that any edit re-evaluates the button.
        final TextWatcher tw = new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                updateButtonState();
            }
        };

        emailText.addTextChangedListener(tw);
        passwordText.addTextChangedListener(tw);
        passwordConfirmText.addTextChangedListener(tw);
        urlText.addTextChangedListener(tw);

        // Enter on key-up clicks the button only while updateButtonState has made it clickable;
        // other key-ups just recheck it; returning false lets the key still reach the field.
        View.OnKeyListener ok = new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                    if (initButton.isClickable()) {
                        initButton.performClick();
                    }
                } else if (KeyEvent.ACTION_UP == event.getAction()) {
                    updateButtonState();
                }
                return false;
            }
        };

        emailText.setOnKeyListener(ok);
        passwordText.setOnKeyListener(ok);
        passwordConfirmText.setOnKeyListener(ok);
        urlText.setOnKeyListener(ok);

        // Prefills from the temporary values that saveInputs stored on an earlier attempt; setText
        // also fires the watcher, so the button state matches.
        serverUrl = preference.getCloudTempPrefix();
        email = preference.getCloudTempEmail();
        emailText.setText(email);
        urlText.setText(serverUrl);

        // For the StE product, the address and email are fixed and greyed out.
        if (Common.isStEProduct()) {
            urlText.setEnabled(false);
            urlText.setBackgroundColor(Color.LTGRAY);
            emailText.setEnabled(false);
            emailText.setBackgroundColor(Color.LTGRAY);
        }
        if (ProductPolicy.policyResolver.isSteProduct()) {
            if (urlLaunchBean != null) {
                String password = urlLaunchBean.getPresetPwd();
                if (!TextUtils.isEmpty(password)) {
                    passwordText.setText(password);
                    passwordConfirmText.setText(password);
                    // With auto-set enabled, performClick runs the whole onClick flow while
                    // onCreate is still running, using the preset password placed in both fields.
                    if (urlLaunchBean.isAutoSetPassword()) {
                        initButton.performClick();
                    }
                }
            }
        }

        // Focus goes to the first empty field of address and email, otherwise to the password.
        if (TextUtils.isEmpty(serverUrl)) {
            urlText.requestFocus();
        } else if (TextUtils.isEmpty(email)) {
            emailText.requestFocus();
        } else {
            passwordText.requestFocus();
        }
    }

    protected void updateButtonState() {
        String url = urlText.getText().toString();
        String email = emailText.getText().toString();
        String password = passwordText.getText().toString();
        String confirmPassword = passwordConfirmText.getText().toString();
        // All four fields must be non-empty and carry no error; for example a filled address,
        // email and password with an empty confirmation keeps the button disabled.
        if (url.length() > 0 && urlText.getError() == null && email.length() > 0 && emailText.getError() == null && password.length() > 0 && passwordText.getError() == null && confirmPassword.length() > 0 && passwordConfirmText.getError() == null) {
            initButton.setClickable(true);
            initButton.setEnabled(true);
        } else {
            initButton.setClickable(false);
            initButton.setEnabled(false);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle bundle) {
        Dialog dialog = null;

        switch (id) {
            case DIALOG_PROGRESS_ID:
                // Back cannot close it; the Cancel button sets cancelled and stops the task, so a
                // late result reaching the handler is ignored.
                dialog = new ProgressDialog(this);
                ((ProgressDialog) dialog).setMessage(getString(R.string.initpassword_diag_title));
                ((ProgressDialog) dialog).setIndeterminate(true);
                ((ProgressDialog) dialog).setCancelable(false);

                ((AlertDialog) dialog).setButton(getString(R.string.cancel_button), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        cancelled = true;
                        if(accessTask != null) {
                            accessTask.cancel();
                            accessTask = null;
                        }
                    }
                });

                // Each showing clears cancelled, so a cancel from an earlier attempt does not drop
                // the new result.
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    public void onShow(DialogInterface dialog) {
                        cancelled = false;
                    }
                });

                break;
            case DIALOG_ERROR_ID:
                dialog = new AlertDialog.Builder(this).setTitle(getString(R.string.initpassword_diag_err_title)).setMessage(getString(R.string.initpassword_diag_err_text)).setNegativeButton(getString(R.string.ok_button), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // OK closes the screen only for statuses 402 to 423; other failures leave
                        // the form open for another try.
                        if (resultCode > 401 && resultCode <= 423) {
                            finishWithResult();
                        }
                    }
                }).create();
                break;
            case DIALOG_NETWORK_ERROR:
                // Shown for input failures; OK clears both password fields and returns focus so
                // the user types them again.
                dialog = new AlertDialog.Builder(this).setTitle(getString(R.string.initpassword_diag_err_title)).setMessage(getString(R.string.initpassword_diag_failed_text)).setCancelable(true).setNegativeButton(getString(R.string.ok_button), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // clean password fields
                        passwordText.setText("");
                        passwordConfirmText.setText("");
                        passwordText.requestFocus();
                    }
                }).create();
                break;
            case DIALOG_PASSWORD_RESET:
                // Shown when no network is available at click time; OK ends the screen through
                // finishWithResult.
                dialog = new AlertDialog.Builder(this).setTitle(getString(R.string.initpassword_diag_err_title)).setMessage(getString(R.string.oobe_login_diag_network_err_text)).setCancelable(true).setNegativeButton(getString(R.string.ok_button), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        finishWithResult();
                    }
                }).create();
                break;
            case DIALOG_CONFIRM:
                DialogInterface.OnClickListener onListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        clickInitButton();
                    }
                };
                // Confirming the certificate warning clicks the init button again, rerunning
                // validation and starting a new task.
                dialog = new CertificateWarningDialog(this, onListener);
                break;
            case DIALOG_INIT_SUCCESS:
                dialog = new AlertDialog.Builder(this).setTitle(getString(R.string.initpassword_diag_init_success)).setMessage(getString(R.string.initpassword_diag_init_success_text)).setCancelable(true).setNegativeButton(getString(R.string.ok_button), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LOG.debug("init success, jump ... logged=" + loggedIn);
                        // Status 423 leads to device activation, while any other status that
                        // reaches this dialog (200 from the handler) just finishes.
                        if (423 == resultCode) {
                            jumpToActivation();
                        } else {
                            finishWithResult();
                        }
                    }
                }).create();
                break;
            case 30:
                dialog = new ProxyAuthDialog(this);
                break;
        }

        return dialog;
    }

    private void finishWithResult() {
        // The stored cloud password is cleared before returning RESULT_OK to the caller.
        preference.setCloudPwd((String) null);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle bundle) {
        switch (id) {
            case DIALOG_ERROR_ID:
                String msg = getErrorMessage();
                ((AlertDialog) dialog).setMessage(msg);
                break;
            case DIALOG_NETWORK_ERROR:
                ((AlertDialog) dialog).setMessage(getErrorText());
                break;
            case 30:
                // TYPE 7 is written into the bundle passed to showDialog before
                // ProxyAuthDialog.prepareDialog reads it.
                bundle.putInt("TYPE", 7);
                ((ProxyAuthDialog)dialog).prepareDialog(bundle);
                break;
            default:
                break;
        }
        super.onPrepareDialog(id, dialog, bundle);
    }

    private String getErrorMessage() {
        // Order of choice: server message, then for statuses 401 to 423 the timeout text with the
        // center name filled in twice, else the generic failure text; for example, status 500 with
        // no message gives the generic text.
        if (!TextUtils.isEmpty(errorMessage)) {
            return errorMessage;
        } else if (resultCode >= 401 && resultCode <= 423) {
            return String.format(getString(R.string.cloud_access_timeout_text), getString(R.string.galsario_center), getString(R.string.galsario_center));
        } else {
            return getString(R.string.initpassword_diag_failed_text);
        }
    }
    private String getErrorText() {
        // With errorType still ERROR_NONE, as when only checkRequiredFields fails, the default
        // error text is returned.
        String errMessage = getString(R.string.initpassword_diag_err_text);

        switch (errorType) {
            case ERROR_EMAIL:
                errMessage = getString(R.string.oobe_login_diag_err_text_ste);
                break;
            case ERROR_URL:
                errMessage = String.format(getString(R.string.oobe_input_galsario_center_err_dec), getString(R.string.galsario_center));
                break;
            case ERROR_PASSWORD_MISMATCH:
                errMessage = getString(R.string.initpassword_diag_err_text);
                break;
            default:
                break;
        }
        return errMessage;
    }

    private void showResultDialog(int resultCode) {
        // Uses the same status-to-dialog mapping as the handler, but without the 407 case or the
        // cancelled check.
        switch (resultCode) {
            case -100:
            case -99:
            case -98:
                try {
                    dismissDialog(DIALOG_PROGRESS_ID);
                    showDialog(DIALOG_CONFIRM);
                } catch (Exception e) { /* do nothing */ }
                break;
            case 200:
            case 423:
                try {
                    dismissDialog(DIALOG_PROGRESS_ID);
                    showDialog(DIALOG_INIT_SUCCESS);
                } catch (Exception e) { /* do nothing */ }
                break;
            default:
                try {
                    dismissDialog(DIALOG_PROGRESS_ID);
                    showDialog(DIALOG_ERROR_ID);
                } catch (Exception e) { /* do nothing */ }
                break;
        }
    }

    private void jumpToActivation() {
        // Starts activation and returns RESULT_FIRST_USER + 1, which is 2, so the caller can tell
        // this path from a plain RESULT_OK.
        preference.setCloudPwd((String) null);
        // just goes to activation machine automatically
        startActivity(new Intent(this, ActivateDeviceActivity.class));
        setResult(RESULT_FIRST_USER + 1);
        finish();
    }

    public void clickInitButton() {
        // Entry point for the certificate warning dialog to retry the same submit flow.
        initButton.performClick();
    }

    private void startInitTask() {
        try {
            // If hashing throws, encryptedPassword keeps its earlier value.
            encryptedPassword = TypeConversion.bytesToString(Digests.sha1Digest(password.getBytes()));
        } catch (Exception e) {
        }
        // goto init password cloud access.
        try {
            if (!TextUtils.isEmpty(oneTimePassword)) {
                // The "@@@@@@" marker and everything after it are cut only when the marker starts
                // past index 1; "ab@@@@@@x" becomes "ab", while "a@@@@@@x" is left unchanged.
                if (email.contains("@@@@@@")) {
                    if (email.indexOf("@@@@@@") > 1) {
                        email = email.substring(0, email.indexOf("@@@@@@"));
                    }
                }
                // FulongContext's dataFlow flag decides whether the plain password or its digest
                // is sent.
                String pwd = FulongContext.getInstance(getApplicationContext()).dataFlow ? password : encryptedPassword;
                accessTask = fulongContext.newTask(102, email, oneTimePassword, pwd);
                // The listener is set before start so the result reaches onTaskResult.
                accessTask.setStatusListener(this);
                accessTask.start();
            } else {
                // Without a one-time code no task is started and the error dialog is shown
                // instead.
                showDialog(DIALOG_ERROR);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private boolean validateInput() {
        boolean succeed = true;

        String url = urlText.getText().toString();
        String email = emailText.getText().toString();
        String password = passwordText.getText().toString();
        String passwordConfirm = passwordConfirmText.getText().toString();

        // Checks run in order and each overwrites errorType, so a password mismatch replaces an
        // address error in the message.
        errorType = ERROR_NONE;

        if (email == null) {
            errorType = ERROR_EMAIL;
        }

        if (url != null) {
            if (url.contains(" ")) {
                errorType = ERROR_URL;
            } else if (url.toLowerCase().contains("http://")) {
                errorType = ERROR_URL;
            } else {
                if (!StPattern.isValidUrl(url)) {
                    errorType = ERROR_URL;
                }
            }
        } else {
            errorType = ERROR_URL;
        }

        // Two empty password fields count as equal here; emptiness is left to checkRequiredFields.
        if (!password.equals(passwordConfirm)) {
            LOG.trace("password and confirmation do not match");
            errorType = ERROR_PASSWORD_MISMATCH;
        }

        if (errorType != ERROR_NONE) {
            succeed = false;
        }
        return succeed;
    }

    private boolean checkRequiredFields() {

        String email = emailText.getText().toString();
        String password = passwordText.getText().toString();
        String passwordConfirm = passwordConfirmText.getText().toString();
        String url = urlText.getText().toString();

        // Only email and address are trimmed, so an email of spaces counts as empty while a
        // password of spaces does not.
        email = email.trim().toLowerCase();
        url = url.trim().toLowerCase();

        // For the StE product with the context's one-time password flag set, a missing one-time
        // code fails the check whatever the fields hold.
        if (ProductPolicy.policyResolver.isSteProduct() && FulongContext.getInstance(getApplicationContext()).oneTimePassword && TextUtils.isEmpty(oneTimePassword)) {
            return false;
        } else {
            return !(TextUtils.isEmpty(email) || TextUtils.isEmpty(url) || TextUtils.isEmpty(password) || TextUtils.isEmpty(passwordConfirm));
        }
    }

    private boolean saveInputs() {

        // Trimmed address and email are stored as temporary values for prefilling next time and
        // set as the API address for the task.
        String prefix = urlText.getText().toString().trim();
        String email = emailText.getText().toString().trim();
        preference.setCloudTempPrefix(prefix);
        preference.setCloudTempEmail(email);
        FulongContext.getInstance(getApplicationContext()).setApiAddress(prefix);
        serverUrl = prefix;
        this.email = email;
        // The password is copied untrimmed; startInitTask reads email and password from these
        // fields.
        this.password = passwordText.getText().toString();

        return true;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

    }

    @Override
    public void onClick(View v) {
        // Hides the soft keyboard before any dialog is shown.
        InputMethodManager inputMgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputMgr.hideSoftInputFromWindow(v.getWindowToken(), 0);
        switch (v.getId()) {
            case R.id.initpassword_btn:
                // Validation, then required fields, then network; either input failure opens the
                // input error dialog whose text comes from errorType.
                if (!validateInput()) {
                    showDialog(DIALOG_NETWORK_ERROR);
                } else if (!checkRequiredFields()) {
                    showDialog(DIALOG_NETWORK_ERROR);
                } else if (NetworkHelper.isNetworkAvailable(getApplicationContext())) {
                    // saveInputs must run before startInitTask, because it sets the email,
                    // password and API address the task uses.
                    saveInputs();
                    showDialog(DIALOG_PROGRESS_ID);
                    startInitTask();
                } else {
                    showDialog(DIALOG_PASSWORD_RESET);
                }

                break;
            default:
                break;
        }
    }

    @Override
    public void onTaskResult(CloudAccessTask caTask, CloudAccessTask.TaskResult taskResult) {
        LOG.debug("{}", taskResult.result);
        // errorMessage is cleared first so that a message from an earlier failure does not survive
        // a later success.
        resultCode = taskResult.httpStatus;
        errorMessage = null;
        if (taskResult.httpStatus >= 400) {
            errorMessage = Common.getFirstErrorMessage(taskResult);
        }
        // The status becomes the message code, so the handler picks the dialog on the main thread.
        Message m = handler.obtainMessage(resultCode);
        handler.sendMessage(m);
    }

    @Override
    public void onTaskStatus(CloudAccessTask caTask) {
    }

    private void createHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    // The progress dialog is dismissed and removed on each result so the next
                    // attempt builds a fresh one; errors when it is not showing are ignored.
                    dismissDialog(DIALOG_PROGRESS_ID);
                    removeDialog(DIALOG_PROGRESS_ID);
                } catch (Exception e) {
                }
                // Results that arrive after Cancel are dropped with no dialog.
                if (!cancelled) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case -100:
                        case -99:
                        case -98:
                            showDialog(DIALOG_CONFIRM);
                            break;
                        case 200:
                        case 423:
                            showDialog(DIALOG_INIT_SUCCESS);
                            break;
                        // Status 407 opens the proxy authentication dialog with TYPE 7; any status
                        // not listed falls to the error dialog.
                        case 407:
                            Bundle bundle = new Bundle();
                            bundle.putInt("TYPE", 7);
                            showDialog(30, bundle);
                            break;
                        default:
                            showDialog(DIALOG_ERROR);
                            break;
                    }
                }
            }
        };
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Status and message are kept so a recreated screen prepares the error dialog with the
        // same text.
        outState.putInt("resultCode", resultCode);
        outState.putString("error_message", errorMessage);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle inState) {
        errorMessage = inState.getString("error_message");
        resultCode = inState.getInt("resultCode");
        super.onRestoreInstanceState(inState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The panel background is switched between the portrait and landscape drawables to match
        // the new orientation.
        LinearLayout frameLayout = (LinearLayout) findViewById(R.id.frame_content_panel);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            frameLayout.setBackgroundResource(R.drawable.oobe_pannel_bg);
        } else {
            frameLayout.setBackgroundResource(R.drawable.oobe_pannel_bg_l);
        }
    }
}
