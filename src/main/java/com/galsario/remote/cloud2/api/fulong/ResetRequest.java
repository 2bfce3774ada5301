/*
 * Sends a GET to "reset" with the username as the email query parameter, and marks it as not
 * requiring login. No body is parsed. A 422 or 404 causes a two-second pause before base handling.
 * Retries are refused, and requiresAuth returns true, separately from the setRequiresLogin(false)
 * flag.
 */
package com.galsario.remote.cloud2.api.fulong;

import com.galsario.remote.cloud2.FulongContext;
import com.galsario.remote.cloud2.api.HttpMethod;

import java.io.InputStream;

import org.apache.http.HttpStatus;

public class ResetRequest extends FulongApi {
    private final static String resetPath = "reset";

    public ResetRequest(FulongContext context, String username) {
        super(context);
        this.responseCode = 14;
        setMethod(HttpMethod.GET);
        setPathSuffix(resetPath);
        setResource(resetPath);

        // Add params
        addQueryParam("email", username);

        setRequiresLogin(false);
    }

    @Override
    public void onResponse(InputStream inputStream, int statusCode) {
        // API specific error handing
        boolean needSleep = false;
        if (HttpStatus.SC_UNPROCESSABLE_ENTITY == statusCode || HttpStatus.SC_NOT_FOUND == statusCode) {
            needSleep = true;
        }

        if (needSleep) {
            // Sleep 2 seconds
            try {
                Thread.sleep(2000);
            } catch (InterruptedException ignored) {
                // Restores the interrupt flag after an interrupted pause.
                Thread.currentThread().interrupt();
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
