/*
 * Sends one UsePromoCodeRequest for the given PromoCodeBean and finishes after its response; the
 * factory builds it for TASK_UPDATE_PROFILE.
 */
package com.galsario.remote.cloud2.task.fulong;

import com.galsario.remote.bean.PromoCodeBean;
import com.galsario.remote.cloud2.FulongContext;
import com.galsario.remote.cloud2.api.fulong.UsePromoCodeRequest;
import com.galsario.remote.cloud2.task.ApiTask;

public class RedeemPromoCodeTask extends ApiTask {

    private PromoCodeBean promoCode = null;
    

    public RedeemPromoCodeTask(FulongContext context, int taskId, PromoCodeBean promoCode) {
        super(context, taskId);
        
        this.promoCode = promoCode;
        apiRequest = new UsePromoCodeRequest(context, this.promoCode);
    }

}
