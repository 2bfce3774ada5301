/*
 * Registers a new account by POSTing the email, password and confirmation as form fields (API code
 * 1, no login, no retries). A 422 response's error list is parsed into errors for the result
 * Bundle.
 */
package com.galsario.remote.cloud2.api.fulong;

import com.galsario.remote.cloud2.FulongContext;
import com.galsario.remote.cloud2.api.HttpMethod;
import com.galsario.remote.utils.StXMLParser;

import java.io.InputStream;

public class UserRegisterApi extends FulongApi{

	private String email = null;
	private String password = null;
	private String passwordConfirmation = null;

	private static final String RESOURCE_NAME = "user";

	public UserRegisterApi(FulongContext context, String email, String password,
			String passwordConfirmation) {
		super(context);
		// 设置返回码
		responseCode = FulongApi.API_CODE_1;
		this.email = email;
		this.password = password;
		this.passwordConfirmation = passwordConfirmation;

		setPathSuffix(RESOURCE_NAME);
		setResource(RESOURCE_NAME);
		setRequiresLogin(false);
		setMethod(HttpMethod.POST);

		// The credentials travel in the UTF-8 form body built by buildFormEntity.
		addFormParam("email", this.email);
		addFormParam("password", this.password);
		addFormParam("password_confirmation", this.passwordConfirmation);
	}

	@Override
	public boolean canRetry(int responseCode) {
		// 注册失败时不需要进行重试请求
		return false;
	}

	@Override
	public void onResponse(final InputStream stream, final int responseCode) {
		// 如需要，在这里实现对掉返回的xml数据解析
		final boolean has422 = 422 == responseCode ? true : false;
		// On 422 (HTTP_UNPROCESSABLE), the calling thread sleeps for two seconds after parsing and
		// before the response is built. An interrupt ends the wait early and restores the thread's
		// interrupt flag.
		if (has422) {
			errors = StXMLParser.readErrors(stream, getContext());
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}

		super.onResponse(stream, responseCode);

	}

	@Override
	public boolean requiresAuth() {
		return true;
	}

}
