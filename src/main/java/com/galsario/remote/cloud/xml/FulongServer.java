package com.galsario.remote.cloud.xml;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * <server name="" uid="" force_auth="" capability="" status="" os="" rdptype="" srskey=""
 * public_ip="" public_port=""><contact .../>...</server>: one streamer of the account, or the
 * members of a group (group/<gid>.xml).
 */
@Root(name = "server")
public class FulongServer {
	@Attribute(required = false)
	private String name;

	@Attribute(required = false)
	private String uid;

	@Attribute(name = "force_auth", required = false)
	private int forceAuth;

	@Attribute(required = false)
	private int capability;

	@Attribute(required = false)
	private boolean status;

	@Attribute(required = false)
	private int os;

	@Attribute(required = false)
	private String rdptype;

	@Attribute(required = false)
	private String srskey;

	@Attribute(name = "public_ip", required = false)
	private String publicIp;

	@Attribute(name = "public_port", required = false)
	private int publicPort;

	@ElementList(inline = true, entry = "contact", required = false)
	private List<FulongContact> contacts;

	public String getName() {
		return name;
	}

	public String getUid() {
		return uid;
	}

	public int getForceAuth() {
		return forceAuth;
	}

	public int getCapability() {
		return capability;
	}

	public boolean getStatus() {
		return status;
	}

	public int getOs() {
		return os;
	}

	public String getRdpType() {
		return rdptype;
	}

	public String getSRSKey() {
		return srskey;
	}

	public String getPublicIp() {
		return publicIp;
	}

	public int getPublicPort() {
		return publicPort;
	}

	/**
	 * Empty, not null, when the server has no contacts.
	 */
	public List<FulongContact> getContacts() {
		return contacts != null ? contacts : new ArrayList<FulongContact>();
	}
}
