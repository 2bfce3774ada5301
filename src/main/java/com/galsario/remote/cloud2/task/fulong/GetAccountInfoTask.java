/*
 * Sends one FeaturesApi request and finishes after its response; the factory builds it for
 * TASK_DEVICE_INFO.
 */
package com.galsario.remote.cloud2.task.fulong;

import com.galsario.remote.cloud2.FulongContext;
import com.galsario.remote.cloud2.api.fulong.FeaturesApi;
import com.galsario.remote.cloud2.task.ApiTask;

public class GetAccountInfoTask extends ApiTask {

    public GetAccountInfoTask(FulongContext context, int taskId) {
        super(context, taskId);
        
        apiRequest = new FeaturesApi(context);
    }

}
