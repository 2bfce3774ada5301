/*
 * Sends one GetPriceApi request for a product code and currency and hands it the
 * OnGetPriceListener.
 */
package com.galsario.remote.cloud2.task.fulong;

import com.galsario.remote.cloud2.FulongContext;
import com.galsario.remote.cloud2.api.fulong.GetPriceApi;
import com.galsario.remote.cloud2.task.ApiTask;

public class FulongGetPriceTask extends ApiTask {

    private String currency = null;
    private String productCode = null;
    /**
     * Shadows the listener field of CloudAccessTask, so inside this class listener means the price
     * callback, not the status listener.
     */
    private OnGetPriceListener listener = null;
    

    public FulongGetPriceTask(FulongContext context, int taskId, OnGetPriceListener listener, String productCode, String currency) {
        super(context, taskId);
        
        this.listener = listener;
        this.productCode = productCode;
        this.currency = currency;
        apiRequest = new GetPriceApi(context, this.listener, this.productCode, this.currency);
    }

    public interface OnGetPriceListener {
        void onPrice(String currency, float price);
    }
}
