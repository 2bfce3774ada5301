package com.galsario.remote.cloud.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * <sku code="" price=""/>: the price of one store item.
 */
@Root(name = "sku")
public class FulongSku {
	@Attribute(required = false)
	private String code;

	@Attribute(required = false)
	private float price;

	public String getCode() {
		return code;
	}

	public float getPrice() {
		return price;
	}
}
