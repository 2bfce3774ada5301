package com.galsario.remote.cloud.xml;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * <skus><sku .../>...</skus>: the answer of price.
 */
@Root(name = "skus")
public class FulongSkus {
	@ElementList(inline = true, entry = "sku", required = false)
	private List<FulongSku> skus;

	/**
	 * Empty, not null, when the answer lists no item.
	 */
	public List<FulongSku> getSkuList() {
		return skus != null ? skus : new ArrayList<FulongSku>();
	}
}
