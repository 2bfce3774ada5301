/*
 * Asks the server to assign connectable desktops by fetching servers.xml, with the device name,
 * id, version, platform and MAC address as query parameters (API code 7, no retries). A 200 body
 * is read with the Simple XML Persister: its options go to the shared FulongContext instance, and
 * its servers (plus groups for Ste products) go into the fields that FulongApi packs into the
 * result Bundle. Bodies for 401, 403, 404 and 423 become errors, 408 and 500 notify PortalHandler,
 * and other statuses add nothing.
 */
package com.galsario.remote.cloud2.api.fulong;

import android.content.Context;

import com.galsario.remote.cloud.xml.FulongStreamers;
import com.galsario.remote.cloud2.FulongContext;
import com.galsario.remote.cloud2.api.HttpMethod;
import com.galsario.remote.cloud.portal.PortalHandler;
import com.galsario.remote.policy.PolicyResolver;
import com.galsario.remote.utils.NetworkHelper;
import com.galsario.remote.utils.StXMLParser;

import java.io.InputStream;
import java.util.Locale;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class ServersApi extends FulongApi {

	private static final String SERVERS_XML_FILE = "servers.xml";
	private static final String RESOURCE_NAME = "servers";

	/**
	 * 从服务器来分配可连接的桌面
	 * @param context
	 */
	public ServersApi(FulongContext context) {
		super(context);

		// 设置返回码
		responseCode = FulongApi.API_CODE_7;
		//最大重试不用太多次数
		maxRetries = 1;

		setMethod(HttpMethod.GET);
		setRequiresLogin(true);
		// The path ends in servers.xml even though the resource name is "servers".
		setPathSuffix(SERVERS_XML_FILE);
		setResource(RESOURCE_NAME);

		final String deviceName = context.getDeviceName();
		final String deviceUid = context.getUniqueId();
		final String version = context.getClientVersion();
		// For example, an OS version of 13 gives "android/13".
		final String platform = "android" + "/" + context.getOsVersion();
		// Colons are stripped from the returned address, so AA:BB:CC:DD:EE:FF is sent as
		// AABBCCDDEEFF.
		final String macaddr = NetworkHelper.getMacAddress(context.getContext(), "00:00:00:00:00:00").replaceAll("[:]", "");

		addQueryParam("name", deviceName);
		addQueryParam("uuid", deviceUid);
		// The same id is sent under both uuid and dev_uuid.
		addQueryParam("dev_uuid", deviceUid);
		// 这里强制传为0x0
		addQueryParam("enc", String.format(Locale.US, "0x%X", 0));
		addQueryParam("version", version);
		addQueryParam("platform", platform);
		addQueryParam("macaddr", macaddr);
	}

	@Override
	public boolean canRetry(int responseCode) {
		// 获取server.xml不需要重试
		return false;
	}

	@Override
	public void onResponse(InputStream stream, int responseCode) {

		switch (responseCode) {
		case HTTP_OK:

			Serializer serializer = new Persister();

			try {
				// Passing false reads non-strictly, so unknown XML elements are ignored. Any
				// exception is printed and swallowed, which leaves servers null; the result then
				// has no SERVERS_KEY even though apiRet is true for the 200.
				FulongStreamers streamers = serializer.read(FulongStreamers.class, stream, false);

				FulongContext.getInstance((Context) null).setOptions(streamers.getOptions());
				servers = StXMLParser.toServerBeans(streamers.getServers(), getContext());

				if ( PolicyResolver.isSteProduct()) {
					groups = StXMLParser.toGroupBeans(streamers.getGroups());
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			break;

		case HTTP_UNAUTHORIZED:
		case HTTP_FORBIDDEN:
		// 404 and 423 are the values of HTTP_NOT_FOUND and HTTP_LOCKED; 408 and 500 below are
		// HTTP_TIMEOUT and HTTP_INTERNAL_ERROR.
		case 404:
		case 423:

			errors = StXMLParser.readErrors(stream, getContext());
			break;
		case 408:
			PortalHandler.notifyServiceUnavailable();
			break;
		case HTTP_INTERNAL_ERROR:
			PortalHandler.notifyServerError();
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
