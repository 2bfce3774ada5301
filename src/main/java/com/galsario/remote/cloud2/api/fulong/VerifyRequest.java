/*
 * Performs login verification with a form POST to "verify". It sends the email, os "2", the device
 * id, and either the account password or a passcode with its verify key. Response handling depends
 * on the product chosen by ProductPolicy.resolver. For the Ste product, a 200 or 202 body is
 * parsed into a FulongVerify, which forwards notifications and updates the context's flags,
 * session password and session id. For other products, user data is applied on 200. After that,
 * every variant goes through the same error parsing, portal hooks and pauses.
 */
package com.galsario.remote.cloud2.api.fulong;

import android.text.TextUtils;

import com.galsario.remote.cloud.portal.PortalHandler;
import com.galsario.remote.cloud.xml.FulongVerify;
import com.galsario.remote.cloud2.FulongContext;
import com.galsario.remote.cloud2.api.HttpMethod;
import com.galsario.remote.policy.ProductPolicy;
import com.galsario.remote.utils.NetworkHelper;
import com.galsario.remote.utils.StXMLParser;

import java.io.InputStream;

import org.apache.http.HttpStatus;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VerifyRequest extends FulongApi {
    private final static String verifyPath = "verify";

    private static final Logger logger = LoggerFactory
            .getLogger("ST-Fulong");

    public VerifyRequest(FulongContext context) {
        super(context);
        this.responseCode = 2;
        setMethod(HttpMethod.POST);
        setPathSuffix(verifyPath);
        setResource(verifyPath);
        setRequiresLogin(false);

        // Add params
        addFormParam("email", context.getUsername());
        addFormParam("os", "2");
        addFormParam("dev_uuid", context.getUniqueId());

        // A null or empty verifyKey selects password mode. Otherwise the context's code and
        // verifyKey are sent together.
        if (TextUtils.isEmpty(context.verifyKey)) {
            logger.trace("Use account pwd");
            addFormParam("password", context.getPassword());
        } else {
            logger.trace("Use passcode");
            addFormParam("passcode", context.getCode());
            addFormParam("verifykey", context.verifyKey);
        }
        if (ProductPolicy.resolver.isSteProduct()) {

            final String nullMacAddress = "00:00:00:00:00:00";
            // Colons are stripped, so "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF". The result is
            // sent only if it is non-empty.
            String macList = NetworkHelper.getMacAddress(context.getContext(), nullMacAddress).replaceAll("[:]","");
            if (!TextUtils.isEmpty(macList)) {
                addFormParam("mac_list", macList);
            }
        }
    }

    @Override
    public void onResponse(InputStream inputStream, int statusCode) {
        if (ProductPolicy.resolver.isSteProduct()) {
            if (HttpStatus.SC_OK == statusCode || HttpStatus.SC_ACCEPTED == statusCode) {
                // If parsing yields null, the context is left unchanged.
                FulongVerify v = StXMLParser.readVerify(inputStream);
                if (v != null) {
                    if (v.getNotification() != null)
                        PortalHandler.handleNotification(v.getNotification());

                    if (ProductPolicy.resolver.isSteProduct()) {
                        getContext().parseFlags(v.getFullFlags());

                        if (!TextUtils.isEmpty(v.getSessionPassword())) {
                            // The stored password is replaced only by a non-empty session
                            // password, so later reads of getPassword return that value.
                            getContext().setPassword(v.getSessionPassword());
                        }
                    }

                    // Set whenever a verify document was parsed, whether or not it had a
                    // notification or session password.
                    getContext().setSessionId(v.getSCUUId());
                }
            }
        } else {
            if (HttpStatus.SC_OK == statusCode) {
                StXMLParser.applyUser(inputStream);
            }
        }

        // API specific error handing
        if (HttpStatus.SC_UNAUTHORIZED == statusCode || HttpStatus.SC_FORBIDDEN == statusCode
                || HttpStatus.SC_NOT_FOUND == statusCode
                || HttpStatus.SC_UNPROCESSABLE_ENTITY == statusCode
                || HttpStatus.SC_PAYMENT_REQUIRED == statusCode
                || 423 == statusCode
                || HttpStatus.SC_EXPECTATION_FAILED == statusCode
                || HttpStatus.SC_NOT_ACCEPTABLE == statusCode) {
            // The error document is read for 401, 403, 404, 422, 402, 423, 417 and 406. Success
            // bodies were already consumed by the parsers above.
            errors = StXMLParser.readErrors(inputStream, getContext());
        }

        // 500 and 408 go to PortalHandler hooks without their body being parsed.
        if (HttpStatus.SC_INTERNAL_SERVER_ERROR == statusCode) {
            PortalHandler.handleInternalError();
        } else if (HttpStatus.SC_REQUEST_TIMEOUT == statusCode) {
            PortalHandler.handleRequestTimeout();
        }

        // This pause set differs from the error-parsing set: it adds 407 and leaves out 423, 417
        // and 406.
        if (HttpStatus.SC_UNAUTHORIZED == statusCode || HttpStatus.SC_FORBIDDEN == statusCode
                || HttpStatus.SC_NOT_FOUND == statusCode
                || HttpStatus.SC_UNPROCESSABLE_ENTITY == statusCode
                || HttpStatus.SC_PROXY_AUTHENTICATION_REQUIRED == statusCode
                || HttpStatus.SC_PAYMENT_REQUIRED == statusCode) {
            // Sleep 2 seconds
            try {
                Thread.sleep(2000);
            } catch (InterruptedException ignored) {
            }
        }

        super.onResponse(inputStream, statusCode);
    }

    @Override
    public boolean canRetry(int statusCode) {
        // No status is retried here.
        return false;
    }

    @Override
    public boolean requiresAuth() {
        return true;
    }
}
