/*
 * Maps a root element holding inline relay children and an optional connection password attribute.
 */
package com.galsario.remote.cloud.xml;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class FulongRelays {

	@ElementList(inline = true, required = false)
	private List<FulongRelay> list;

	@Attribute(required = false)
	private String connectpwd;

	/**
	 * Because the list is optional, it can be null rather than empty when the element had no relay
	 * children.
	 */
	public List<FulongRelay> getRelayList() {
		return list;
	}
	
	public String getConnectPWD()
	{
		return connectpwd;
	}
}
