/*
 * Sends an unauthenticated form POST to "initpassword" with the email, token hash, new password
 * and device id. The form field name for the password depends on the dataFlow flag of the shared
 * FulongContext instance. On 422, 423, 401, 403, 404 or 406 the error body is parsed into errors,
 * and the thread sleeps two seconds before base handling. Retries are refused.
 */
package com.galsario.remote.cloud2.api.device;

import android.content.Context;

import com.galsario.remote.cloud2.FulongContext;
import com.galsario.remote.cloud2.api.HttpMethod;
import com.galsario.remote.cloud2.api.fulong.FulongApi;
import com.galsario.remote.utils.StXMLParser;

import java.io.InputStream;

import org.apache.http.HttpStatus;

public class InitPasswordRequest extends FulongApi {
    private final static String initPasswordPath = "initpassword";
    private final static String initPwdPath = "initpwd";

    public InitPasswordRequest(FulongContext context, String email, String tokenhash, String pass) {
        super(context);
        this.responseCode = 52;
        // The resource label "initpwd" differs from the path suffix "initpassword" set below.
        this.setResource(initPwdPath);
        this.maxRetries = 1;

        this.setMethod(HttpMethod.POST);
        this.setPathSuffix(initPasswordPath);

        this.setRequiresLogin(false);

        // Populate params
        this.addFormParam("email", email);
        this.addFormParam("tokenhash", tokenhash);
        // The flag comes from FulongContext.getInstance, not from the context argument. When it is
        // true the password is sent as "passwordv1", otherwise as "password".
        if (FulongContext.getInstance((Context) null).dataFlow) {
            this.addFormParam("passwordv1", pass);
        } else {
            this.addFormParam("password", pass);
        }
        this.addFormParam("dev_uuid", context.getUniqueId());
    }

    @Override
    public void onResponse(InputStream inputStream, int statusCode) {
        LOGGER.debug("CloudAccess::initPassword() - handleResponse - ret = " + statusCode);

        boolean needSleep = false;
        if (HttpStatus.SC_UNPROCESSABLE_ENTITY == statusCode
                || 423 == statusCode
                || HttpStatus.SC_UNAUTHORIZED == statusCode
                || HttpStatus.SC_FORBIDDEN == statusCode
                || HttpStatus.SC_NOT_FOUND == statusCode
                || HttpStatus.SC_NOT_ACCEPTABLE == statusCode) {
            needSleep = true;
            errors = StXMLParser.readErrors(inputStream, getContext());
        }

        if (needSleep) {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException ignored) {
                // Restores the interrupt flag, so code further up the stack still sees the
                // interruption after the sleep is cut short.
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
        return false;
    }
}
