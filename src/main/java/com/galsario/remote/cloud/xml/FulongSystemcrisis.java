package com.galsario.remote.cloud.xml;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * <systemcrisis><notification>...</notification></systemcrisis>: the service status notice.
 */
@Root(name = "systemcrisis")
public class FulongSystemcrisis {
	@Element(name = "notification", required = false)
	private FulongNotification notification;

	public FulongNotification getNotification() {
		return notification;
	}

	public void setNotification(FulongNotification notification) {
		this.notification = notification;
	}
}
