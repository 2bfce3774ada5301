/*
 * Fetches a locale- and product-specific status XML from a separate host instead of the API base
 * path, with API code 100 and no retries. A 200 body is handed to StXMLParser.applySystemCrisis,
 * and any other status triggers PortalHandler.notifyServiceUnavailable.
 */
package com.galsario.remote.cloud2.api.fulong;

import com.galsario.remote.cloud.portal.PortalHandler;
import com.galsario.remote.cloud2.FulongContext;
import com.galsario.remote.cloud2.api.HttpMethod;
import com.galsario.remote.utils.StXMLParser;

import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;

public class BeStatusApi extends FulongApi {

	private static final String STATUS_PATH_FORMAT = "be-status/%s/%s/be-status.xml"; //locale,product'code
	private static final String CDN_NAME = "CDN";
	private static final String BASE_URL = "http://be-status.example/";
	/**
	 * 获取服务器的状态是否维护xml，需要做特殊处理，并不是常规的情况
	 * @param context
	 */
	public BeStatusApi(FulongContext context) {
		super(context);

		responseCode = FulongApi.API_CODE_100;

		String productCodeName = FulongContext.ProductCode.galsario2.name();
		// Default locale strings use "_" between parts, and they are rewritten with "-" to fit the
		// path.
		String locale = Locale.getDefault().toString().replace('_', '-');

		// This replaces the base URI that FulongApi built. If parsing fails, only the stack trace
		// is printed and the earlier URI stays.
		try {
			setUri( new URI(BASE_URL));
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		// A default locale of "en_US" gives the suffix "be-status/en-US/galsario2/be-status.xml";
		// the product is always galsario2.
		setPathSuffix(String.format(STATUS_PATH_FORMAT, locale, productCodeName));
		setResource(CDN_NAME);

		setMethod(HttpMethod.GET);
		setRequiresLogin(true);
	}

	@Override
	public boolean canRetry(int responseCode) {
		return false;
	}

	@Override
	public void onResponse(final InputStream stream, final int responseCode) {

		// No result field is set here, so FulongApi's result Bundle stays empty; success is shown
		// only by apiRet and apiState.
		if (HTTP_OK == responseCode) {
			StXMLParser.applySystemCrisis(stream);
		}else {
			PortalHandler.notifyServiceUnavailable();
		}
		super.onResponse(stream, responseCode);
	}

	@Override
	public boolean requiresAuth() {
		return false;
	}

}
