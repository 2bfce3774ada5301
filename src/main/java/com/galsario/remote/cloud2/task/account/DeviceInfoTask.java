/*
 * Sends one WolRequest for hubcfg_key and finishes after its response; the factory builds it for
 * TASK_ACCOUNT_DELETE.
 */
package com.galsario.remote.cloud2.task.account;

import com.galsario.remote.cloud2.FulongContext;
import com.galsario.remote.cloud2.api.device.WolRequest;
import com.galsario.remote.cloud2.task.ApiTask;

public class DeviceInfoTask extends ApiTask {

    public DeviceInfoTask(FulongContext context, int taskId, String hubcfg_key) {
        super(context, taskId);
        
        apiRequest = new WolRequest(context, hubcfg_key);
    }
}
