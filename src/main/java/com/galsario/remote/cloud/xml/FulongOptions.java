package com.galsario.remote.cloud.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * <options relogin="0" update_policy="0" fps="30"/>: client options sent with the server list.
 * Absent values read 0.
 */
@Root(name = "options")
public class FulongOptions {
	@Attribute(required = false)
	private int relogin;

	@Attribute(name = "update_policy", required = false)
	private int updatePolicy;

	@Attribute(required = false)
	private int fps;

	public int getRelogin() {
		return relogin;
	}

	public int getUpdatePolicy() {
		return updatePolicy;
	}

	public int getFps() {
		return fps;
	}
}
