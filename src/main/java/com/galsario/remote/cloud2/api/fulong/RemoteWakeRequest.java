/*
 * Sends a login-required PUT to "remotewake/<deviceId>". Only the bodies of 401, 403 and 404 are
 * parsed into errors, and then the base class takes over. requiresAuth reports true, and retries
 * are refused.
 */
package com.galsario.remote.cloud2.api.fulong;

import com.galsario.remote.cloud2.FulongContext;
import com.galsario.remote.cloud2.api.HttpMethod;
import com.galsario.remote.utils.StXMLParser;

import java.io.InputStream;

import org.apache.http.HttpStatus;

public class RemoteWakeRequest extends FulongApi {
    private final static String remoteWakePath = "remotewake";
    private final static String pathFormat = remoteWakePath +"/%s";

    public RemoteWakeRequest(FulongContext context, String deviceId) {
        super(context);
        this.responseCode = 23;
        setMethod(HttpMethod.PUT);
        // A deviceId of "dev42" gives "remotewake/dev42". The id is not URL-encoded.
        setPathSuffix(String.format(pathFormat, deviceId));
        setResource(remoteWakePath);
        setRequiresLogin(true);
    }

    @Override
    public void onResponse(InputStream inputStream, int statusCode) {
        switch (statusCode) {
            case HttpStatus.SC_UNAUTHORIZED:
            case HttpStatus.SC_FORBIDDEN:
            case HttpStatus.SC_NOT_FOUND:
                errors = StXMLParser.readErrors(inputStream, getContext());
                break;
        }
        // Runs for every status, including those not matched above.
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
