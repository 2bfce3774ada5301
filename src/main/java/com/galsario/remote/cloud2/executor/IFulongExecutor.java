package com.galsario.remote.cloud2.executor;

import com.galsario.remote.cloud2.api.fulong.FulongApi;

import java.util.concurrent.Future;

/**
 * Submits a FulongApi request to run in the background.
 */
public interface IFulongExecutor {
	Future<?> submit(FulongApi request);
}
