/*
 * Sends one DeleteRequest for the given session id and finishes after its response; the factory
 * builds it for TASK_GET_SESSION.
 */
package com.galsario.remote.cloud2.task.fulong;

import com.galsario.remote.cloud2.FulongContext;
import com.galsario.remote.cloud2.api.fulong.DeleteRequest;
import com.galsario.remote.cloud2.task.ApiTask;

public class GetSessionTask extends ApiTask {

    private String sessionId = null;

    public GetSessionTask(FulongContext context, int taskId, String sessionId) {
        super(context, taskId);

        this.sessionId = sessionId;
        apiRequest = new DeleteRequest(context, this.sessionId);
    }
}
