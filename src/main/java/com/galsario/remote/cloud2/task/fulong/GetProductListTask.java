/*
 * Sends one TeamsApi request and finishes after its response; the factory builds it for
 * TASK_CHECK_SUBSCRIPTION.
 */
package com.galsario.remote.cloud2.task.fulong;

import com.galsario.remote.cloud2.FulongContext;
import com.galsario.remote.cloud2.api.fulong.TeamsApi;
import com.galsario.remote.cloud2.task.ApiTask;

public class GetProductListTask extends ApiTask {

    public GetProductListTask(FulongContext context, int taskId) {
        super(context, taskId);
        
        apiRequest = new TeamsApi(context);
    }

}
