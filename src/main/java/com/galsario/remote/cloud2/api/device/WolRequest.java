/*
 * Issues a login-required GET to "wol/<target>.xml?dev_uuid=<id>". The target is URL-encoded, and
 * the device id is written into the query string by hand instead of through addQueryParam. Only
 * 422, 401, 402, 403, 404 and 406 have their error document parsed, and any other body is left to
 * the base class. Retries are refused.
 */
package com.galsario.remote.cloud2.api.device;

import com.galsario.remote.cloud2.FulongContext;
import com.galsario.remote.cloud2.api.HttpMethod;
import com.galsario.remote.cloud2.api.fulong.FulongApi;
import com.galsario.remote.utils.StXMLParser;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.Locale;

import org.apache.http.HttpStatus;

public class WolRequest extends FulongApi {
    private static final String wolPath = "wol";
    private static final String wolPathFormat = wolPath + "/%s.xml?dev_uuid=%s";

    private String encodedTarget = null;

    public WolRequest(FulongContext context, String target) {
        super(context);
        this.responseCode = 54;

        encodedTarget = null;
        try {
            // For example, "my pc" encodes to "my+pc". If encoding throws, encodedTarget stays
            // null and the path gets the text "null".
            encodedTarget = URLEncoder.encode(target, "UTF-8");
        } catch (Exception e) {
            LOGGER.error("FulongWoLSTE::constructor encode failed", e);
        }

        setMethod(HttpMethod.GET);
        // Locale.US keeps the formatting independent of the device locale. The device id is
        // inserted without encoding.
        setPathSuffix(String.format(Locale.US, wolPathFormat, encodedTarget, context.getUniqueId()));
        setResource(wolPath);
        setRequiresLogin(true);
    }

    @Override
    public void onResponse(InputStream inputStream, int statusCode) {
        switch (statusCode) {
            case HttpStatus.SC_UNPROCESSABLE_ENTITY:
            case HttpStatus.SC_UNAUTHORIZED:
            case HttpStatus.SC_PAYMENT_REQUIRED:
            case HttpStatus.SC_FORBIDDEN:
            case HttpStatus.SC_NOT_FOUND:
            case HttpStatus.SC_NOT_ACCEPTABLE:
                errors = StXMLParser.readErrors(inputStream, getContext());
                break;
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
