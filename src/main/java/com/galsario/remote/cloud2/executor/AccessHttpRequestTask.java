/*
 * Times each authenticated cloud call and reports how it ended, on top of the plain
 * HttpRequestTask flow. It swaps in its own headers and timeouts, runs the parent's execute, then
 * sends the start time, a status code and the API name to CloudAccessReporter.
 */
package com.galsario.remote.cloud2.executor;

import android.content.Context;

import com.galsario.remote.cloud2.CloudAccessReporter;
import com.galsario.remote.cloud2.api.CloudAccessAPI;
import com.galsario.remote.cloud2.api.ApiRequest;
import com.galsario.remote.cloud2.api.fulong.FulongApi;
import com.galsario.remote.policy.ProductPolicy;
import com.galsario.remote.utils.Common;

import java.util.Date;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.params.CoreConnectionPNames;

public class AccessHttpRequestTask extends HttpRequestTask {		
	private final CloudAccessReporter usageRecorder;
	
    public AccessHttpRequestTask(Context context, ApiRequest apiCall) {
    	super(context, apiCall);
		usageRecorder = CloudAccessReporter.getInstance(context);
	}
		
	private static final int CONNECT_TIMEOUT_MS = 15000;
	private static final int SOCKET_TIMEOUT_MS = 180000;

	@Override
	protected void applyHeaders(HttpUriRequest httpRequest) {
		httpRequest.setHeader("Accept", "*/*");		
		httpRequest.setHeader("User-Agent", apiCall.getUserAgent());			
		if (apiCall.isRequiresLogin()) {
			httpRequest.setHeader("Authorization", "Basic " + apiCall.getAccessToken());
		}
		httpRequest.setHeader("Accept-Language", Common.getLanguageTag());
		
		httpRequest.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, SOCKET_TIMEOUT_MS); //Socket read timeout
		httpRequest.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, CONNECT_TIMEOUT_MS); //Connection timeout
		httpRequest.getParams().setParameter(CoreConnectionPNames.TCP_NODELAY, true);
		httpRequest.getParams().setParameter(ClientPNames.COOKIE_POLICY,CookiePolicy.BROWSER_COMPATIBILITY);		
	}
	
	@Override
	public boolean execute() {
		// Reporting happens only when isSteProduct is false and requiresAuth is true. The cast
		// assumes apiCall is a FulongApi, which RequestLoopTask ensures when it picks this class.
		boolean report = (!ProductPolicy.policyResolver.isSteProduct())
				&& ((FulongApi)apiCall).requiresAuth();
		final Date startTime = (report ? usageRecorder.now() : null);
		boolean ret = super.execute();
		if (report) {
			final CloudAccessAPI.CaApiResponse response = apiCall.getResponse();
			// A missing response is reported as 408, the same code resolveStatusCode gives for
			// timeouts and unreachable hosts.
			final int code = (response == null ? 408 : response.apiState);
			usageRecorder.report(startTime, code, apiCall.getApiName());
		}
		return ret;
	}
}
