/*
 * Sends a login-required DELETE to "rmsrs/<targetDevId>" under the "delete" resource label. No
 * response body is parsed. The codes 422, 406, 401, 403 and 404 each cause a two-second pause
 * before the base class handles the response. requiresAuth reports true, and retries are refused.
 */
package com.galsario.remote.cloud2.api.fulong;

import com.galsario.remote.cloud2.FulongContext;
import com.galsario.remote.cloud2.api.HttpMethod;

import java.io.InputStream;

import org.apache.http.HttpStatus;

public class DeleteRequest extends FulongApi {
    private static final String deletePath = "delete";
    private static final String rmsrsPathFormat = "rmsrs/%s";

    public DeleteRequest(FulongContext context, String targetDevId) {
        super(context);
        this.responseCode = 17;
        setResource(deletePath);
        setMethod(HttpMethod.DELETE);
        // A targetDevId of "abc" gives the path "rmsrs/abc".
        setPathSuffix(String.format(rmsrsPathFormat, targetDevId));
        setRequiresLogin(true);
    }

    @Override
    public void onResponse(InputStream inputStream, int statusCode) {
        boolean needSleep = false;
        if (HttpStatus.SC_UNPROCESSABLE_ENTITY == statusCode
                || HttpStatus.SC_NOT_ACCEPTABLE == statusCode) {
            needSleep = true;
        }

        // Both checks only set needSleep, so all five codes lead to the same pause.
        if (HttpStatus.SC_UNAUTHORIZED == statusCode
                || HttpStatus.SC_FORBIDDEN == statusCode
                || HttpStatus.SC_NOT_FOUND == statusCode) {
            needSleep = true;
        }

        if (needSleep) {
            // Sleep 2 seconds
            try {
                Thread.sleep(2000);
            } catch (InterruptedException ignored) {
                // Restores the interrupt flag so that callers can still see the interruption.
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
