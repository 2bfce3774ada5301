/*
 * Looks up relay sources for one relay id, with API code 9 and no retries. A 200 body is parsed
 * into relays, which callers read through getRelays because FulongApi's result Bundle does not
 * carry it.
 */
package com.galsario.remote.cloud2.api.fulong;

import com.galsario.remote.cloud.xml.FulongRelays;
import com.galsario.remote.cloud2.FulongContext;
import com.galsario.remote.cloud2.api.HttpMethod;
import com.galsario.remote.policy.PolicyResolver;
import com.galsario.remote.utils.StXMLParser;

import java.io.InputStream;

public class RelaySrcApi extends FulongApi{

	private FulongRelays relays;

	private String relayId;

	private static final String RESOURCE_NAME = "relaysrc";

	public RelaySrcApi(FulongContext context, String id) {
		super(context);

		responseCode = FulongApi.API_CODE_9;
		relayId = id;

		setMethod(HttpMethod.GET);
		setPathSuffix(RESOURCE_NAME);
		setResource(RESOURCE_NAME);

		addQueryParam("id", relayId);

		// The device id is added only for Ste products.
		if (PolicyResolver.isSteProduct()) {
			addQueryParam("dev_uuid", context.getUniqueId());
		}

		setRequiresLogin(true);
	}

	/**
	 * Null until a 200 response has been parsed.
	 */
	public FulongRelays getRelays() {
		return relays;
	}

	@Override
	public boolean canRetry(int responseCode) {
		return false;
	}


	@Override
	public void onResponse(InputStream stream, int responseCode) {

		if (HTTP_OK == responseCode) {
			relays = StXMLParser.readRelays(stream);
		}

		super.onResponse(stream, responseCode);
	}


	@Override
	public boolean requiresAuth() {
		return true;
	}


}
