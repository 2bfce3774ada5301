package com.galsario.remote.cloud.xml;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * <features><feature .../>...</features>: the answer of features. The list is null when empty.
 */
@Root(name = "features")
public class FulongFeatures {
	@ElementList(inline = true, entry = "feature", required = false)
	private List<FulongFeature> features;

	public List<FulongFeature> getFeatureList() {
		return features;
	}
}
