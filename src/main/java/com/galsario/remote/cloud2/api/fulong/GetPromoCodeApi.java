/*
 * POSTs an event id and device id to get a promo code, with API code 18 and no retries. A 200 or
 * 416 body is parsed, tagged with the event and feature, marked invalid when already consumed, and
 * passed to LoginStateTracker. FulongApi then puts it in the result Bundle under GET_PROMO_KEY.
 */
package com.galsario.remote.cloud2.api.fulong;

import com.galsario.remote.cloud.portal.LoginStateTracker;
import com.galsario.remote.cloud2.FulongContext;
import com.galsario.remote.cloud2.api.HttpMethod;
import com.galsario.remote.utils.StXMLParser;

import java.io.InputStream;

public class GetPromoCodeApi extends FulongApi {

	private int eventId = 0;
	private String featureName = null;
	private static final String RESOURCE_NAME = "getPromoCode";

	public GetPromoCodeApi(FulongContext context, int eventId, String featureName) {
		super(context);

		responseCode = FulongApi.API_CODE_18;

		this.eventId = eventId;
		this.featureName = featureName;

		setMethod(HttpMethod.POST);
		setPathSuffix(RESOURCE_NAME);
		setResource(RESOURCE_NAME);

		setRequiresLogin(true);

		// These go into the form body built by buildFormEntity, not the query string.
		addFormParam("event_id", Integer.toString(this.eventId));
		addFormParam("device_id", context.getUniqueId());
	}


	@Override
	public boolean canRetry(int responseCode) {
		return false;
	}


	@Override
	public void onResponse(InputStream stream, int responseCode) {

		// A 416 body is parsed as a promo code too, but apiRet is still false for it because only
		// 200 counts as success.
		if ( HTTP_OK == responseCode || HTTP_RANGE_NOT_SATISFIABLE == responseCode) {

			promoCode = StXMLParser.readPromoCode(stream);
			if (promoCode != null) {
				promoCode.setEventId(eventId);
				promoCode.setFeatureName(featureName);
				if (promoCode.isRequestConsumed()) {
					promoCode.setIsValid(false);
				}
				LoginStateTracker.getInstance().updatePromoCode(promoCode);
			}
		}

		super.onResponse(stream, responseCode);
	}


	@Override
	public boolean requiresAuth() {
		return true;
	}

}
