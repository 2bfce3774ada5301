/*
 * Fetches the device policy with a login-required GET to "getpolicy", sending the device's unique
 * id as both the uuid and dev_uuid query parameters. On 200 the parsed policy is stored in the
 * inherited policy field. For the Ste product it is also applied to the FpsPolicy held by
 * ProductPolicy.resolver. canRetry allows a retry for any status other than 200, 401, 403 and 404,
 * and maxRetries is set to 2.
 */
package com.galsario.remote.cloud2.api.device;

import com.galsario.remote.cloud2.FulongContext;
import com.galsario.remote.cloud2.api.HttpMethod;
import com.galsario.remote.cloud2.api.fulong.FulongApi;
import com.galsario.remote.policy.FpsPolicy;
import com.galsario.remote.policy.ProductPolicy;
import com.galsario.remote.utils.StXMLParser;

import java.io.InputStream;

import org.apache.http.HttpStatus;

public class GetPolicyRequest extends FulongApi {
    private static final String getPolicyPath = "getpolicy";

    public GetPolicyRequest(FulongContext context) {
        super(context);
        this.responseCode = 53;
        this.maxRetries = 2;
        setMethod(HttpMethod.GET);
        setPathSuffix(getPolicyPath);
        setResource(getPolicyPath);

        // Add params
        addQueryParam("uuid", context.getUniqueId());
        addQueryParam("dev_uuid", context.getUniqueId());

        setRequiresLogin(true);
    }

    @Override
    public void onResponse(InputStream inputStream, int statusCode) {
        LOGGER.trace("FulongGetPolicy::handleResponse() -- retCode=" + statusCode);
        if (HttpStatus.SC_OK == statusCode) {
            policy = StXMLParser.readPolicy(inputStream);
            // readPolicy can yield null, so the cast and apply run only for a non-null policy on
            // the Ste product. The cast relies on the resolver returning an FpsPolicy in that
            // case.
            if (ProductPolicy.resolver.isSteProduct() && policy != null) {
                FpsPolicy fpsPolicy = (FpsPolicy) ProductPolicy.resolver.getPolicy();
                fpsPolicy.applyPolicy(policy);
                LOGGER.trace("FulongGetPolicy result -- savePWD=" + fpsPolicy.getSavePwd() + ", framerate=" + fpsPolicy.getFramerate() + ", session_idle=" + fpsPolicy.getSessionIdle());
            }
        }

        super.onResponse(inputStream, statusCode);
    }

    @Override
    public boolean canRetry(int statusCode) {
        // For example, 500 or 422 returns true, while 404 returns false.
        return HttpStatus.SC_OK != statusCode &&
                HttpStatus.SC_UNAUTHORIZED != statusCode &&
                HttpStatus.SC_FORBIDDEN != statusCode &&
                HttpStatus.SC_NOT_FOUND != statusCode;
    }

    @Override
    public boolean requiresAuth() {
        return false;
    }
}
