package com.galsario.remote.cloud.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * <user activated=""><notification>...</notification></user>: the answer to a verify outside STE.
 */
@Root(name = "user")
public class FulongUser {
	@Attribute(required = false)
	private String activated;

	@Element(name = "notification", required = false)
	private FulongNotification notification;

	public FulongNotification getNotification() {
		return notification;
	}
}
