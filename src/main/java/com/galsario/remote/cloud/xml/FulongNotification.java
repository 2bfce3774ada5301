package com.galsario.remote.cloud.xml;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * <notification><info>text</info></notification>
 */
@Root(name = "notification")
public class FulongNotification {
	@Element(name = "info", required = false)
	private FulongInfo info;

	public FulongInfo getInfo() {
		return info;
	}
}
