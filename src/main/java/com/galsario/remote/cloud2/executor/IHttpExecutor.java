package com.galsario.remote.cloud2.executor;

import com.galsario.remote.cloud2.api.ApiRequest;

/**
 * Sends an ApiRequest; the request reports its response to its own listener.
 */
public interface IHttpExecutor {
	void execute(ApiRequest request);
}
