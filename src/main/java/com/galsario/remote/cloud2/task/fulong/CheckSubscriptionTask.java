/*
 * Sends a ServersApi request; when a response with api code 7 comes back with HTTP 500, it follows
 * with one BeStatusApi request, and any other response ends the task.
 */
package com.galsario.remote.cloud2.task.fulong;

import com.galsario.remote.cloud2.FulongContext;
import com.galsario.remote.cloud2.api.CloudAccessAPI;
import com.galsario.remote.cloud2.api.fulong.BeStatusApi;
import com.galsario.remote.cloud2.api.fulong.ServersApi;
import com.galsario.remote.cloud2.task.ApiTask;

import org.apache.http.HttpStatus;

public class CheckSubscriptionTask extends ApiTask {

    
    public CheckSubscriptionTask(FulongContext context, int taskId) {
        super(context, taskId);
        
        apiRequest = new ServersApi(context);
    }
    
    @Override
    public void resetRequest(CloudAccessAPI.CaApiResponse response) {
        super.resetRequest(response);
        
        // super.resetRequest has already cleared apiRequest, so any case that assigns nothing here
        // ends the task.
        if (response != null  && 7 == response.apiCode) {

            if (HttpStatus.SC_INTERNAL_SERVER_ERROR == response.apiState) {
                this.apiRequest = new BeStatusApi(getContext());
            } else if (HttpStatus.SC_OK == response.apiState) {
            }
        }
    }
}
