/*
 * Fetches the user's teams with API code 25 and no retries. A 200 body is parsed into teams, which
 * FulongApi then puts in the result Bundle under TEAMS_KEY.
 */
package com.galsario.remote.cloud2.api.fulong;

import com.galsario.remote.cloud2.FulongContext;
import com.galsario.remote.cloud2.api.HttpMethod;
import com.galsario.remote.utils.StXMLParser;

import java.io.InputStream;

public class TeamsApi  extends FulongApi {

	private static final String RESOURCE_NAME = "teams";

	public TeamsApi(FulongContext context) {
		super(context);

		responseCode = FulongApi.API_CODE_25;

		setMethod(HttpMethod.GET);
		setPathSuffix(RESOURCE_NAME);
		setResource(RESOURCE_NAME);

		setRequiresLogin(true);
	}

	@Override
	public boolean canRetry(int responseCode) {
		// 获取团队则TeamsApi不需要进行重试请求
		return false;
	}

	@Override
	public void onResponse(InputStream stream, int responseCode) {

		if (HTTP_OK == responseCode) {
			// For any other status, teams stays null and the Bundle is left empty.
			teams = StXMLParser.readTeams(stream);
		}

		super.onResponse(stream, responseCode);
	}

	@Override
	public boolean requiresAuth() {
		return true;
	}

}
