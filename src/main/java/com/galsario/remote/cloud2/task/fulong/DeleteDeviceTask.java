/*
 * Sends one ResetRequest for the given device id and finishes after its response, since it keeps
 * the base resetRequest.
 */
package com.galsario.remote.cloud2.task.fulong;

import com.galsario.remote.cloud2.FulongContext;
import com.galsario.remote.cloud2.api.fulong.ResetRequest;
import com.galsario.remote.cloud2.task.ApiTask;

public class DeleteDeviceTask extends ApiTask {

    private String deviceId;

    public DeleteDeviceTask(FulongContext context, int taskId, String deviceId) {
        super(context, taskId);

        this.deviceId = deviceId;
        apiRequest = new ResetRequest(context, this.deviceId);
    }
}
