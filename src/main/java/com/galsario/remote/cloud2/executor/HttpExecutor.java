package com.galsario.remote.cloud2.executor;

import android.content.Context;

import com.galsario.remote.cloud2.api.ApiRequest;

/**
 * Runs each request's retry loop (RequestLoopTask) on the shared thread pool.
 */
public class HttpExecutor implements IHttpExecutor {
	private final Context context;

	public HttpExecutor(Context context) {
		this.context = context;
	}

	@Override
	public void execute(ApiRequest request) {
		SharedExecutors.getExecutor().execute(new RequestLoopTask(context, request));
	}
}
