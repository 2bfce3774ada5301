/*
 * Base request for the cloud API. Subclasses set the method, base URI, path suffix and query or
 * form parameters in their constructors, and the request is built back from them through buildUri,
 * buildFormEntity, buildStringEntity and the getters. After an attempt, parseResponse passes the
 * body stream and HTTP status to the subclass's onResponse and then decides whether to retry.
 * handleStatus applies the same retry check and, when giving up, records a response with no extra
 * data. Retries draw on retryCount, which starts at 0, so resetRetries has to copy maxRetries into
 * it before the first attempt. The resulting CaApiResponse is kept in response and handed to the
 * ApiTask by notifyListener.
 */
package com.galsario.remote.cloud2.api;

import android.text.TextUtils;

import com.galsario.remote.cloud2.task.ApiTask;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ApiRequest extends CloudAccessAPI {

	/**
	 * Internal result codes are negative so they never clash with HTTP statuses. RESULT_NONE (0)
	 * is the status used by reportFailure and by parseResponse when a handler throws.
	 */
	public static final int RESULT_ERROR_MIN = -100;
	public static final int RESULT_ERROR_UNKNOWN = -99;
	public static final int RESULT_ERROR_IO = -98;
	public static final int RESULT_NONE = 0;

	//补充了http状态码
	public static final int HTTP_OK = 200;
	public static final int HTTP_ACCEPTED = 202;
	
	public static final int HTTP_UNAUTHORIZED = 401;
	public static final int HTTP_FORBIDDEN = 403;
	public static final int HTTP_NOT_FOUND = 404;
	public static final int HTTP_TIMEOUT = 408;
	public static final int HTTP_PROXY_AUTH_REQUIRED = 407;
	public static final int HTTP_UNPROCESSABLE = 422; //SC_UNPROCESSABLE_ENTITY
	public static final int HTTP_LOCKED = 423;
	public static final int HTTP_RANGE_NOT_SATISFIABLE = 416;
	public static final int HTTP_EXPECTATION_FAILED = 417;
	public static final int HTTP_NOT_ACCEPTABLE = 406;
	public static final int HTTP_PAYMENT_REQUIRED = 402;
	
	public static final int HTTP_SERVICE_UNAVAILABLE = 503;
	public static final int HTTP_CONFLICT = 409;
	public static final int HTTP_INTERNAL_ERROR = 500;
	/**
	 * One logger is shared by every request class under the "ST-Cloud" tag.
	 */
	protected static final Logger LOGGER = LoggerFactory.getLogger("ST-Cloud");
	/**
	 * This is the number of retries after the first attempt, not the total number of attempts.
	 * Subclasses overwrite it in their constructors, and resetRetries copies it into retryCount.
	 */
	protected int maxRetries = 1;
	protected int timeoutMillis = 5000; // 设置过期时间5秒
	/**
	 * The flag is set only by cancel and read only through isCancelled; nothing in this class
	 * stops work when it is set.
	 */
	private boolean cancelled = false;

	private HttpMethod method = HttpMethod.GET;
	private final ArrayList<NameValuePair> queryParams = new ArrayList<>();
	private final ArrayList<NameValuePair> formParams = new ArrayList<>();

	/**
	 * Remaining retries. shouldRetry decrements it each time it grants a retry.
	 */
	protected int retryCount;
	protected String userAgent;
	/**
	 * Base URI. buildUri appends pathSuffix to its path.
	 */
	protected URI uri;
	private String resource;
	protected String accessToken;
	/**
	 * Last built result. It stays null until createResponse or a subclass's onResponse assigns it.
	 */
	protected CaApiResponse response;

	private boolean requiresLogin;
	private ApiTask listener;
	private String pathSuffix;

	@Override
	public void cancel() {
		cancelled = true;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public int getTimeoutMillis() {
		return timeoutMillis;
	}

	public HttpMethod getMethod() {
		return method;
	}

	protected final void setMethod(HttpMethod method) {
		this.method = method;
	}

	public final String getUserAgent() {
		return this.userAgent;
	}

	public final URI getUri() {
		return uri;
	}

	public final boolean isRequiresLogin() {
		return requiresLogin;
	}

	protected final void setRequiresLogin(boolean requiresLogin) {
		this.requiresLogin = requiresLogin;
	}

	public final String getAccessToken() {
		return accessToken;
	}

	protected final void setUri(URI uri) {
		this.uri = uri;
	}

	protected final void setResource(String resource) {
		this.resource = resource;
	}

	public final String getResource() {
		return this.resource;
	}

	/**
	 * The API code (what getResponseCode holds), the number usage reports and logs name a call by.
	 */
	public final int getApiName() {
		return getResponseCode();
	}

	protected final void setPathSuffix(String pathSuffix) {
		this.pathSuffix = pathSuffix;
	}

	protected void addQueryParam(String name, String value) {
		queryParams.add(new BasicNameValuePair(name, value));
	}

	protected void addFormParams(List<? extends NameValuePair> nvpList) {
		formParams.addAll(nvpList);
	}

	protected void addFormParam(String name, String value) {
		formParams.add(new BasicNameValuePair(name, value));
	}

	/**
	 * The suffix is concatenated to the base path with no separator, so the base path must end in
	 * "/": "/api/fulong/v2/" plus "features" gives "/api/fulong/v2/features". Query pairs are
	 * form-encoded as UTF-8, so a value "a b" is sent as "a+b". When the base URI already has a
	 * query, or the suffix is empty, the base URI is returned unchanged and queryParams are not
	 * applied.
	 */
	public URI buildUri() {
		final String query;
		if (queryParams.size() == 0)
			query = null;
		else
			query = URLEncodedUtils.format(queryParams, "UTF-8");

		try {
			URI result = uri;

			if (TextUtils.isEmpty(uri.getQuery())
					&& !TextUtils.isEmpty(pathSuffix)) {
				result = URIUtils.createURI(uri.getScheme(), uri.getHost(),
						uri.getPort(), uri.getPath() + pathSuffix, query, null);
				LOGGER.trace("URI:{}", result);
			} else {
				LOGGER.info("had already setQuery");
			}

			return result;
		} catch (URISyntaxException e) {
			// The URISyntaxException is turned into an unchecked AssertionError, so callers need
			// no checked handling.
			throw new AssertionError(e);
		}
	}

	/**
	 * Returns null when no form parameters were added, which lets the caller send the request with
	 * no body.
	 */
	public HttpEntity buildFormEntity() {
		final UrlEncodedFormEntity entity;

		if (formParams.size() == 0)
			entity = null;
		else {
			try {
				entity = new UrlEncodedFormEntity(formParams,
						"UTF-8");
			} catch (UnsupportedEncodingException e) {
				throw new AssertionError(e);
			}
		}

		return entity;
	}

	private String body;

	/**
	 * 設置發送的body為String
	 * 
	 * @param body
	 *            要發送的字串
	 */
	@Deprecated
	protected void setBody(String body) {
		this.body = body;
	}

	/**
	 * The deprecated string body is sent as UTF-8 and tagged application/xml. It is null unless
	 * setBody was called.
	 */
	public HttpEntity buildStringEntity() {
		final StringEntity entity;

		if (body == null) {
			entity = null;
		} else {
			try {
				entity = new StringEntity(body, "UTF-8");
			} catch (UnsupportedCharsetException e) {
				throw new AssertionError(e);
			}
			entity.setContentType("application/xml");
		}

		return entity;
	}

	@Override
	public CaApiResponse getResponse() {
		return this.response;
	}

	/**
	 * Records a failed result: with status 0, apiRet is false and apiState is 0.
	 */
	public void reportFailure() {
		createResponse(RESULT_NONE);
	}

	/**
	 * 判断该状态码是否允许重试，由子类实现
	 */
	protected abstract boolean canRetry(int responseCode);

	/**
	 * 对响应报文进行xml的解析，在子类中实现，流在本方法中关闭
	 */
	public void onResponse(final InputStream stream, final int responseCode) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * 处理请求的响应报文
	 * 
	 * @param responseCode
	 *            返回的结果代码（HTTP的状态码）
	 * @return boolean 是否需要重试，true:重新尝试，false：不再尝试
	 */
	public final boolean parseResponse(final InputStream stream,
			final int responseCode) {
		// If the subclass handler throws, the error is logged and treated as status 0 through
		// handleStatus. That path may still retry when canRetry(0) is true (FeaturesApi, for
		// example); otherwise it replaces the result with a failed one. On success, the response
		// built in onResponse is kept and only the retry decision is made.
		try {
			onResponse(stream, responseCode);
		} catch (Exception e) {
			LOGGER.error("Error handling Fulong Response", e);
			return handleStatus(RESULT_NONE);
		}

		return shouldRetry(responseCode);
	}

	/**
	 * A response is created only when giving up. When a retry is granted, whatever response was
	 * already stored stays in place.
	 */
	public final boolean handleStatus(int responseCode) {
		final boolean retry = shouldRetry(responseCode);

		if (!retry) {
			// Attempt to push message anyway
			createResponse(responseCode);
		}
		return retry;
	}

	private void createResponse(int responseCode) {
		// this.responseCode is the API code inherited from CloudAccessAPI, while the parameter is
		// the HTTP status. apiRet is true only for 200.
		response = new CaApiResponse(this.responseCode, responseCode == 200,
				responseCode, null);
	}

	/**
	 * 检查是否需要重试并返回
	 * 
	 * @param responseCode
	 *            返回的结果代码（HTTP的状态码）
	 * @return boolean 是否需要重试，true:重新尝试，false：不再尝试
	 */
	private boolean shouldRetry(final int responseCode) {
		final boolean retry;
		// canRetry is checked first, so a non-retryable status never uses up the counter. For
		// example, with maxRetries 3 and repeated 500s in FeaturesApi, retryCount goes 3→2→1→0 and
		// then false is returned, which allows four attempts in total.
		if (canRetry(responseCode) && retryCount > 0) {
			--retryCount;
			retry = true;
		} else {
			retry = false;
		}
		return retry;
	}

	/**
	 * 将最大重试次数赋值给剩余的重试次数计数器
	 */
	public final void resetRetries() {
		retryCount = maxRetries;
	}

	/**
	 * The listener gets whatever getResponse holds, which can be null if no response was built
	 * yet.
	 */
	public final void notifyListener() {
		if (listener != null) {
			listener.onResponse(getResponse());
		}
	}

	public void setListener(ApiTask listener) {
		this.listener = listener;
	}

}
