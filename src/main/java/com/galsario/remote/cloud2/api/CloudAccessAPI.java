/*
 * Root type for cloud calls. It holds the integer API code in responseCode, declares cancel and
 * getResponse, and defines CaApiResponse, which carries that code, a success flag, a state value
 * and an optional Bundle.
 */
package com.galsario.remote.cloud2.api;

import android.os.Bundle;

import java.io.Serializable;

public abstract class CloudAccessAPI {

	protected int responseCode;
	
	public int getResponseCode() {
		return responseCode;
	}

	public abstract void cancel();

	public abstract CaApiResponse getResponse();

	public static class CaApiResponse implements Serializable {
		private static final long serialVersionUID = 1L;
		public int apiCode;
		public boolean apiRet;
		public int apiState;
		public Bundle extraData;

		/**
		 * apiCode identifies the call, apiRet is the success flag, apiState holds the status it
		 * ended with, and extraData holds parsed results.
		 */
		public CaApiResponse(int apiCode, boolean apiRet, int apiState,
				Bundle extraData) {
			this.apiCode = apiCode;
			this.apiRet = apiRet;
			this.apiState = apiState;
			this.extraData = extraData;
		}

		/**
		 * Shorthand for a failed result: apiRet is false, apiState is 0 and there is no extra
		 * data.
		 */
		public CaApiResponse(int apiCode) {
			this.apiCode = apiCode;
			this.apiRet = false;
			this.apiState = 0;
			this.extraData = null;
		}

	}

	
}
