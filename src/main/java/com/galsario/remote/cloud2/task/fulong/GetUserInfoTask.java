/*
 * Starts with a VerifyRequest and, depending on each response's api code, may chain one follow-up.
 * Code 2 with success goes on to FeaturesApi. Code 2 failing with 500 goes to BeStatusApi, and
 * code 2 failing with 423 goes to ActivateRequest under extra conditions. Code 10 leads to
 * GetPolicyRequest when isSteProduct() is true. Code 53 syncs the stored cloud password and ends
 * the task. mapStatus adds task-specific result codes.
 */
package com.galsario.remote.cloud2.task.fulong;

import android.text.TextUtils;

import com.galsario.remote.cloud2.FulongContext;
import com.galsario.remote.cloud2.api.CloudAccessAPI;
import com.galsario.remote.cloud2.api.device.ActivateRequest;
import com.galsario.remote.cloud2.api.device.GetPolicyRequest;
import com.galsario.remote.cloud2.api.fulong.BeStatusApi;
import com.galsario.remote.cloud2.api.fulong.FeaturesApi;
import com.galsario.remote.cloud2.api.fulong.VerifyRequest;
import com.galsario.remote.cloud2.task.ApiTask;
import com.galsario.remote.policy.FpsPolicy;
import com.galsario.remote.policy.ProductPolicy;
import com.galsario.remote.preference.AppPreferences;
import com.galsario.remote.utils.Common;

import org.apache.http.HttpStatus;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetUserInfoTask extends ApiTask {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Cloud");

    public static final int RESULT_CODE_14 = 14; // Authentication Failed for 401
    public static final int RESULT_CODE_15 = 15; // Authentication Failed for 403
    public static final int RESULT_CODE_16 = 16; // api code 51 with state 202
    public static final int RESULT_CODE_17 = 17; // api code 51 with state 200
    public static final int RESULT_CODE_18 = 18; // api code 51 with any other state
    public static final int RESULT_CODE_19 = 19; // mapped from 406

    @Override
    protected int mapStatus(int apiCode, int apiState) {
        int mappedState;

        // For api code 51 the base mapping is skipped entirely: 202 gives RESULT_CODE_16, 200
        // gives RESULT_CODE_17, and anything else, even 401, gives RESULT_CODE_18.
        if (51 == apiCode) {
            if (HttpStatus.SC_ACCEPTED == apiState) { // 202
                mappedState = RESULT_CODE_16;
            } else if (HttpStatus.SC_OK == apiState) { // 200
                mappedState = RESULT_CODE_17;
            } else {
                mappedState = RESULT_CODE_18;
            }
        } else {
            // Example: apiCode 3 with state 401 first maps to RESULT_CODE_2 in the base, then
            // becomes RESULT_CODE_14 below; state 500 keeps the base RESULT_CODE_8.
            mappedState = super.mapStatus(apiCode, apiState);

            if (401 == apiState) { // 401
                mappedState = RESULT_CODE_14;
            } else if (HttpStatus.SC_FORBIDDEN == apiState) { // 403
                mappedState = RESULT_CODE_15;
            } else if (HttpStatus.SC_NOT_ACCEPTABLE == apiState) { // 406
                mappedState = RESULT_CODE_19;
            }
        }

        return mappedState;
    }

    public GetUserInfoTask(FulongContext context, int taskId) {
        super(context, taskId);

        apiRequest = new VerifyRequest(context);
    }

    @Override
    public void resetRequest(CloudAccessAPI.CaApiResponse response) {
        super.resetRequest(response);

        // A null response means no follow-up, so the base reset leaves apiRequest null and the
        // task finishes.
        if (response == null) {
            return;
        }

        switch (response.apiCode) {
            case 2:
                if (response.apiRet) {
                    apiRequest = new FeaturesApi(getContext());
                } else {
                    if (HttpStatus.SC_INTERNAL_SERVER_ERROR == response.apiState) { // send be_status api for 500
                        apiRequest = new BeStatusApi(getContext());
                    } else if (HttpStatus.SC_LOCKED == response.apiState && ProductPolicy.policyResolver.isSteProduct() && !getContext().dataFlow && !getContext().oneTimePassword) {
                        apiRequest = new ActivateRequest(getContext());
                    }
                }
                break;
            case 10:
                if (ProductPolicy.policyResolver.isSteProduct()) {
                    apiRequest = new GetPolicyRequest(getContext());
                }
                break;
            // No follow-up request is set, so the task finishes after syncing.
            case 53:
                syncCloudPassword();
                break;
        }
    }
    /**
     * Reconciles stored cloud passwords with the resolved policy. The policy is cast to FpsPolicy,
     * which throws ClassCastException if it is another type.
     */
    private void syncCloudPassword() {
        LOG.trace("");
        FpsPolicy fpsPolicy = (FpsPolicy)ProductPolicy.policyResolver.getPolicy();
        AppPreferences appPreferences = new AppPreferences(getContext().getContext());
        String cloudTempPwd = appPreferences.getCloudTempPwd();
        String cloudPwd = appPreferences.getCloudPwd();

        if (fpsPolicy.isEnabled()) {
            // Enabled: the temporary password is copied in only when no cloud password is stored
            // yet, so an existing one is never overwritten.
            if (TextUtils.isEmpty(cloudPwd) && !TextUtils.isEmpty(cloudTempPwd)) {
                appPreferences.setCloudPwd(cloudTempPwd);
            }
        } else {
            // Disabled: any stored password goes to Common.pendingNotice and is then cleared, and
            // stay-login is turned off in every case.
            if (!TextUtils.isEmpty(cloudPwd)) {
                Common.pendingNotice = cloudPwd;
                appPreferences.setCloudPwd(null);
            }
            appPreferences.setStayLogin(false);
        }
    }
}
