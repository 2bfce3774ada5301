/*
 * Maps the security element: a required integer password flag and an optional anti-capture number.
 */
package com.galsario.remote.cloud.xml;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "security")
public class FulongPolicySecurity {

	@Element
	private int src_save_password;
	
	@Element(required = false)
	private Integer anti_capture;

	public int getPasswordFlag() {
		return src_save_password;
	}

	/**
	 * Only a value of exactly 1 enables it; an absent value or any other number gives false.
	 */
	public boolean isEnableAntiCapture() {
		return anti_capture != null ? (anti_capture.intValue() == 1 ? true : false) : false;
	}
}
