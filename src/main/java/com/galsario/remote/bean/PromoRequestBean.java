package com.galsario.remote.bean;

import com.galsario.remote.cloud.xml.FulongPromoEvent;

import java.io.Serializable;

/**
 * The server's answer to redeeming a promo code (usePromoCode), named after the promo's feature.
 */
public class PromoRequestBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String promoName;
    private boolean requestConsumed;

    public PromoRequestBean(FulongPromoEvent event) {
        this.requestConsumed = event.isConsumed();
    }

    public void setPromoName(String promoName) {
        this.promoName = promoName;
    }

    public boolean isRequestConsumed() {
        return requestConsumed;
    }
}
