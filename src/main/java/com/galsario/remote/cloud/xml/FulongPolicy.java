/*
 * Maps a policy XML element with name and version attributes and optional setting and security
 * children, and its getters return fixed defaults when a child element is absent.
 */
package com.galsario.remote.cloud.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "policy")
public class FulongPolicy {

	@Attribute
	protected String name;

	@Attribute
	protected String version;

	@Element(required = false)
	protected FulongPolicySetting setting;
	
	@Element(required = false)
	protected FulongPolicySecurity security;

	/**
	 * With no security element the result is 1; otherwise it is the security element's password
	 * flag.
	 */
	public int getSavePassword() {
		return security == null ? 1 : security.getPasswordFlag();
	}
	
	public boolean isEnableAntiCapture(){
		return security == null ? false : security.isEnableAntiCapture();
	}

	/**
	 * Both setting-based getters return 0 when no setting element was parsed.
	 */
	public int getFrameRate() {
		return setting == null ? 0 : setting.getFrameRate();
	}

	public int getSessionIdle() {
		return setting == null ? 0 : setting.getSessionIdle();
	}
}
