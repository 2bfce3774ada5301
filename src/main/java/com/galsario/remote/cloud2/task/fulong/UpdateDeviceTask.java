/*
 * Sends one GetPromoCodeApi request built from a promo type and promo code and finishes after its
 * response; the factory builds it for TASK_GET_SERVICE.
 */
package com.galsario.remote.cloud2.task.fulong;

import com.galsario.remote.cloud2.FulongContext;
import com.galsario.remote.cloud2.api.fulong.GetPromoCodeApi;
import com.galsario.remote.cloud2.task.ApiTask;

public class UpdateDeviceTask extends ApiTask {

    private int promoType = 0;
    private String promoCode = null;
    

    public UpdateDeviceTask(FulongContext context, int taskId, int promoType, String promoCode) {
        super(context, taskId);
        
        this.promoType = promoType;
        this.promoCode = promoCode;
        apiRequest = new GetPromoCodeApi(context, this.promoType, this.promoCode);
    }

}
