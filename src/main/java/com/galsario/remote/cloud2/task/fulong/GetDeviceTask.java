/*
 * Sends one RemoteWakeRequest for the given device id and finishes after its response; the factory
 * builds it for TASK_REDEEM_CODE.
 */
package com.galsario.remote.cloud2.task.fulong;

import com.galsario.remote.cloud2.FulongContext;
import com.galsario.remote.cloud2.api.fulong.RemoteWakeRequest;
import com.galsario.remote.cloud2.task.ApiTask;

public class GetDeviceTask extends ApiTask {
    
    private String deviceId = null;

    public GetDeviceTask(FulongContext context, int taskId, String deviceId) {
        super(context, taskId);
        
        this.deviceId = deviceId;
        apiRequest = new RemoteWakeRequest(context, this.deviceId);
    }

}
