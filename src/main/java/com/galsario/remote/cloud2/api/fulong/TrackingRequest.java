/*
 * Builds a GET to a fixed base URL with the path suffix "fulong", and stores a tracking string
 * from the caller. Unlike the other requests, it extends ApiRequest directly and needs no
 * FulongContext. Its onResponse passes the status straight to handleStatus before the base
 * handling. Retries are refused.
 */
package com.galsario.remote.cloud2.api.fulong;

import com.galsario.remote.cloud2.api.ApiRequest;
import com.galsario.remote.cloud2.api.HttpMethod;

import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;

public class TrackingRequest extends ApiRequest {
    private static final String baseUrl = "http://tracking-dc.example/api/";
    private static final String fulongPath = "fulong";
    private static final String trackingPath = "tracking";
    private String trackingData;

    public TrackingRequest(String data) {
        try {
            // The base URL is a constant, so URISyntaxException can only arise if that constant is
            // malformed.
            uri = new URI(baseUrl);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        setPathSuffix(fulongPath);
        setResource(trackingPath);
        // Only stored here and exposed through getTrackingData. This class does not add it as a
        // request parameter.
        trackingData = data;
        setMethod(HttpMethod.GET);
    }

    public String getTrackingData() {
        return trackingData;
    }

    /** Nothing to parse: the status alone is the response. */
    @Override
    public void onResponse(InputStream stream, int statusCode) {
        handleStatus(statusCode);
        super.onResponse(stream, statusCode);
    }

    @Override
    protected boolean canRetry(int statusCode) {
        return false;
    }
}
