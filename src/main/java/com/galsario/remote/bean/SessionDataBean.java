/*
 * Holds a data message with a plugin id, a message type, hotspot coordinates, a size and a raw
 * payload. getHeaderString hex-encodes the plugin id and message type, and toString dumps every
 * field with the payload in hex.
 */
package com.galsario.remote.bean;

import com.galsario.remote.utils.TypeConversion;

import java.io.Serializable;
import java.util.Locale;

public class SessionDataBean implements Serializable {
	static final long serialVersionUID = 1L;

	private int pluginId;
	private int msgType;
	private int hotspotx;
	private int hotspoty;
	private int datasize;
	/**
	 * setData stores the caller's array by reference without copying it, unlike
	 * SessionCmdBean.setRes.
	 */
	private byte[] data;

	/**
	 * A null data array makes the loop throw, and the catch prints it as "0x00".
	 */
	public String toString() {
		StringBuffer sbuf = new StringBuffer();
		StringBuffer hex = new StringBuffer("0x");
		try {
			for (byte val : this.data) {
				hex.append(String.format(Locale.US, "%02X", val));
			}
		} catch (Exception e) {
			hex.append("00");
		}
		
		sbuf.append(" pluginId:" + pluginId);
		sbuf.append(" msgType:" + msgType);
		sbuf.append(" hotspotx:" + hotspotx);
		sbuf.append(" hotspoty:" + hotspoty);
		sbuf.append(" datasize:" + datasize);
		sbuf.append(" data:" + hex.toString());
		
		return sbuf.toString();
	}

	public int getPluginId() {
		return pluginId;
	}

	public void setPluginId(int pluginId) {
		this.pluginId = pluginId;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public int getHotspotX() {
		return hotspotx;
	}

	public int getHotspotY() {
		return hotspoty;
	}

	public int getDataSize() {
		return datasize;
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public String getHeaderString() {
		return getHeaderString(pluginId, msgType);
	}

	/**
	 * Writes the two ints into an 8-byte buffer, pluginId first, and returns bytesToHexString of
	 * it; unlike the SessionCmdBean version, there is no wparam part.
	 */
	static public String getHeaderString(int pluginId, int msgType) {
		byte[] ba = new byte[8];
		int nOffset = 0;
        int i = 0;
        
		byte[] buf = TypeConversion.intToBytes(pluginId);
		for (i = 0; i < buf.length; i++) 
			ba[nOffset + i] = buf[i];
		nOffset += i;
		buf = TypeConversion.intToBytes(msgType);
		for (i = 0; i < buf.length; i++) 
			ba[nOffset + i] = buf[i];
		nOffset += i;
		
		return TypeConversion.bytesToHexString(ba);
	}

}
