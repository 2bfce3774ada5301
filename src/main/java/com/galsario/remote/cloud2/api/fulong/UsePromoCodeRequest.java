/*
 * Redeems a promo code with a login-required PUT to "usePromoCode", sending the code and the
 * device id as query parameters. On 200 or 416 the promo request is parsed and tagged with the
 * code's feature name. The code's validity is set to the opposite of "consumed", and
 * LoginStateTracker is notified. Retries are refused.
 */
package com.galsario.remote.cloud2.api.fulong;

import com.galsario.remote.bean.PromoCodeBean;
import com.galsario.remote.cloud.portal.LoginStateTracker;
import com.galsario.remote.cloud2.FulongContext;
import com.galsario.remote.cloud2.api.HttpMethod;
import com.galsario.remote.utils.StXMLParser;

import java.io.InputStream;

import org.apache.http.HttpStatus;

public class UsePromoCodeRequest extends FulongApi {

    private final static String usePromoCodePath = "usePromoCode";

    public UsePromoCodeRequest(FulongContext context, PromoCodeBean code) {
        super(context);
        this.responseCode = 19;
        // code must not be null, because the query parameter below reads promoCode.promoCode.
        this.promoCode = code;
        setMethod(HttpMethod.PUT);
        setPathSuffix(usePromoCodePath);
        setResource(usePromoCodePath);

        // Add params
        addQueryParam("promocode", promoCode.promoCode);
        addQueryParam("device_id", context.getUniqueId());

        setRequiresLogin(true);
    }

    @Override
    public void onResponse(InputStream inputStream, int statusCode) {
        // 416 is handled the same way as 200, since both bodies are parsed as a promo request.
        if (HttpStatus.SC_REQUESTED_RANGE_NOT_SATISFIABLE == statusCode
                || HttpStatus.SC_OK == statusCode) {
            promoRequest = StXMLParser.readPromoRequest(inputStream);
            if (promoRequest != null) {
                promoRequest.setPromoName(promoCode.featureName);
                // A consumed request marks the code invalid. For example, isRequestConsumed true
                // gives setIsValid(false).
                promoCode.setIsValid(!promoRequest.isRequestConsumed());
                // Runs only when parsing succeeded. A null promoRequest leaves the code and the
                // tracker untouched.
                LoginStateTracker.getInstance().onPromoCodeUsed(promoCode);
            }
        }

        super.onResponse(inputStream, statusCode);
    }

    @Override
    public boolean canRetry(int statusCode) {
        return false;
    }

    @Override
    public boolean requiresAuth() {
        return true;
    }
}
