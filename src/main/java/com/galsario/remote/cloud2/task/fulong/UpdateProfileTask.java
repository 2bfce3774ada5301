/*
 * Sends a VerifyRequest first. Only if that response has api code 2 and apiRet true does it follow
 * with one PurchaseRequest built from the stored form parameters; otherwise it ends after the
 * first response.
 */
package com.galsario.remote.cloud2.task.fulong;

import com.galsario.remote.cloud2.FulongContext;
import com.galsario.remote.cloud2.api.CloudAccessAPI;
import com.galsario.remote.cloud2.api.fulong.PurchaseRequest;
import com.galsario.remote.cloud2.api.fulong.VerifyRequest;
import com.galsario.remote.cloud2.task.ApiTask;

import java.util.List;

import org.apache.http.NameValuePair;

public class UpdateProfileTask extends ApiTask {

    /**
     * Held from construction until the PurchaseRequest step, which may run later.
     */
    private List<NameValuePair> formParams;

    public UpdateProfileTask(FulongContext context, int taskId, List<NameValuePair> formParams) {
        super(context, taskId);
        
        this.formParams = formParams;
        
        apiRequest = new VerifyRequest(context);
    }
    
    @Override
    public void resetRequest(CloudAccessAPI.CaApiResponse response) {
        super.resetRequest(response);
        
        if (response != null  && 2 == response.apiCode && response.apiRet) {
            apiRequest = new PurchaseRequest(getContext(), formParams);
        }
    }

}
