/*
 * Holds one process-wide cached thread pool, created on first request. Synchronization ensures
 * concurrent first callers receive the same instance.
 */
package com.galsario.remote.cloud2.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SharedExecutors {
	private static ExecutorService sharedExecutor = null;
	
	private static ExecutorService createExecutor() {
		return Executors.newCachedThreadPool();
		
	}
	
	public static synchronized ExecutorService getExecutor() {
		if (sharedExecutor == null) {
			sharedExecutor = createExecutor();
		}		
		return sharedExecutor;
	}	
}
