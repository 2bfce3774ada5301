package com.galsario.remote.cloud.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * <group id="" uuid="" name="" rdptype=""/>: a group of streamers (STE).
 */
@Root(name = "group")
public class FulongGroup {
	@Attribute(required = false)
	private String id;

	@Attribute(required = false)
	private String uuid;

	@Attribute(required = false)
	private String name;

	@Attribute(required = false)
	private String rdptype;

	public String getID() {
		return id;
	}

	public String getUuid() {
		return uuid;
	}

	public String getName() {
		return name;
	}

	public String getRdptype() {
		return rdptype;
	}
}
