/*
 * Runs the device activation screen, where the user enters a center URL, an email and an
 * activation code; the code can be prefilled, and the request auto-submitted, from a URL launch. A
 * text watcher enables the submit button only while all three fields are filled and error-free. A
 * tap validates the URL and port, normalizes the fields, saves them as temporary preferences and
 * starts a cloud access task with a SHA-1 hex digest of the code. The task's result code is posted
 * through a main-thread Handler, which closes the progress dialog and picks a success, error,
 * proxy-authentication or certificate-retry dialog. Those dialogs either end the activity with a
 * result, open the initial password screen or repeat the submission.
 */
package com.galsario.remote.cloud.portal;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.galsario.remote.bean.UrlLaunchBean;
import com.galsario.remote.cloud2.FulongContext;
import com.galsario.remote.cloud2.task.CloudAccessTask;
import com.galsario.remote.codec.Digests;
import com.galsario.remote.dialog.CertificateWarningDialog;
import com.galsario.remote.dialog.ProxyAuthDialog;
import com.galsario.remote.preference.AppPreferences;
import com.galsario.remote.utils.Common;
import com.galsario.remote.utils.NetworkHelper;
import com.galsario.remote.utils.StEditText;
import com.galsario.remote.utils.StPattern;
import com.galsario.remote.utils.TypeConversion;

import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ActivateDeviceActivity extends Activity implements
        View.OnClickListener, View.OnFocusChangeListener, CloudAccessTask.CaTaskStatusListener {
    private static final int STATE_NONE = 0;
    private static final int STATE_PENDING = 1;
    private static final int STATE_DONE = 2;
    /* Handle the activity's return code */
    public static final int RESULT_OK = -1;
    /**
     * Values of errorType: validateInput sets them and getInputErrorMessage maps them to the text
     * of the invalid-input dialog.
     */
    public static final int ERROR_NONE = 0;
    public static final int ERROR_EMPTY_EMAIL = 1;
    public static final int ERROR_INVALID_URL = 2;

    /**
     * Static, so it is shared by every instance of this activity; onCreate assigns it,
     * checkAccountValidity reassigns it if it is null, and requestActivation uses it to create the
     * task.
     */
    private static FulongContext fulongContext;

    /**
     * Ids passed to showDialog and handled in onCreateDialog and onPrepareDialog; the proxy
     * authentication dialog uses the literal id 30 instead of a constant here.
     */
    private static final int DIALOG_PROGRESS = 0;
    private static final int DIALOG_ERROR = 1;
    private static final int DIALOG_SUCCESS = 2;
    private static final int DIALOG_UNUSED = 3;
    private static final int DIALOG_INVALID_INPUT = 7;
    private static final int DIALOG_NETWORK_ERROR = 8;
    private static final int DIALOG_RETRY = 9;

    private static final Logger logger = LoggerFactory.getLogger("ST-Main");

    private String savedUrl;
    private StEditText emailText;
    private StEditText activationText;
    private Button activationButton;
    private TextView urlTitle;
    private TextView backToLogin;
    private EditText urlText;
    private TextView panelTitle;
    private LinearLayout panelContent;

    private String savedEmail;
    private String activationCode;
    private String savedCode;
    /**
     * Sent to the task as its decimal string, so the initial value 0 goes out as "0".
     */
    private int requestFlag = 0;
    /**
     * Set by the progress dialog's Cancel button and cleared each time that dialog is shown; while
     * it is set, the handler drops a late task result.
     */
    private Boolean cancelled = false;
    private int errorType = ERROR_NONE;
    private AppPreferences preference = null;
    private UrlLaunchBean urlLaunchBean = null;
    /**
     * The last task's apiState; onTaskResult may rewrite it to 408, and the error message text,
     * the error dialog's OK action and the success dialog's choice between screens all branch on
     * it.
     */
    private int resultCode = 0;
    private Handler handler = null;
    /**
     * Server-provided text for results of 400 or above; getErrorMessage uses it only for code 401.
     */
    private String errorMessage = null;
    private CloudAccessTask accessTask = null;
    private boolean urlChanged = false;


    /*Life Cycles
     *************************************************************************************/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preference = new AppPreferences(this);

        //Get intent if relaunch from url
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // When the bean carries a code, setupListeners later writes it into the activation
            // field, so an auto-activation below submits it.
            urlLaunchBean = (UrlLaunchBean) bundle.getSerializable("STE_URL_BEAN");
            if (urlLaunchBean != null) {
                activationCode = urlLaunchBean.getActivationCode();
            }
        }
        setTitle("");

        setContentView(R.layout.account_frame);
        // Order matters here: the views must exist before setupListeners wires them and fills them
        // from preferences.
        initViews();
        setupListeners();
        createHandler();

        if (Build.VERSION.SDK_INT >= 11) {
            ActionBarHelper actionBarHelper = new ActionBarHelper(this);
            actionBarHelper.setTitleEnabled(false);
            actionBarHelper.disableHomeAsUp(this);
        }

        // This must be assigned before the auto-click below, because that click can reach
        // requestActivation, which calls newTask on this field.
        fulongContext = FulongContext.getInstance(this
                .getApplicationContext());


        // launch from url
        if (urlLaunchBean != null && urlLaunchBean.isAutoActivate()) {
            // Runs the same validation and request path as a user tap on the button.
            activationButton.performClick();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without a network, only the StE product variant is sent back to login; other variants
        // stay on this screen.
        if (!NetworkHelper.isNetworkAvailable(this)
                && Common.isStEProduct()) {
            Common.restartToLogin(this, true, false);
            return;
        }
    }

    //Initialize members
    private void initViews() {
        panelTitle = (TextView) findViewById(R.id.pannel_title);
        panelContent = (LinearLayout) findViewById(R.id.pannel_content);
        // The activation form is inflated into the shared panel frame, so the field lookups below
        // find the ids inside it.
        LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.account_content_activate, null);
        panelContent.addView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        urlTitle = (TextView) findViewById(R.id.url_title);
        urlText = (EditText) findViewById(R.id.url_text);
        emailText = (StEditText) findViewById(R.id.email_text);
        activationText = (StEditText) findViewById(R.id.activation_text);
        activationButton = (Button) findViewById(R.id.activation_btn);
        backToLogin = (TextView) findViewById(R.id.back_to_login);
    }

    //User interface related settings
    private void setupListeners() {
        panelTitle.setText(R.string.activate_title);
        activationText.setTypeface(Typeface.DEFAULT);

        backToLogin.setOnClickListener(this);
        activationButton.setOnClickListener(this);
        // The button starts disabled; the text watcher enables it after the fields below are
        // filled from preferences.
        activationButton.setClickable(false);
        activationButton.setEnabled(false);
        String login = getResources().getString(R.string.activate_back_to_login);
        backToLogin.setText(Html.fromHtml("<u>" + login + "</u>"));

        emailText.setOnFocusChangeListener(this);
        activationText.setOnFocusChangeListener(this);
        urlText.setOnFocusChangeListener(this);

        // A single watcher shared by all three fields, so any edit, including the programmatic
        // setText calls below and in checkAccountValidity, rechecks whether submission is allowed.
        TextWatcher textWatcher = new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            public void afterTextChanged(Editable s) {
                updateSubmitState();
            }
        };
        emailText.addTextChangedListener(textWatcher);
        activationText.addTextChangedListener(textWatcher);
        urlText.addTextChangedListener(textWatcher);

        View.OnKeyListener onKeyListerner = new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_ENTER)
                        && (event.getAction() == KeyEvent.ACTION_UP)) {
                    if (activationButton.isClickable()) {
                        activationButton.performClick();
                    }
                } else {
                    if (KeyEvent.ACTION_UP == event.getAction()) {
                        updateSubmitState();
                    }
                }
                return false;
            }
        };
        // Enter moves through the fields in the order URL, email, activation code, and Enter in
        // the last field submits; returning true consumes the key so it isn't handled again.
        emailText.setOnKeyListener(new View.OnKeyListener() {

            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_ENTER)
                        && (event.getAction() == KeyEvent.ACTION_UP)) {
                    // Perform action on Enter key press
                    activationText.requestFocus();
                    return true;
                }
                return false;
            }
        });

        activationText.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_ENTER)
                        && (event.getAction() == KeyEvent.ACTION_UP)) {
                    // Perform action on Enter key press
                    if (activationButton.isClickable()) {
                        activationButton.performClick();
                    }
                    return true;
                }
                return false;
            }
        });
        urlText.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_ENTER)
                        && (event.getAction() == KeyEvent.ACTION_UP)) {
                    // Perform action on Enter key press
                    emailText.requestFocus();
                    return true;
                }
                return false;
            }
        });

        // update view with saved values
        savedUrl = preference.getCloudTempPrefix();
        savedEmail = preference.getCloudTempEmail();
        emailText.setText(savedEmail);
        urlText.setText(savedUrl);
        activationText.setText(activationCode);
        // Focus starts in the first field without a saved value: the URL if none was saved, else
        // the email if none was saved, else the activation code.
        if (TextUtils.isEmpty(savedUrl)) {
            urlText.requestFocus();
        } else if (TextUtils.isEmpty(savedEmail)) {
            emailText.requestFocus();
        } else {
            activationText.requestFocus();
        }
    }

    /**
     * Enables the button only when the URL, email and code are all non-empty and no field has an
     * error set; for example, an empty code field keeps it disabled even when the URL and email
     * are valid.
     */
    protected void updateSubmitState() {
        String url = urlText.getText().toString();
        String email = emailText.getText().toString();
        String code = activationText.getText().toString();

        if ((email.length() <= 0)
                || (null != emailText.getError())
                || (url.length() <= 0)
                || (null != urlText.getError())
                || (code.length() <= 0)
                || (null != activationText.getError())) {
            activationButton.setClickable(false);
            activationButton.setEnabled(false);
        } else {
            activationButton.setClickable(true);
            activationButton.setEnabled(true);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        Dialog dialog = null;
        switch (id) {
            case DIALOG_PROGRESS:
                // The progress dialog is not cancelable by Back; its Cancel button is the only way
                // out, and it also cancels and forgets the running task.
                dialog = new ProgressDialog(this);
                ((ProgressDialog) dialog)
                        .setMessage(getString(R.string.activate_diag_title));
                ((ProgressDialog) dialog).setIndeterminate(true);
                ((ProgressDialog) dialog).setCancelable(false);

                ((AlertDialog) dialog).setButton(
                        getString(R.string.cancel_button),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                                cancelled = true;
                                if (accessTask != null) {
                                    accessTask.cancelTask();
                                    accessTask = null;
                                }
                            }
                        });

                dialog.setOnShowListener(new DialogInterface.OnShowListener() {

                    @Override
                    public void onShow(DialogInterface dialog) {
                        // The handler removes the progress dialog after each result, so it is
                        // rebuilt for the next request and this listener clears the previous
                        // cancellation.
                        cancelled = false;
                    }
                });

                break;
            case DIALOG_ERROR:
                dialog = new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.activate_diag_err_title))
                        .setMessage(getString(R.string.activate_diag_err_title))
                        .setCancelable(true)
                        .setNegativeButton(getString(R.string.ok_button),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // Codes 402 to 423, which include 403 and 404, close the
                                        // activity with a failure result when OK is pressed; 401
                                        // keeps the screen open so the code can be re-entered.
                                        if (resultCode > 401
                                                && resultCode <= 423) {
                                            finishActivation(false, false);
                                        }
                                    }
                                }).create();
                break;
            case DIALOG_SUCCESS:
                // The email is read once when the dialog is created, and onPrepareDialog does not
                // refresh this message.
                String email = preference.getCloudTempEmail();

                String message = String.format(
                        getString(R.string.activate_diag_success_text),
                        email);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(
                                getString(R.string.activate_diag_success_title))
                        .setMessage(message)
                        .setCancelable(true)
                        .setNegativeButton(getString(R.string.ok_button),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // When dataFlow is set, the activity always finishes with
                                        // success; otherwise a 200 leads to the initial password
                                        // screen, while a 202 or any other code finishes with
                                        // success.
                                        if (FulongContext.getInstance(getApplicationContext()).dataFlow) {
                                            finishActivation(true, false);
                                        } else {
                                            if (200 == resultCode) {
                                                openInitPassword();
                                            } else {
                                                finishActivation(true, false);
                                            }
                                        }


                                    }
                                }).create();
                break;
            case DIALOG_INVALID_INPUT:
                dialog = new AlertDialog.Builder(this)
                        .setTitle(
                                getString(R.string.activate_diag_err_title))
                        .setMessage(getString(R.string.oobe_login_diag_err_text_ste))
                        .setCancelable(true)
                        .setNegativeButton(getString(R.string.ok_button),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                    }
                                }).create();
                break;
            case DIALOG_NETWORK_ERROR:
                dialog = new AlertDialog.Builder(this)
                        .setTitle(
                                getString(R.string.activate_diag_err_title))
                        .setMessage(
                                getString(R.string.oobe_login_diag_network_err_text))
                        .setCancelable(true)
                        .setNegativeButton(getString(R.string.ok_button),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // A network error ends the activity with a failure result
                                        // instead of letting the user retry from this screen.
                                        finishActivation(false, false);
                                    }
                                }).create();
                break;
            case DIALOG_RETRY:
                DialogInterface.OnClickListener retryListener = new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        retryActivation();
                    }
                };
                dialog = new CertificateWarningDialog(this, retryListener);
                break;
            // Id 30 is shown by the handler for a 407 result; onPrepareDialog passes its arguments
            // to the ProxyAuthDialog.
            case 30:
                dialog = new ProxyAuthDialog(this);
                break;
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
        switch (id) {
            case DIALOG_ERROR:
                String errMsg = getErrorMessage();
                ((AlertDialog) dialog).setMessage(errMsg);
                break;
            case DIALOG_INVALID_INPUT:
                ((AlertDialog) dialog)
                        .setMessage(getInputErrorMessage());
                break;
            case 30:
                // TYPE is overwritten with 8 whatever the caller put into args.
                args.putInt("TYPE", 8);
                ((ProxyAuthDialog) dialog).prepareDialog(args);
                break;
        }

        super.onPrepareDialog(id, dialog, args);
    }

    /**
     * Maps resultCode to a message: 401 uses the server text if present, otherwise a generic
     * invalid-code text; 403 and 404 have their own texts; other codes from 402 to 423, such as
     * the 408 that onTaskResult substitutes, give a timeout text naming the center twice; anything
     * else gives the generic error title.
     */
    private String getErrorMessage() {
        String errMsg = getString(R.string.activate_diag_err_title);
        if (resultCode == 401) {
            errMsg = !TextUtils.isEmpty(errorMessage) ? errorMessage : getString(R.string.activate_diag_invalid_code_text);
        } else if (resultCode == 403) {
            errMsg = getString(R.string.oobe_login_diag_account_disabled);
        } else if (resultCode == 404) {
            errMsg = getString(R.string.oobe_login_diag_account_not_existed);
        } else if (resultCode > 401 && resultCode <= 423) {
            errMsg = String.format(
                    getString(R.string.cloud_access_timeout_text),
                    getString(R.string.galsario_center),
                    getString(R.string.galsario_center));
        }
        return errMsg;
    }

    private String getInputErrorMessage() {
        String errMsg = null;
        // ERROR_NONE and any other value fall to default and return null.
        switch (errorType) {
            case ERROR_EMPTY_EMAIL:
                errMsg = getString(R.string.oobe_login_diag_err_text_ste);
                break;
            case ERROR_INVALID_URL:
                errMsg = String.format(
                        getString(R.string.oobe_input_galsario_center_err_dec),
                        getString(R.string.galsario_center));
                break;
            default:
                break;
        }
        return errMsg;
    }

    /**
     * Checks the URL field only and returns true when errorType is still ERROR_NONE; the last
     * failing check decides the error type, and every URL failure gives ERROR_INVALID_URL.
     */
    private boolean validateInput() {
        String urlInput = urlText.getText().toString();
        String emailInput = emailText.getText().toString();

        errorType = ERROR_NONE;
        if (emailInput == null) {
            errorType = ERROR_EMPTY_EMAIL;
        }

        if (urlInput != null) {
            String domainName = urlInput;
            if (urlInput.toLowerCase().contains("http://")) {
                errorType = ERROR_INVALID_URL;
            } else if (urlInput.toLowerCase().contains("https://")) {
                if (StPattern.isValidUrl(urlInput)) {
                    logger.trace("- URL is valid: " + urlInput);
                } else {
                    logger.trace("- URL is invalid: " + urlInput);
                    domainName = null;
                    errorType = ERROR_INVALID_URL;
                }
            } else {
                domainName = "https://" + urlInput;
                String httpsUrl = urlInput;
                if (StPattern.isValidUrl(domainName)) {
                    logger.trace("- URL is valid: " + httpsUrl);
                } else {
                    domainName = null;
                    logger.trace("- URL is invalid: " + httpsUrl);
                    errorType = ERROR_INVALID_URL;
                }
            }

            // validate port number
            int portNumber = parsePort(domainName);
            if (portNumber <= 0) {
                errorType = ERROR_INVALID_URL;
            }

        } else {
            errorType = ERROR_INVALID_URL;
        }
        return (errorType == ERROR_NONE);
    }

    /* verify the port number of the URL
     *  return values
     *     443 - if no port number given or the given one is in range
     *     0 = invalid port number
     *     -1 = the URL could not be parsed
     * */
    private int parsePort(String domainNameInput) {
        int portNumber = 443;// default Https
        try {
            int port = new URL(domainNameInput).getPort();
            if (-1 != port && (port <= 0 || port > 65535)) {
                portNumber = 0;
            }
        } catch (Exception e) {
            // error parsing
            portNumber = -1;
        }
        return portNumber;
    }

    // Verify inputed email, activation code and URL
    private boolean checkAccountValidity() {
        // The email and URL are trimmed and lowercased here, while the code is kept as typed,
        // since it is hashed later.
        String email = emailText.getText().toString().trim().toLowerCase();
        String code = activationText.getText().toString();
        String url = urlText.getText().toString().trim().toLowerCase();
        boolean accountValid = true;
        String encodedUrl = url;

        // validate required fields exist
        if (TextUtils.isEmpty(email)
                || TextUtils.isEmpty(url) || TextUtils.isEmpty(code)
                ) {
            accountValid = false;
        } else {
            // Because the field is static, it is looked up again if it is null before the request
            // path depends on it.
            if (fulongContext == null) {
                logger.debug("CheckAccountValidity, CA is null");
                fulongContext = FulongContext.getInstance(this
                        .getApplicationContext());
            }

            if (encodedUrl != url) {
                logger.trace("change display: new URL=" + encodedUrl
                        + " org URL=" + url);

            }
            // Writing the normalized values back into the fields fires the text watcher, which
            // rechecks the button state; saveInput then reads these normalized values.
            urlText.setText(encodedUrl);
            emailText.setText(email);
        }

        return accountValid;
    }

    /**
     * Must run before requestActivation, because it sets savedEmail and activationCode, which the
     * request sends, and points the context's API address at the new URL.
     */
    private boolean saveInput() {
        String url = urlText.getText().toString().trim();
        String email = emailText.getText().toString().trim();

        // remember whether the center URL changed
        if (!preference.getCloudTempPrefix().equalsIgnoreCase(url)) {
            urlChanged = true;
        } else {
            urlChanged = false;
        }

        preference.setCloudTempPrefix(url);
        preference.setCloudTempEmail(email);
        FulongContext.getInstance(getApplicationContext()).setApiAddress(url);
        savedUrl = url;
        savedEmail = email;

        activationCode = activationText.getText().toString();
        return true;
    }


    /* Event listeners
     *************************************************************************************/
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden for both buttons before any dialog appears.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        switch (v.getId()) {
            case R.id.activation_btn: {
                // The checks run in order: URL format and port, then required fields, then
                // network; only when all pass are the inputs saved and the progress dialog shown
                // before the task starts.
                if (!validateInput() ) {
                    showDialog(DIALOG_INVALID_INPUT);
                } else if (!checkAccountValidity()) {
                    showDialog(DIALOG_INVALID_INPUT);
                } else {
                    if (NetworkHelper.isNetworkAvailable(getApplicationContext())) {
                        saveInput();
                        showDialog(DIALOG_PROGRESS);
                        requestActivation();
                    } else {
                        showDialog(DIALOG_NETWORK_ERROR);
                    }
                }
            }
            break;
            case R.id.back_to_login:
                finishActivation(false, true);
                break;
        }
    }

    //Request activation task
    private void requestActivation() {
        try {
            // The activation code is sent as the lowercase-or-uppercase hex text produced by
            // TypeConversion from its SHA-1 digest, using the platform default charset for the
            // bytes.
            savedCode = TypeConversion.bytesToHexString(Digests.sha1Digest(activationCode
                    .getBytes()));
            // An email with a "@@@@@@" marker after index 1 is cut at the marker, so
            // "user@x@@@@@@tag" is sent as "user@x"; savedEmail keeps the cut value.
            if (savedEmail.contains("@@@@@@") && savedEmail.indexOf("@@@@@@") > 1) {
                savedEmail = savedEmail.substring(0, savedEmail.indexOf("@@@@@@"));
            }
            // The status listener is set before startTask so no result can arrive without a
            // receiver.
            accessTask = fulongContext.newTask(101,
                    savedEmail, savedCode, (requestFlag) + "");
            accessTask.setStatusListener(this);
            accessTask.startTask();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void finishActivation(boolean success, boolean popAnimation) {
        // Clears the stored cloud password on every exit path, whether success, failure or back to
        // login.
        preference.setCloudPwd((String) null);

        if (popAnimation) {
            overridePendingTransition(R.anim.push_right_in_ste,
                    R.anim.push_left_out);
        }
        // Success reports RESULT_OK (-1); every other exit reports 1.
        setResult(success ? RESULT_OK : 1);
        finish();
    }

    public void openInitPassword() {
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(),
                InitPasswordActivity.class);
        // The trimmed activation code is handed on as the one-time password; when it is empty, no
        // extras are added at all.
        String activateCode = this.activationText.getText().toString().trim();
        if (!TextUtils.isEmpty(activateCode)) {
            Bundle bundle = new Bundle();
            bundle.putString("ONE_TIME_PWD", activateCode);
            bundle.putBoolean("CA_LOGGED", false);
            intent.putExtras(bundle);
        }
        startActivity(intent);
        // This activity finishes after starting the password screen, so Back does not return here.
        finish();
    }

    @Override
    public void onTaskResult(CloudAccessTask task, CloudAccessTask.TaskResult result) {
        logger.trace(result.description + ", apiState=" + result.apiState);
        // Results of 400 or above also keep the server's first error message, which
        // getErrorMessage shows for 401.
        resultCode = result.apiState;
        if (resultCode >= 400) {
            errorMessage = Common.getFirstErrorMessage(result);
        }
        // An apiState of 0 while the network is up is treated as 408, which shows the timeout
        // message; with no network it stays 0 and falls to the generic error dialog.
        if (result.apiState == 0 && NetworkHelper.isNetworkAvailable(getApplicationContext())) {
            resultCode = 408;
        }
        // The code travels as the message's what value and is handled on the thread that created
        // the handler in onCreate, where the dialogs are shown.
        Message msg = handler.obtainMessage(resultCode);
        handler.sendMessage(msg);
    }

    @Override
    public void onTaskUpdated(CloudAccessTask task) {
    }

    private void createHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    // dismissDialog throws if the progress dialog was never shown, so the catch
                    // still removes it, and removal makes the next showDialog build a fresh one.
                    dismissDialog(DIALOG_PROGRESS);
                    removeDialog(DIALOG_PROGRESS);
                } catch (Exception e) {
                    removeDialog(DIALOG_PROGRESS);
                    logger.info("handleMsg -- exception=" + e.toString());
                }
                // The progress dialog is closed before this check, so a result that arrives after
                // a cancel is dropped silently.
                if (true == cancelled) {
                    return;
                }
                super.handleMessage(msg);
                switch (msg.what) {
                    case 200:
                    case 202: {
                        // Only a 200 or 202 promotes the temporary email and center prefix to the
                        // permanent preferences, before the success dialog is shown.
                        String email = preference.getCloudTempEmail();
                        preference.setCloudEmail(email);
                        preference.setCloudPrefix(preference.getCloudTempPrefix());
                        showDialog(DIALOG_SUCCESS);
                    }
                    break;
                    case 407: {
                        Bundle bundle = new Bundle();
                        bundle.putInt("TYPE", 8);
                        showDialog(30,
                                bundle);
                    }
                    break;
                    default:
                        showDialog(DIALOG_ERROR);
                        break;
                    // These three codes show the certificate warning dialog, whose retry action
                    // submits again through retryActivation.
                    case -100:
                    case -99:
                    case -98:
                        showDialog(DIALOG_RETRY);
                        break;
                }
            }
        };
    }

    //Invoked by CertificateWarningDialog
    public void retryActivation() {
        // Repeats the full click path, including validation, saving and a new progress dialog.
        activationButton.performClick();
    }


    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // resultCode and errorMessage are saved because the error texts and dialog actions read
        // them after the activity is recreated.
        savedInstanceState.putInt("resultCode", resultCode);
        savedInstanceState.putString("error_message", errorMessage);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // They are restored before the super call, so they are already set while the base class
        // restores its own state.
        errorMessage = savedInstanceState.getString("error_message");
        resultCode = savedInstanceState.getInt("resultCode");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LinearLayout layout = (LinearLayout) findViewById(R.id.frame_content_panel);
        // Swaps the panel background between the portrait and landscape images when a
        // configuration change is delivered to this activity instead of recreating it.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
            layout.setBackgroundResource(R.drawable.oobe_pannel_bg);
        else
            layout.setBackgroundResource(R.drawable.oobe_pannel_bg_l);
    }
}
