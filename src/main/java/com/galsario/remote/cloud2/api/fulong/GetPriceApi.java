/*
 * Queries prices for one store and SKU, with no retries. On 200, each parsed SKU's code and price
 * is reported straight to the OnGetPriceListener. On 401, 403 or 404, the error list is parsed
 * into errors for the result Bundle.
 */
package com.galsario.remote.cloud2.api.fulong;

import com.galsario.remote.cloud.xml.FulongSku;
import com.galsario.remote.cloud2.FulongContext;
import com.galsario.remote.cloud2.api.HttpMethod;
import com.galsario.remote.cloud2.task.fulong.FulongGetPriceTask;
import com.galsario.remote.utils.StXMLParser;

import java.io.InputStream;

public class GetPriceApi  extends FulongApi {

	private static final String RESOURCE_NAME = "price";
	/**
	 * The listener is called once for each SKU in a 200 response. If it is null there, the
	 * exception is caught by parseResponse and handled as status 0.
	 */
	private FulongGetPriceTask.OnGetPriceListener priceListener = null;

	private String sku = null;
	private String store = null;


	public GetPriceApi(FulongContext context, final FulongGetPriceTask.OnGetPriceListener listener, String store, String sku) {
		super(context);

		priceListener = listener;

		this.store = store;
		this.sku = sku;

		setMethod(HttpMethod.GET);
		setPathSuffix(RESOURCE_NAME);
		setResource(RESOURCE_NAME);

		// Both values go in the query string, which buildUri appends after the "price" suffix.
		addQueryParam("store", this.store);
		addQueryParam("sku", this.sku);

		setRequiresLogin(true);
	}

	@Override
	public boolean canRetry(int responseCode) {
		return false;
	}

	@Override
	public void onResponse(InputStream stream, int responseCode) {
		switch (responseCode) {
		case HTTP_OK:
			for (FulongSku currSku : StXMLParser.readSkus(stream).getSkuList() ) {
				priceListener.onPrice(currSku.getCode(), currSku.getPrice());
			}
			break;
		// 401, 403 and 404 fall through to the same error parsing.
		case HTTP_UNAUTHORIZED:
		case HTTP_FORBIDDEN:
		case HTTP_NOT_FOUND:
			errors = StXMLParser.readErrors(stream, getContext());
			break;

		default:
			break;
		}
		super.onResponse(stream, responseCode);
	}

	@Override
	public boolean requiresAuth() {
		return true;
	}
}
