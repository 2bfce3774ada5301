/*
 * Sends one GetPolicyRequest and finishes after its response; the factory builds it for
 * TASK_ACCOUNT_CHANGE.
 */
package com.galsario.remote.cloud2.task.account;

import com.galsario.remote.cloud2.FulongContext;
import com.galsario.remote.cloud2.api.device.GetPolicyRequest;
import com.galsario.remote.cloud2.task.ApiTask;

public class RefreshTokenTask extends ApiTask {

    public RefreshTokenTask(FulongContext context, int taskId) {
        super(context, taskId);
        
        apiRequest = new GetPolicyRequest(context);
    }
}
