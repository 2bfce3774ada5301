package com.galsario.remote.cloud.xml;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * <setting><framerate>30</framerate><session_idle>0</session_idle></setting>: the settings part of
 * a policy. Absent values read 0.
 */
@Root(name = "setting")
public class FulongPolicySetting {
	@Element(required = false)
	private int framerate;

	@Element(name = "session_idle", required = false)
	private int sessionIdle;

	public int getFrameRate() {
		return framerate;
	}

	public int getSessionIdle() {
		return sessionIdle;
	}
}
