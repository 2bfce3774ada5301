package com.galsario.remote.cloud.portal;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galsario.enterprise.CACHATTO.R;
import com.galsario.remote.cloud2.FulongContext;
import com.galsario.remote.cloud2.task.CloudAccessTask;
import com.galsario.remote.dialog.ProxyAuthDialog;
import com.galsario.remote.utils.Common;
import com.galsario.remote.utils.Spid;

/**
 * The forgot-password screen the login screens start for result (105). It sends the reset request
 * (task 8, GET reset?email=) for the e-mail typed. Results as the callers read them: 1 = the reset
 * mail was sent, RESULT_OK = the reset failed, RESULT_CANCELED = the user went back. A proxy that
 * asks for credentials shows the proxy dialog, whose OK sends the request again (triggerReset).
 */
public class ResetPwdActivity extends Activity {
    private static final int DIALOG_PROGRESS = 1;
    private static final int DIALOG_PROXY = 30;

    private EditText emailText;
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_frame);
        ((TextView) findViewById(R.id.pannel_title)).setText(R.string.reset_pwd_title);
        View content = getLayoutInflater().inflate(R.layout.reset_pwd, null);
        ((LinearLayout) findViewById(R.id.pannel_content)).addView(content);
        emailText = (EditText) content.findViewById(R.id.email_text);
        Button resetButton = (Button) content.findViewById(R.id.reset_btn);
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                triggerReset();
            }
        });
    }

    public void triggerReset() {
        String email = emailText.getText().toString().trim();
        if (TextUtils.isEmpty(email)) {
            emailText.setError(getString(R.string.create_hint_email_addr));
            return;
        }
        FulongContext context = FulongContext.getInstance(getApplicationContext());
        String address = new Spid(email).getServerAddress();
        if (!TextUtils.isEmpty(address)) {
            context.setApiAddress(address);
        } else if (TextUtils.isEmpty(context.getApiAddress())) {
            context.setApiAddress(Common.getApiBaseUrl());
        }
        showDialog(DIALOG_PROGRESS);
        CloudAccessTask task = context.newTask(8, email);
        task.setListener(new CloudAccessTask.CaTaskStatusListener() {
            @Override
            public void onResult(CloudAccessTask task, final CloudAccessTask.TaskResult result) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onResetResult(result.taskState);
                    }
                });
            }
        });
        task.execute();
    }

    private void onResetResult(int taskState) {
        removeDialog(DIALOG_PROGRESS);
        if (taskState == CloudAccessTask.RESULT_CODE_1) {
            setResult(RESULT_FIRST_USER);
            finish();
        } else if (taskState == CloudAccessTask.RESULT_CODE_5) {
            showDialog(DIALOG_PROXY, new Bundle());
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        if (id == DIALOG_PROXY) {
            return new ProxyAuthDialog(this);
        }
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage(getString(R.string.reset_pwd_title));
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
        super.onPrepareDialog(id, dialog, args);
        if (id == DIALOG_PROXY) {
            args.putInt("TYPE", ProxyAuthDialog.TYPE_RESET_PASSWORD);
            ((ProxyAuthDialog) dialog).prepareDialog(args);
        }
    }
}
