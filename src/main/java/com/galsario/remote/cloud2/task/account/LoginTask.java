/*
 * Sends one ActivateRequest from username, password and appId and finishes after its response; the
 * factory builds it for TASK_ACCOUNT_REGISTER.
 */
package com.galsario.remote.cloud2.task.account;

import com.galsario.remote.cloud2.FulongContext;
import com.galsario.remote.cloud2.api.device.ActivateRequest;
import com.galsario.remote.cloud2.task.ApiTask;

public class LoginTask extends ApiTask {

    public LoginTask(FulongContext context, int taskId, String username, String password, String appId) {
        super(context, taskId);
        
        apiRequest = new ActivateRequest(context, username, password, appId);
    }

}
