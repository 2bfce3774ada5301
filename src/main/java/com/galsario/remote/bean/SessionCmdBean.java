/*
 * Represents a command message made of a plugin id, a message type, two int parameters and a
 * fixed-size reserved byte payload. getHeaderString hex-encodes the first three fields, and
 * toString dumps all of them, with the payload in hex.
 */
package com.galsario.remote.bean;

import com.galsario.remote.utils.TypeConversion;

import java.io.Serializable;
import java.util.Locale;

public class SessionCmdBean implements Serializable {
	/**
	 * setRes always allocates this many bytes, so once it has been set, getRes returns 52 bytes.
	 */
	private static final int MAX_RES_LEN = 52;
	static final long serialVersionUID = 1L;

	private short pluginId;
	private short msgType;
	private int wparam;
	private int lparam;
	private byte[] res = null;
	
	/**
	 * A null res makes the loop throw, and the catch prints it as "0x00".
	 */
	public String toString() {
		StringBuffer sbuf = new StringBuffer();
		StringBuffer hex = new StringBuffer("0x");
		try {
			for (byte val : this.res) {
				hex.append(String.format(Locale.US, "%02X", val));
			}
		} catch (Exception e) {
			hex.append("00");
		}
		
		sbuf.append(" pluginId:" + pluginId);
		sbuf.append(" msgType:" + msgType);
		sbuf.append(" wparam:" + wparam);
		sbuf.append(" lparam:" + lparam);
		sbuf.append(" res:" + hex.toString());

		return sbuf.toString();
	}
	
	public int getPluginId() {
		return pluginId;
	}

	public void setPluginId(short pluginId) {
		this.pluginId = pluginId;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(short msgType) {
		this.msgType = msgType;
	}

	public int getWparam() {
		return wparam;
	}

	public void setWparam(int wparam) {
		this.wparam = wparam;
	}

	public int getLparam() {
		return lparam;
	}

	public void setLparam(int lparam) {
		this.lparam = lparam;
	}

	public byte[] getRes() {
		return res;
	}

	/**
	 * Copies at most 52 bytes and zero-pads the rest: a 10-byte input leaves bytes 10 to 51 zero,
	 * and a 60-byte input loses its last 8. A null argument throws NullPointerException after the
	 * field has already been replaced with 52 zero bytes.
	 */
	public void setRes(byte[] res) {
		this.res = new byte[MAX_RES_LEN];
		int cpyLen = res.length > MAX_RES_LEN ? MAX_RES_LEN : res.length;
		
		for(int i = 0; i < cpyLen; i++) {
			this.res[i] = res[i];
		}
	}
	
	public String getHeaderString() {
		return getHeaderString(pluginId, msgType, wparam);
	}

	/**
	 * Packs pluginId, msgType and wparam back to back in that order into an 8-byte buffer, each
	 * taking as many bytes as TypeConversion returns for it, then renders the buffer with
	 * bytesToHexString.
	 */
	static public String getHeaderString(short pluginId, short msgType, int wparam) {
		byte[] ba = new byte[8];
		int nOffset = 0;
        int i = 0;
        
		byte[] buf = TypeConversion.shortToBytes(pluginId);
		for (i = 0; i < buf.length; i++) 
			ba[nOffset + i] = buf[i];
		nOffset += i;
		buf = TypeConversion.shortToBytes(msgType);
		for (i = 0; i < buf.length; i++) 
			ba[nOffset + i] = buf[i];
		nOffset += i;
		buf = TypeConversion.intToBytes(wparam);
		for (i = 0; i < buf.length; i++) 
			ba[nOffset + i] = buf[i];
		nOffset += i;
		
		return TypeConversion.bytesToHexString(ba);
	}
}
