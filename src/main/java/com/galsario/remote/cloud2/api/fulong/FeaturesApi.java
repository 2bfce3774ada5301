/*
 * Requests the account's feature list with API code 10 and up to three retries. On 200, the parsed
 * features are stamped with the current username and passed to FeatureManager, and FulongApi then
 * puts them in the result Bundle under FEATURES_KEY.
 */
package com.galsario.remote.cloud2.api.fulong;

import com.galsario.remote.FeatureManager;
import com.galsario.remote.bean.FeatureBean;
import com.galsario.remote.cloud2.FulongContext;
import com.galsario.remote.cloud2.api.HttpMethod;
import com.galsario.remote.policy.PolicyResolver;
import com.galsario.remote.utils.StXMLParser;

import java.io.InputStream;

public class FeaturesApi extends FulongApi{

	private static final String RESOURCE_NAME = "features";

	public FeaturesApi(FulongContext context) {
		super(context);

		responseCode = FulongApi.API_CODE_10;
		maxRetries = 3;

		setMethod(HttpMethod.GET);
		setPathSuffix(RESOURCE_NAME);
		setResource(RESOURCE_NAME);

		// The device id is sent only for Ste products.
		if (PolicyResolver.isSteProduct()) {
			addQueryParam("dev_uuid", context.getUniqueId());
		}

		setRequiresLogin(true);
	}

	@Override
	public boolean canRetry(int responseCode) {
		// Every status except 200, 401, 403 and 404 is retryable, so a 500 or 503 retries while a
		// 404 stops at once.
		return HTTP_OK != responseCode && HTTP_UNAUTHORIZED != responseCode
				&& HTTP_FORBIDDEN != responseCode && HTTP_NOT_FOUND != responseCode;
	}

	@Override
	public void onResponse(final InputStream stream, final int responseCode) {

		final boolean hasOk = HTTP_OK == responseCode ? true : false;
		if (hasOk) {
			// features is assigned before super.onResponse so that extractResult finds it.
			// updateFeatures is called even when parsing yields null or an empty list.
			features = StXMLParser.readFeatures(stream);
			final FulongContext fulcon = getContext();
			final String username = fulcon.getUsername();

			if (features != null && features.size() > 0) {
				for (FeatureBean currFeature : features) {
					currFeature.setAccount(username);
				}
			}
			FeatureManager.getInstance().updateFeatures(fulcon.getContext(), username, features);
		}
		super.onResponse(stream, responseCode);
	}

	@Override
	public boolean requiresAuth() {
		return true;
	}

}
