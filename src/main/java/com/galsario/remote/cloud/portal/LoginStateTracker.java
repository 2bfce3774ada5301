package com.galsario.remote.cloud.portal;

import com.galsario.remote.bean.PromoCodeBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps, for the current login attempt, the promo codes the cloud handed out and those that were
 * redeemed. reset() starts a new attempt.
 */
public class LoginStateTracker {

    private static LoginStateTracker instance = null;

    private final List<PromoCodeBean> promoCodes = new ArrayList<>();
    private final List<PromoCodeBean> usedPromoCodes = new ArrayList<>();

    protected LoginStateTracker() {
    }

    public static synchronized LoginStateTracker getInstance() {
        if (instance == null) {
            instance = new LoginStateTracker();
        }
        return instance;
    }

    public synchronized void reset() {
        promoCodes.clear();
        usedPromoCodes.clear();
    }

    public synchronized void updatePromoCode(PromoCodeBean promoCode) {
        promoCodes.add(promoCode);
    }

    public synchronized void onPromoCodeUsed(PromoCodeBean promoCode) {
        usedPromoCodes.add(promoCode);
    }
}
