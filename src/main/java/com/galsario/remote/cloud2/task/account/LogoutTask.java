/*
 * Sends one GroupRequest for hubcfg_key and finishes after its response; the factory builds it for
 * TASK_ACCOUNT_LOGIN.
 */
package com.galsario.remote.cloud2.task.account;

import com.galsario.remote.cloud2.FulongContext;
import com.galsario.remote.cloud2.api.device.GroupRequest;
import com.galsario.remote.cloud2.task.ApiTask;

public class LogoutTask extends ApiTask {

    public LogoutTask(FulongContext context, int taskId, String hubcfg_key) {
        super(context, taskId);
        
        apiRequest = new GroupRequest(context, hubcfg_key);
    }
}
