package com.galsario.remote.cloud.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * <promoevent code="" consumed="0|1"/>: the answer of getPromoCode and usePromoCode.
 */
@Root(name = "promoevent")
public class FulongPromoEvent {
	@Attribute(required = false)
	private String code;

	@Attribute(required = false)
	private String consumed;

	public String getCode() {
		return code;
	}

	public boolean isConsumed() {
		return "1".equals(consumed) || "true".equalsIgnoreCase(consumed);
	}
}
