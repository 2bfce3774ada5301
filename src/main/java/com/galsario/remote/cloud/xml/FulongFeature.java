package com.galsario.remote.cloud.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * <feature code="xpad|tp|tp_joined|anywhere_access" kind="" time_left="seconds"/>: one
 * entitlement of the account.
 */
@Root(name = "feature")
public class FulongFeature {
	@Attribute(required = false)
	private String code;

	@Attribute(required = false)
	private String kind;

	@Attribute(name = "time_left", required = false)
	private String timeLeft;

	public String getCode() {
		return code;
	}

	public String getKind() {
		return kind;
	}

	public String getTimeLeft() {
		return timeLeft;
	}
}
