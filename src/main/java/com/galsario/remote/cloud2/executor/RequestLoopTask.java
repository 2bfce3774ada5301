/*
 * Drives one ApiRequest to completion, retrying while the chosen HttpRequestTask asks to. It waits
 * getTimeoutMillis between attempts and calls notifyListener once when it finishes.
 */
package com.galsario.remote.cloud2.executor;

import android.content.Context;

import com.galsario.remote.cloud2.api.ApiRequest;
import com.galsario.remote.cloud2.api.fulong.FulongApi;
import com.galsario.remote.cloud2.api.fulong.TrackingRequest;

public class RequestLoopTask implements Runnable {
	private final HttpRequestTask task;
	private final ApiRequest apiCall;
	
    public RequestLoopTask(Context context, ApiRequest apiCall) {
    	this.apiCall = apiCall;
    	task = createTask(context, apiCall);
	}
	
    public HttpRequestTask createTask(Context context, ApiRequest apiCall) {
    	// FulongApi is tested first, so a request that is also a TrackingRequest gets access
    	// reporting, not the Referer header.
    	if(apiCall instanceof FulongApi)
    		return new AccessHttpRequestTask(context, apiCall);
    	else if(apiCall instanceof TrackingRequest)
    		return new RefererHttpRequestTask(context, apiCall);
    	else 
    		return new HttpRequestTask(context, apiCall);
    }
	
	@Override
	public void run() {
		apiCall.resetRetries();
		while (true) {
			if (apiCall.isCancelled()) {
				apiCall.reportFailure();
				break;
			}
			boolean retry;
			try {
				retry = task.execute();
			} catch (Throwable fail) {
				fail.printStackTrace();
				// A thrown Throwable ends the loop as if no retry were wanted, so the listener is
				// still notified.
				retry = false;
			}
			if (!retry) {
				break;
			}
			try {
				// An interrupted sleep keeps the interrupt flag and ends the loop.
				Thread.sleep(apiCall.getTimeoutMillis());
			} catch (InterruptedException interrupted) {
				Thread.currentThread().interrupt();
				apiCall.reportFailure();
				break;
			} catch (Exception ignore) {
			}
		}
		apiCall.notifyListener();
	}
}
