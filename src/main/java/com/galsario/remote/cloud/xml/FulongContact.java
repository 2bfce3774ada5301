package com.galsario.remote.cloud.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * <contact kind="LAN|WLAN|WIFI|WWAN|RELAY" addr="" fqdn="" port="" key="" macaddr="" useapiaddr=""/>:
 * one way to reach a streamer.
 */
@Root(name = "contact")
public class FulongContact {
	@Attribute(required = false)
	private String kind;

	@Attribute(required = false)
	private String addr;

	@Attribute(required = false)
	private String fqdn;

	@Attribute(required = false)
	private int port;

	@Attribute(required = false)
	private String key;

	@Attribute(required = false)
	private String macaddr;

	@Attribute(required = false)
	private String useapiaddr;

	public String getKind() {
		return kind;
	}

	public String getAddr() {
		return addr;
	}

	public String getFqdn() {
		return fqdn;
	}

	public int getPort() {
		return port;
	}

	public String getKey() {
		return key;
	}

	public String getMacAddr() {
		return macaddr;
	}

	/**
	 * Only "1" makes the contact use the cloud API address and port.
	 */
	public boolean useAPIAddr() {
		return "1".equals(useapiaddr);
	}
}
