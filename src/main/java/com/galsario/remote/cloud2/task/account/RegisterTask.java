/*
 * Sends one InitPasswordRequest from oldCode, newCode and encType and finishes after its response;
 * the factory builds it for TASK_ACCOUNT_RESET.
 */
package com.galsario.remote.cloud2.task.account;

import com.galsario.remote.cloud2.FulongContext;
import com.galsario.remote.cloud2.api.device.InitPasswordRequest;
import com.galsario.remote.cloud2.task.ApiTask;

public class RegisterTask extends ApiTask {

    public RegisterTask(FulongContext context, int taskId, String oldCode, String newCode, String encType) {
        super(context, taskId);
        
        apiRequest = new InitPasswordRequest(context, oldCode, newCode, encType);
    }

}
