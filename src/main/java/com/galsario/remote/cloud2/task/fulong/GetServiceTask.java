/*
 * Sends one TrackingRequest built from tracking_data alone; the context goes only to the base
 * class.
 */
package com.galsario.remote.cloud2.task.fulong;

import com.galsario.remote.cloud2.FulongContext;
import com.galsario.remote.cloud2.api.fulong.TrackingRequest;
import com.galsario.remote.cloud2.task.ApiTask;

public class GetServiceTask extends ApiTask {

    public GetServiceTask(FulongContext context, int taskId, String tracking_data) {
        super(context, taskId);

        apiRequest = new TrackingRequest(tracking_data);
    }
}
