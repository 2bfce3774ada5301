package com.galsario.remote.cloud.xml;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * <streamers><options .../><server ...>...</server>...<group .../>...</streamers>: the answer of
 * servers.xml.
 */
@Root(name = "streamers")
public class FulongStreamers {
	@Element(name = "options", required = false)
	private FulongOptions options;

	@ElementList(inline = true, entry = "server", required = false)
	private List<FulongServer> servers;

	@ElementList(inline = true, entry = "group", required = false)
	private List<FulongGroup> groups;

	public FulongOptions getOptions() {
		return options;
	}

	/**
	 * Empty, not null, when the account has no streamers.
	 */
	public List<FulongServer> getServers() {
		return servers != null ? servers : new ArrayList<FulongServer>();
	}

	public List<FulongGroup> getGroups() {
		return groups != null ? groups : new ArrayList<FulongGroup>();
	}
}
