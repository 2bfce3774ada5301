/*
 * Maps one relay element's attributes: address, port and source key are required, while the second
 * key and the API-address switch are optional.
 */
package com.galsario.remote.cloud.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * <relay src_key="" srskey="" ip_addr="" port="" />
 */
@Root(name = "relay")
public class FulongRelay {
	@Attribute
	private String ip_addr;

	@Attribute
	private String src_key;

	@Attribute(required = false)
	private String srskey;

	@Attribute
	private int port;
	
	@Attribute(required=false)
	private String useapiaddr;
	
	public String getIPAddr() {
		return ip_addr;
	}
	
	public String getSrcKey() {
		return src_key;
	}
	
	public String getSrsKey() {
		return srskey;
	}

	public int getPort() {
		return port;
	}
	
	/**
	 * True only for the text "1"; null or any other text, such as "0" or "yes", gives false.
	 */
	public boolean useAPIAddr()
	{
		return useapiaddr == null ? false : "1".equalsIgnoreCase(useapiaddr);
	}

	@Override
	public String toString() {
		// Debug text that starts with the identity hash in hex, e.g. "<1b6d3586 ip_addr:...
		// port:443 use_api_addr:null>"; unset fields print as "null".
		return new StringBuffer().append("<")
				.append(Integer.toHexString(hashCode()))
				.append(" ip_addr:" + ip_addr).append(" src_key:" + src_key)
				.append(" srs_key:" + srskey).append(" port:" + port)
				.append(" use_api_addr:" + useapiaddr)
				.append(">").toString();
	}

}
