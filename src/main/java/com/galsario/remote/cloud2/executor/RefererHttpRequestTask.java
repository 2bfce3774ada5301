package com.galsario.remote.cloud2.executor;

import android.content.Context;

import com.galsario.remote.cloud2.api.ApiRequest;
import com.galsario.remote.cloud2.api.fulong.TrackingRequest;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.params.CoreConnectionPNames;

public class RefererHttpRequestTask extends HttpRequestTask {

    public RefererHttpRequestTask(Context context, ApiRequest apiCall) {
        super(context, apiCall);
    }
 
	private static final int SOCKET_TIMEOUT_MS = 15000;

	@Override
	protected void applyHeaders(HttpUriRequest httpRequest) {
		httpRequest.setHeader("Accept", "*/*");
		httpRequest.setHeader("Referer", ((TrackingRequest)apiCall).getTrackingData());	
		
		httpRequest.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, SOCKET_TIMEOUT_MS); //Socket read timeout
		// The connect timeout reuses the read-timeout constant, so both are 15 s.
		httpRequest.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, SOCKET_TIMEOUT_MS); //Connection timeout
		httpRequest.getParams().setParameter(CoreConnectionPNames.TCP_NODELAY, true);
        httpRequest.getParams().setParameter(ClientPNames.COOKIE_POLICY,CookiePolicy.BROWSER_COMPATIBILITY);        
	}	
}
