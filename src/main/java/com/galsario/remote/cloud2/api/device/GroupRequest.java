/*
 * Requests one group's server list with a login-required GET to "group/<id>.xml", adding the
 * device id as dev_uuid. On 200 the servers are read from the body and tagged with the group id.
 * On 422, 401, 402, 403, 404 or 406 the error document is parsed into errors instead. Other codes
 * parse nothing, and retries are refused.
 */
package com.galsario.remote.cloud2.api.device;

import com.galsario.remote.cloud2.FulongContext;
import com.galsario.remote.cloud2.api.HttpMethod;
import com.galsario.remote.cloud2.api.fulong.FulongApi;
import com.galsario.remote.utils.StXMLParser;

import java.io.InputStream;

import org.apache.http.HttpStatus;

public class GroupRequest extends FulongApi {
    private static final String groupPath = "group";
    private static final String groupPathFormat = groupPath + "/%s.xml";

    /**
     * Kept so that onResponse can pass it to the server parser.
     */
    private String groupId;

    public GroupRequest(FulongContext context, String groupId) {
        super(context);
        this.responseCode = 50;

        this.setResource(groupPath);
        this.maxRetries = 1;
        this.groupId = groupId;
        this.setMethod(HttpMethod.GET);
        // A groupId of "g1" yields "group/g1.xml". The id is inserted as given, without URL
        // encoding.
        this.setPathSuffix(String.format(groupPathFormat, groupId));
        this.addQueryParam("dev_uuid", context.getUniqueId());
        this.setRequiresLogin(true);
    }

    @Override
    public void onResponse(InputStream inputStream, int statusCode) {
        switch (statusCode) {
            case HttpStatus.SC_OK:
                servers = StXMLParser.readServer(inputStream, groupId, getContext());
                break;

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
