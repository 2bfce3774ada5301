package com.galsario.remote.bean;

import com.galsario.remote.cloud.xml.FulongPromoEvent;

import java.io.Serializable;

/**
 * A promo code the server handed out (getPromoCode), with the event and feature it was asked for.
 * A code whose request was already consumed is marked not valid by its caller.
 */
public class PromoCodeBean implements Serializable {
    private static final long serialVersionUID = 1L;

    public String promoCode;
    public String featureName;

    private int eventId;
    private boolean requestConsumed;
    private boolean valid = true;

    public PromoCodeBean(FulongPromoEvent event) {
        this.promoCode = event.getCode();
        this.requestConsumed = event.isConsumed();
    }

    public void setEventId(int eventId) {
        this.eventId = eventId;
    }

    public void setFeatureName(String featureName) {
        this.featureName = featureName;
    }

    public boolean isRequestConsumed() {
        return requestConsumed;
    }

    public void setIsValid(boolean valid) {
        this.valid = valid;
    }
}
