/*
 * Maps the user element of a verify response: status attributes, an optional flags list and an
 * optional notification child. getFlags turns the parsed flag objects into their names using one
 * cached list. getFullFlags returns the objects themselves, so callers can also read each flag's
 * content.
 */
package com.galsario.remote.cloud.xml;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * <user activated="" role="" sc_uuid=""/>
 */

@Root(name = "user")
public class FulongVerify {
	@Attribute
	protected String activated;

	@Attribute(required = false)
	protected String role;

	@Attribute(required = false)
	protected String sc_uuid;

	@Attribute(required = false)
	protected String relay_only;

	@Attribute(required = false)
	protected String update_policy;

	@Attribute(required = false)
	protected String upgrade_streamer;

	@ElementList(required = false)
	private List<FulongFlag> flags;

	/**
	 * Has no XML annotation, so parsing never fills it; getFlags creates it on first use and
	 * refills it on each later call.
	 */
	private List<String> mFlags;

	@Attribute(required=false)
	protected String sessionpwd;
	
	@Element(name = "notification", required = false)
	private FulongNotification notification;
	
	public String getRelayOnly() {
		return relay_only;
	}

	public String getActivated() {
		return activated;
	}

	public String getSCUUId() {
		return sc_uuid;
	}

	public String getUpdatePolicy() {
		return update_policy;
	}

	public String getRole() {
		return role;
	}

	public String getUpgradeStreamer() {
		return upgrade_streamer;
	}

	/**
	 * Returns null, not an empty list, when there are no flags. The same list object is cleared
	 * and refilled on each call, so a list kept from an earlier call changes when this is called
	 * again.
	 */
	public List<String> getFlags() {
		List<String> ret = null;
		if (flags != null && flags.size() > 0) {
			if (mFlags == null) {
				mFlags = new ArrayList<String>();
			} else {
				mFlags.clear();
			}

			for (FulongFlag flag : flags) {
				mFlags.add(flag.getFlag());
			}
			ret = mFlags;
		}
		return ret;
	}

	public List<FulongFlag> getFullFlags() {
		return flags;
	}
	
	public String getSessionPassword() {
		return sessionpwd;
	}

	public FulongNotification getNotification() {
		return notification;
	}

	public void setNotification(FulongNotification notification) {
		this.notification = notification;
	}
}
