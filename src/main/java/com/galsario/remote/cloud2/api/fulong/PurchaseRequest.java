/*
 * Posts a purchase as a login-required form request to "purchase". It combines a built info field
 * with the form parameters the caller supplies. Bodies for 401, 403 and 404 are parsed into
 * errors, and 200 is passed through untouched. canRetry allows retries for codes other than 200,
 * 401, 403, 404, 406 and 402, and maxRetries is set to 3.
 */
package com.galsario.remote.cloud2.api.fulong;

import android.os.Build;

import com.galsario.remote.cloud2.FulongContext;
import com.galsario.remote.cloud2.api.HttpMethod;
import com.galsario.remote.utils.StXMLParser;
import com.galsario.remote.utils.SystemInfo;

import java.io.InputStream;
import java.util.List;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;

public class PurchaseRequest extends FulongApi {
    private static final String purchasePath = "purchase";

    public PurchaseRequest(FulongContext context, List<NameValuePair> formParams) {
        super(context);
        this.responseCode = 11;
        this.maxRetries = 3;
        setMethod(HttpMethod.POST);
        setPathSuffix(purchasePath);
        setResource(purchasePath);
        setRequiresLogin(true);
        // When formParams is null, neither the info field nor any caller parameters are added.
        if (formParams != null) {
            final String deviceStr = "device=" + SystemInfo.getDeviceType();
            final String osVersionStr = "osver=" + Build.VERSION.SDK_INT;
            // With device type "phone" and SDK level 30, info becomes
            // "store=gp,device=phone,os=2,osver=30".
            addFormParam("info", "store=gp" + "," + deviceStr + "," + "os=2" + "," + osVersionStr);

            // The caller's parameters are added after the info field.
            addFormParams(formParams);
        }
    }

    @Override
    public void onResponse(InputStream inputStream, int statusCode) {
        switch (statusCode) {
            case HttpStatus.SC_OK:
                break;

            case HttpStatus.SC_UNAUTHORIZED:
            case HttpStatus.SC_FORBIDDEN:
            case HttpStatus.SC_NOT_FOUND:
                errors = StXMLParser.readErrors(inputStream, getContext());
                break;
        }

        super.onResponse(inputStream, statusCode);
    }

    @Override
    public boolean canRetry(int statusCode) {
        return HttpStatus.SC_OK != statusCode &&
                HttpStatus.SC_UNAUTHORIZED != statusCode &&
                HttpStatus.SC_FORBIDDEN != statusCode &&
                HttpStatus.SC_NOT_FOUND != statusCode &&
                HttpStatus.SC_NOT_ACCEPTABLE != statusCode &&
                HttpStatus.SC_PAYMENT_REQUIRED != statusCode;
    }

    @Override
    public boolean requiresAuth() {
        return true;
    }
}
