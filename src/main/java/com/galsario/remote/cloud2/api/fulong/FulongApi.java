/*
 * Shared base for the Fulong v2 API calls. The constructor builds the user agent, the base URI
 * (scheme, host and port from FulongContext, path /api/fulong/v2/) and the access token, all from
 * one FulongContext. Subclasses set their API code, suffix and parameters, parse the body in
 * onResponse into one of the protected result fields, and then call super.onResponse. This class
 * then packs a parsed field into a Bundle and builds the CaApiResponse, after which ApiRequest
 * closes the stream. The result fields belong to each instance and start as null.
 */
package com.galsario.remote.cloud2.api.fulong;

import android.os.Bundle;

import com.galsario.remote.bean.FeatureBean;
import com.galsario.remote.bean.GroupBean;
import com.galsario.remote.bean.PromoCodeBean;
import com.galsario.remote.bean.PromoRequestBean;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.cloud.xml.FulongPolicy;
import com.galsario.remote.cloud.xml.FulongTeams;
import com.galsario.remote.cloud2.FulongContext;
import com.galsario.remote.cloud2.api.ApiRequest;

import java.io.InputStream;
import java.io.Serializable;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

public abstract class FulongApi extends ApiRequest {

	/**
	 * extractResult stores results in the Bundle under these keys, and consumers must read them
	 * back with the same strings.
	 */
	public static final String STATE_KEY = "BUNDLE_KEY_STATE";
	public static final String ERRORS_KEY = "BUNDLE_KEY_ERRORS";
	public static final String SERVERS_KEY = "BUNDLE_KEY_SEVERS";
	public static final String GROUPS_KEY = "BUNDLE_KEY_GROUPS";
	public static final String GET_PROMO_KEY = "BUNDLE_KEY_GET_PROMO";
	public static final String USE_PROMO_KEY = "BUNDLE_KEY_USE_PROMO";
	public static final String TEAMS_KEY = "BUNDLE_KEY_TEAMS";
	public static final String FEATURES_KEY = "BUNDLE_KEY_FEARTURES";

	/**
	 * Subclasses store one of these in responseCode, and it is reported as apiCode in the result.
	 */
	public static final int API_CODE_1 = 1;
	public static final int API_CODE_2 = 2;
	public static final int API_CODE_3 = 3;
	public static final int API_CODE_4 = 4;
	public static final int API_CODE_5 = 5;
	public static final int API_CODE_6 = 6;
	public static final int API_CODE_7 = 7;
	public static final int API_CODE_54 = 54;

	/**
	 * The trailing slash is needed because buildUri appends each suffix directly to this path.
	 */
	private static final String API_PATH = "/api/fulong/v2/";

	public static final int API_CODE_8 = 8;
	public static final int API_CODE_9 = 9;
	public static final int API_CODE_10 = 10;
	public static final int API_CODE_11 = 11;
	public static final int API_CODE_12 = 12;
	public static final int API_CODE_13 = 13;
	public static final int API_CODE_14 = 14;
	public static final int API_CODE_15 = 15;
	public static final int API_CODE_16 = 16;
	public static final int API_CODE_17 = 17;
	public static final int API_CODE_18 = 18;
	public static final int API_CODE_19 = 19;

	public static final int API_CODE_20 = 20;
	public static final int API_CODE_21 = 21;
	public static final int API_CODE_22 = 22;
	public static final int API_CODE_23 = 23;
	public static final int API_CODE_24 = 24;
	public static final int API_CODE_25 = 25;
	public static final int API_CODE_26 = 26;
	public static final int API_CODE_27 = 27;
	public static final int API_CODE_28 = 28;

	public static final int API_CODE_100 = 100;
	public static final int API_CODE_50 = 50;
	public static final int API_CODE_51 = 51;
	public static final int API_CODE_52 = 52;
	public static final int API_CODE_53 = 53;

	// 下面的几个参数是在返回的xml中解析处理的结果
	// for error and result
	protected List<String> errors = null;
	// for servers.xml
	protected List<ServerBean> servers = null;
	// for get servers
	protected List<GroupBean> groups = null;
	// for features
	protected List<FeatureBean> features = null;
	// for get promo code
	protected PromoCodeBean promoCode = null;
	// for use promo code
	protected PromoRequestBean promoRequest = null;
	// for get teams
	protected FulongTeams teams = null;
	// for get price
	protected FulongPolicy policy = null;

	/**
	 * The context is read by subclasses through getContext for ids, usernames and error parsing.
	 */
	private final FulongContext context;

	public FulongApi(FulongContext context) {
		// 初始化父类
		super();
		// The context must be stored before the user agent and URI below read it. The agent has
		// the form "endpoint/version product android line", with every ASCII letter in the client
		// version replaced by 0 (for example 2.1.3b becomes 2.1.30), and the whole string trimmed.
		this.context = context;
		// 初始化userAgent
		userAgent = String
				.format("%s/%s %s android %s", this.context.getEndPointName(),
						this.context.getClientVersion()
								.replaceAll("[a-zA-Z]", "0"),
						this.context.getProductCodeName(),
						this.context.getProductLineName()).trim();

		try {
			// There is no user info or query. If a URISyntaxException occurs, only the stack trace
			// is printed and uri keeps its previous value.
			setUri(new URI(this.context.getApiScheme(), null, this.context
					.getApiAddress(), this.context.getApiPort(), API_PATH,
					null, null));
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}

		// The token is read once here, so later changes in the context do not reach this instance.
		accessToken = this.context.getAuthorization();
	}

	public FulongContext getContext() {
		return this.context;
	}

	// 对于不同的API是否需要身份验证，由子类实现
	public abstract boolean requiresAuth();

	@Override
	public void onResponse(final InputStream stream, final int responseCode) {
		// The result is built from fields the subclass has already filled, before ApiRequest
		// closes the stream.
		extractResult(responseCode);
		super.onResponse(stream, responseCode);
	}

	/**
	 * 构造响应结果，供请求服务的人使用，比如在登录或服务器拉取中判断结果。
	 * 
	 * @param responseCode
	 *            请求的Http状态码
	 */
	private void extractResult(final int responseCode) {

		// Only the first non-null field among errors, servers, features, promoCode, promoRequest
		// and teams goes in, and groups is added only together with servers. For example, a
		// ServersApi 401 sets errors, so the Bundle holds only ERRORS_KEY. The lists are cast to
		// Serializable, so the runtime list objects must implement it.
		final Bundle extraData = new Bundle();
		if (errors != null)
			extraData.putSerializable(ERRORS_KEY, (Serializable) errors);
		else if (servers != null) {
			extraData.putSerializable(SERVERS_KEY, (Serializable) servers);
			if (groups != null)
				extraData.putSerializable(GROUPS_KEY, (Serializable) groups);
		} else if (features != null) {
			extraData.putSerializable(FEATURES_KEY, (Serializable) features);
		} else if (promoCode != null) {
			extraData.putSerializable(GET_PROMO_KEY, promoCode);
		} else if (promoRequest != null) {
			extraData.putSerializable(USE_PROMO_KEY, promoRequest);
		} else if (teams != null) {
			extraData.putSerializable(TEAMS_KEY, teams);
		}

		// The response is built for failures too, so error lists reach the caller. apiRet is true
		// only on 200, and apiState holds the raw HTTP status.
		response = new CaApiResponse(this.responseCode,
				responseCode == HTTP_OK, responseCode, extraData);
	}
}
