/*
 * Sends one RelaySrcApi request for the given email and exposes the relays that request holds.
 */
package com.galsario.remote.cloud2.task.fulong;

import com.galsario.remote.cloud.xml.FulongRelays;
import com.galsario.remote.cloud2.FulongContext;
import com.galsario.remote.cloud2.api.fulong.RelaySrcApi;
import com.galsario.remote.cloud2.task.ApiTask;

public class GetRelaysTask extends ApiTask {

    public GetRelaysTask(FulongContext context, int taskId, String email) {
        super(context, taskId);
        
        apiRequest = new RelaySrcApi(context, email);
    }

    /**
     * apiRequest is cleared right after results are delivered, so call this inside onResult; after
     * that it returns null.
     */
    public FulongRelays getRelays() {
        if (this.apiRequest != null) {
            return ((RelaySrcApi)this.apiRequest).getRelays();
        }
        return null;
    }
}
