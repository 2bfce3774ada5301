/*
 * Carries three public connection flags. bNeedDelay and bGroupInfoReady start false, and
 * bHandshakeRequired is copied once from the current policy's isRestricted at construction, so
 * later policy changes do not update existing instances.
 */
package com.galsario.remote.bean;

import com.galsario.remote.policy.ProductPolicy;

import java.io.Serializable;

public class ServerStatusBean implements Serializable {
	static final long serialVersionUID = 1L;

	public boolean bNeedDelay;
	public boolean bGroupInfoReady;
	public boolean bHandshakeRequired;

	public ServerStatusBean() {
		this.bNeedDelay = false;
		this.bGroupInfoReady = false;
		this.bHandshakeRequired = ProductPolicy.PolicyResolver.getPolicy().isRestricted();
	}
	
	public String toString() {
		StringBuffer sbuf = new StringBuffer();
		sbuf.append("<" + Integer.toHexString(hashCode()));
        sbuf.append(" bNeedDelay:" + bNeedDelay);
        sbuf.append(" bGroupInfoReady:" + bGroupInfoReady);
        sbuf.append(" bHandshakeRequired:" + bHandshakeRequired);
        sbuf.append(">");
        return sbuf.toString();
	}
	
}
