/*
 * Holds the connection record for one remote host: address and port, hardware address, keys,
 * credentials, display resolution, an authentication bit set and online and status flags. Rows are
 * loaded through the Cursor constructor and written back through toContentValue, with the touch
 * mode stored as its enum ordinal in both directions. Derived values are not kept in sync
 * automatically. macIP is refreshed only by updateMacIP after setMacAddr, and the pixel size only
 * by calculateWidthAndHeight after setMacResolution, so callers must run these before reading
 * getMacIP or the resolution getters. The isSame* methods compare two records field by field for
 * matching.
 */
package com.galsario.remote.bean;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.galsario.remote.player.SessionEventHandler;
import com.galsario.remote.utils.Common;
import com.galsario.remote.utils.StPattern;
import com.galsario.remote.utils.TypeConversion;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Locale;

import proguard.annotation.Keep;

public class ServerBean implements Serializable, Cloneable {	
	private static final long serialVersionUID = 0x01l;
	
	// server type
	public static final int SERVER_TYPE_UNDEFINED = -1;
	public static final int SERVER_TYPE_IPAD = 0;
	public static final int SERVER_TYPE_IPHONE = 1;
	public static final int SERVER_TYPE_ANDROID = 2;
	public static final int SERVER_TYPE_MAC = 3;
	public static final int SERVER_TYPE_LINUX = 4;
	public static final int SERVER_TYPE_WIN = 5;
	public static final int SERVER_TYPE_IPODTOUCH = 6;
	
	// save type
	public static final int SAVE_TYPE_UNKNOWN = 0;
	public static final int SAVE_TYPE_MANUAL_ADDED = 1;
	
    // network ip type
	public static final int NETDEV_TYPE_UNKNOWN	= -1;
	/**
	 * Values for macNetDevType, which starts at NETDEV_TYPE_UNKNOWN in every new bean.
	 */
	public static final int NETDEV_TYPE_LAN		= 0;
	public static final int NETDEV_TYPE_WLAN	= 1;
	public static final int NETDEV_TYPE_WWAN	= 2;
	
	// work type
	public static final int WORK_TYPE_UNKNOWN	= 0;
	/**
	 * Values for macWorkType; workTypeToString names 1 and 2 and reports anything else, including
	 * the default 0, as UNKNOWN.
	 */
	public static final int WORK_TYPE_DIRECT	= 1;
	public static final int WORK_TYPE_RELAY		= 2;
	
	// (RDP) no thing
	public static final int IRIS_CAPABILITY_NONE = 0;
	// (RDP) support secure channel on LAN
	public static final int IRIS_CAPABILITY_SSL_LAN = (1 << 0);
	
	/**
	 * Bits combined into macForceAuth and tested by isV3Auth, isOscRequired, isPWDRequired and
	 * isSeurityRequired; several may be set at once.
	 */
	public static final int FORCE_AUTH_MASK_NONE = 0;
	public static final int FORCE_AUTH_MASK_SPID = (1 << 0);		// Sub-Partner
	public static final int FORCE_AUTH_MASK_SYSTEM = (1 << 1);		// System Account
	public static final int FORCE_AUTH_MASK_SECURITY = (1 << 2);	// Security Code
	public static final int FORCE_AUTH_MASK_SYSTEM_OSC = (1 << 3);	// OSC (System Account with Security Code)
	public static final int FORCE_AUTH_MASK_V3STREAMER = (1 << 4);	// Indicate V3Stream

	private long id;	
	private String macName;
	private String macUid;
	/**
	 * Holds only a string accepted by StPattern.isIpAddress, or null; setMacIP enforces this, and
	 * updateMacIP fills it from macAddr.
	 */
	private String macIP;
	/**
	 * The address as entered or stored, either an IP literal or a host name; it is persisted,
	 * while macIP is not.
	 */
	private String macAddr;
	/**
	 * Raw hardware address bytes; getMacHWAddrString renders them colon-separated and
	 * setMacHWAddr(String) parses that form back.
	 */
	private byte[] macHWAddr;
	private String macPwd;
	private String macRelayKey;
	private String macRSAConnectPwd;
	private String macKind;
	private byte[] macGroupKey;
	private String macSharedToken;
	private String macSharedSpid;
	private byte[] macAuthKey;
	private String macSharedCredential;
	
	private String macSCUUid;
    private byte[] macHelloKey;
    private byte[] macProbeKey;
	private String macOsDomain;
	private String macOsAcct;
	private String macOsPwd;
	private byte[] macPersonalCode;
	
    private boolean macIsShared = false;
	private boolean macIsGroup = false;
	private int macNetDevType = NETDEV_TYPE_UNKNOWN;
	/**
	 * Set to 6783 by the no-arg constructor, and by setMacPortString when parsing fails.
	 */
	private int macPort;
	private boolean macOnline;
	/**
	 * Neither constructor assigns this, so a new bean starts at 0, which is the SERVER_TYPE_IPAD
	 * value.
	 */
	public int macServerType;
	/**
	 * One of the keys handled by calculateWidthAndHeight, such as "1280_720" or "client_native";
	 * the default "server_native" maps to 0 x 0 there.
	 */
	private String macResolution;
	/**
	 * Derived only by calculateWidthAndHeight, together with macResolutionHeight; both stay 0
	 * until it runs.
	 */
	private int macResolutionWidth;
	private int macResolutionHeight;
	private boolean macLanSSL = false;
	/**
	 * Created lazily by setMacServerStatus; getMacServerStatus treats null as false.
	 */
	private BEServerPack macBePack;
	private int macWorkType;
	private SessionEventHandler.TouchMode macSessionTouchMode;
	/**
	 * Bit set of FORCE_AUTH_MASK_* values.
	 */
	private int macForceAuth;
	private int macRDPType = 0;
	private boolean mUseApiAddr;

	@Keep
	public class BEServerPack implements Serializable {
		private static final long serialVersionUID = 1L;
		public boolean macServerStatus = false;
    } // end of class BEServerPack

	/**
	 * Defaults for a record not loaded from storage: port 6783, "server_native" resolution and an
	 * undefined touch mode; other fields stay null, zero or false.
	 */
	public ServerBean() {
		macPort = 6783;
		macResolution = "server_native";
		macSessionTouchMode = SessionEventHandler.TouchMode.UNDEFINED_MODE;
		macRDPType = 0;
	}
	
	/**
	 * Reads one stored row by column position from a cursor already positioned on a row; columns 4
	 * and 9 are not read, and fields that are not persisted (keys, IP, credentials) stay null.
	 */
	public ServerBean(Cursor cursor) {
		this.id = cursor.getInt(0);
		this.macName = cursor.getString(1);
		this.macUid = cursor.getString(2);
		this.macResolution = cursor.getString(3);
		this.macPort = cursor.getInt(5);
		this.macForceAuth = cursor.getInt(6);
		this.macAddr = cursor.getString(7);
		this.macHWAddr = cursor.getBlob(8);
		
		// The stored int is the enum ordinal written by toContentValue; a value outside values()
		// throws ArrayIndexOutOfBoundsException, and reordering the enum constants changes what
		// stored rows mean.
		this.macSessionTouchMode = SessionEventHandler.TouchMode.values()[cursor.getInt(10)];
	}
	
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getMacName() {
		return macName;
	}

	public void setMacName(String macName) {
		this.macName = macName;
	}

	public byte[] getMacHWAddr() {
		return macHWAddr;
	}
	
	public void setMacSCUUID(String scUUID) {
		this.macSCUUid = scUUID;
	}
	
	public String getMacSCUUID() {
		return this.macSCUUid;
	}

    public void setMacHelloKey(byte[] valueKey) {
        this.macHelloKey = valueKey;
    }

    public byte[] getMacHelloKey() {
        return this.macHelloKey;
    }

	public void setMacOsDomain(String value) {
		this.macOsDomain = value;
	}

	public String getMacOsDomain() {
		return this.macOsDomain;
	}

	public void setMacOsAcct(String value) {
		this.macOsAcct = value;
	}

	public String getMacOsAcct() {
		return this.macOsAcct;
	}

	public void setMacOsPwd(String value) {
		this.macOsPwd = value;
	}

	public String getMacOsPwd() {
		return this.macOsPwd;
	}

	public void setMacPersonalCode(byte[] value) {
		this.macPersonalCode = value;
	}

	public byte[] getMacPersonalCode() {
		return this.macPersonalCode;
	}

	public void setMacAuthKey(byte[] valueKey) {
		this.macAuthKey = valueKey;
	}

	public byte[] getMacAuthKey() {
		return this.macAuthKey;
	}
	
	public void setSharedCredential(String value) {
		this.macSharedCredential = value;
	}
	
	public String getSharedCredential() {
		return this.macSharedCredential;
	}
	
	/**
	 * Formats each byte as two uppercase hex digits plus a colon, then turns the trailing colon
	 * into a space and trims it, so {0x00, 0x1A, 0xFF} becomes "00:1A:FF". A null array throws in
	 * the loop and an empty one fails at setCharAt(-1); both reach the catch and yield "NULL".
	 */
	public String getMacHWAddrString() {
		StringBuffer sbuf = new StringBuffer();
		try {
			for (byte val : this.macHWAddr) {
				sbuf.append(String.format(Locale.US, "%02X:", val));
			}
			sbuf.setCharAt(sbuf.length() - 1, ' ');
		} catch (Exception e) {
			sbuf.append("NULL");
		}
		
		return sbuf.toString().trim();
	}
	
	public void setMacHWAddr(byte[] macHWAddr) {
		this.macHWAddr = macHWAddr;
	}
	
	/**
	 * Accepts the colon- or space-separated form, e.g. "00:1A:FF" or "00 1A FF", joins the pieces
	 * into "001AFF" and converts that with TypeConversion.hexToBytes. Null or empty input returns
	 * without touching the field, and a conversion error is printed while the previous bytes are
	 * kept, since the assignment comes after the conversion.
	 */
	public void setMacHWAddr(String macHWAddrString) {
		if (TextUtils.isEmpty(macHWAddrString)) 
			return;
		try {
			String hex = macHWAddrString;
			String[] eles = macHWAddrString.split(":| ");
			if (eles != null && eles.length > 0) {
				hex = "";
				for(int i = 0; i < eles.length; i++) 
					hex = hex + eles[i];
			}
			
			this.macHWAddr = TypeConversion.hexToBytes(hex);
		} catch (Exception e) {
            e.printStackTrace();
        }
	}
	
	public boolean isShared() {
		return macIsShared;
	}
	
	public void setIsShared(boolean macIsShared) {
		this.macIsShared = macIsShared;
	}
	
    public boolean isGroup() {
		return macIsGroup;
	}
	
	public void setIsGroup(boolean macIsGroup) {
		this.macIsGroup = macIsGroup;
	}

	public void setMacGroupKey(byte[] macGroupKey) {
	    this.macGroupKey = macGroupKey;
	}
	
	public byte[] getMacGroupKey() {
	    return this.macGroupKey;
	}
	
	public void setSharedToken(String value) {
		this.macSharedToken = value;
	}
	
    public void setSharedSpid(String value) {
    	this.macSharedSpid = value;
    }
    
    public String getSharedToken() {
    	return this.macSharedToken;
    }
    
	public String getSharedSpid() {
		return this.macSharedSpid;
	}

	public void updateMacIP() {
		if (null != macAddr) {
	    	if(StPattern.isIpAddress(macAddr.toString())) {
				// case 1: the address is an IP string
				this.setMacIP(macAddr);
	    	} else {
				// case 2: the address is a host name
				try {
					this.setMacIP(InetAddress.getByName(macAddr).getHostAddress());
				} catch (UnknownHostException e) {
					this.setMacIP("0.0.0.0");
				}
	    	}
		}
	}
	
	public String getMacIP() {
		return macIP;
	}

	/**
	 * Keeps the value only if StPattern.isIpAddress accepts it, so passing a host name clears the
	 * field to null instead of storing it.
	 */
	public void setMacIP(String macIP) {
		if(macIP == null) {
			this.macIP = null;
		} else {
			if (StPattern.isIpAddress(macIP)) {
				this.macIP = macIP;
			} else {
				this.macIP = null;
			}
		}
	}

	public String getMacAddr() {
		return macAddr;
	}

	public void setMacAddr(String macAddr) {
		this.macAddr = macAddr;
	}

	public String getMacPwd() {
		return macPwd;
	}

	public void setMacPwd(String macPwd) {
		this.macPwd = macPwd;
	}
	
	public String getMacRelayKey() {
		return macRelayKey;
	}

	public void setMacRelayKey(String macRelayKey) {
		this.macRelayKey = macRelayKey;
	}
	
	public String getMacRSAConnectPwd() {
		return macRSAConnectPwd;
	}

	public void setMacRSAConnectPwd(String macRSAConnectPwd) {
		this.macRSAConnectPwd = macRSAConnectPwd;
	}
	
	public int getMacNetDevType() {
		return macNetDevType;
	}

	public void setMacNetDevType(int macNetDevType) {
		this.macNetDevType = macNetDevType;
	}
	
	public int getMacPort() {
		return macPort;
	}

	/**
	 * Returns the decimal form of macPort, e.g. 6783 gives "6783".
	 */
	public String getMacPortString() {
		String macPortString = null;
		try {
			macPortString = Integer.toString(macPort);
		} catch (Exception e) {		
		}
		return macPortString;
	}
	
	public void setMacPort(int macPort) {
		this.macPort = macPort;
	}
	
	/**
	 * The port is reset to 6783 before parsing, so a null or non-numeric string leaves the default
	 * rather than the previous port; e.g. "5900" gives 5900 and "abc" gives 6783.
	 */
	public void setMacPortString(String macPortString) {
		try {
			// set the default port
			macPort = 6783;
			macPort = Integer.parseInt(macPortString);
		} catch (Exception e) {
		}
	}

	public void setMacKind(String macKind) {
		this.macKind = macKind;
	}

	public String getMacKind() {
		return macKind;
	}
	
	public String getMacResolution() {
		return macResolution;
	}

	public void setMacResolution(String macResolution) {
		this.macResolution = macResolution;
	}
	
	/**
	 * Maps macResolution to pixel sizes and must be rerun after every setMacResolution.
	 * "client_native" takes the device metrics with the longer side as width, so a 1080 x 2340
	 * portrait screen gives 2340 x 1080, and falls back to 1024 x 768 if the metrics cannot be
	 * read. Any unlisted value, including the default "server_native" and null, gives 0 x 0.
	 */
	public void calculateWidthAndHeight() {
		if ("800_600".equals(macResolution)) {
			macResolutionWidth = 800;
			macResolutionHeight = 600;
		} else if ("1024_600".equals(macResolution)) {
			macResolutionWidth = 1024;
			macResolutionHeight = 600;
		} else if ("1024_768".equals(macResolution)) {
			macResolutionWidth = 1024;
			macResolutionHeight = 768;
		} else if ("1280_720".equals(macResolution)) {
			macResolutionWidth = 1280;
			macResolutionHeight = 720;
		} else if ("1280_768".equals(macResolution)) {
			macResolutionWidth = 1280;
			macResolutionHeight = 768;
		} else if ("1280_800".equals(macResolution)) {
			macResolutionWidth = 1280;
			macResolutionHeight = 800;
		} else if ("1366_768".equals(macResolution)) {
			macResolutionWidth = 1366;
			macResolutionHeight = 768;
		} else if ("1920_1080".equals(macResolution)) {
			macResolutionWidth = 1920;
			macResolutionHeight = 1080;
		} else if ("client_native".equals(macResolution)) {
			try {
				DisplayMetrics metrics = Common.getDisplayMetrics();
				macResolutionWidth = Math.max(metrics.widthPixels, metrics.heightPixels);
				macResolutionHeight = Math.min(metrics.widthPixels, metrics.heightPixels);
			} catch (Exception e) {
				macResolutionWidth = 1024;
				macResolutionHeight = 768;
			}
		} else {
			macResolutionWidth = 0;
			macResolutionHeight = 0;
		}
	}
	
	public int getResolutionWidth() {
		return macResolutionWidth;
	}

	public int getResolutionHeight() {
		return macResolutionHeight;
	}

	public boolean getMacOnline() {
		return macOnline;
	}

	public void setMacOnline(boolean macOnline) {
		this.macOnline = macOnline;
	}
	
	public boolean getMacIsLanSSL() {
		return macLanSSL;
	}
	
	public void setMacIsLanSSL(boolean macLanSSL) {
		this.macLanSSL = macLanSSL;
	}
	
	/**
	 * Tests bit 0 (IRIS_CAPABILITY_SSL_LAN) of a capability mask and ignores the other bits: 3
	 * sets true, 2 sets false.
	 */
	public void setMacIsLanSSL(int capabilities) {
		int capability = capabilities & ServerBean.IRIS_CAPABILITY_SSL_LAN;
		if (capability == ServerBean.IRIS_CAPABILITY_SSL_LAN)
			this.macLanSSL = true;
		else
			this.macLanSSL = false;
	}
	
	public void setMacBeServerPack(BEServerPack bePack) {
		this.macBePack = bePack;
	}

	public BEServerPack getMacBeServerPack() {
		return this.macBePack;
	}

	/**
	 * Returns false until setMacServerStatus or setMacBeServerPack has supplied a pack.
	 */
	public boolean getMacServerStatus() {
		return (macBePack == null) ? false : macBePack.macServerStatus;
	}

	/**
	 * Synchronized so that two threads setting the status at once cannot each create a separate
	 * pack and lose one of the values.
	 */
	public synchronized void setMacServerStatus(boolean value) {
		// init bePack when value is assigned
		if (macBePack == null) 
			macBePack = new BEServerPack();
		
		macBePack.macServerStatus = value;
	}
	
	
	public int getMacServerType() {
		return macServerType;
	}

	public void setMacServerType(int macLastServerType) {
		this.macServerType = macLastServerType;
	}
	
	public String getMacUid() {
		return macUid;
	}

	public void setMacUid(String macUid) {
		this.macUid = macUid;
	}
	
	public int getMacWorkType() {
		return macWorkType;
	}

	public void setMacWorkType(int macWorkType) {
		this.macWorkType = macWorkType;
	}
	
	public void setMacSessionTouchMode(SessionEventHandler.TouchMode mode) {
		this.macSessionTouchMode = mode;
	}
	
	public SessionEventHandler.TouchMode getMacSessionTouchMode() {
		return this.macSessionTouchMode;
	}
	
	public int getMacForceAuth() {
		return macForceAuth;
	}

	public void setMacForceAuth(int macForceAuth) {
		this.macForceAuth = macForceAuth;
	}
	
	/**
	 * Each of these tests one bit of macForceAuth. For 0x11, isV3Auth (bit 4) and isPWDRequired
	 * (the SPID bit 0) are true, while isOscRequired (bit 3) and isSeurityRequired (bit 2) are
	 * false. No method here tests FORCE_AUTH_MASK_SYSTEM.
	 */
	public boolean isV3Auth() {
		return ((getMacForceAuth() & FORCE_AUTH_MASK_V3STREAMER) > 0);
	}
	
	public boolean isOscRequired() {
		return ((getMacForceAuth() & FORCE_AUTH_MASK_SYSTEM_OSC) > 0);
	}
	
	public boolean isPWDRequired() {
		return ((getMacForceAuth() & FORCE_AUTH_MASK_SPID) > 0);
	}
	
	public boolean isSeurityRequired() {
		return ((getMacForceAuth() & FORCE_AUTH_MASK_SECURITY) > 0);
	}
	
	@Override
	public Object clone() {
		Object clone = null;
		try {
			clone = super.clone();
		} catch (CloneNotSupportedException e) {
		}
		return clone;
	}

	/**
	 * Builds the row written to storage. Keys, credentials, macIP and the status flags are not
	 * included, so a reload through the Cursor constructor loses them. macSessionTouchMode must
	 * not be null here, since its ordinal is taken.
	 */
	public ContentValues toContentValue() {
		ContentValues values = new ContentValues();
		values.put("Name", macName);
		values.put("UUID", macUid);
		values.put("Resolution", macResolution);
		values.put("Port", macPort);
		values.put("Auth", macForceAuth);
		values.put("Address", macAddr);
		values.put("MACAddress", macHWAddr);
		values.put("TouchMode", macSessionTouchMode.ordinal());
		return values;
	}

	/**
	 * Diagnostic dump in which key fields print only whether they are set; the hardware address
	 * goes through getMacHWAddrString and the server status through the null-safe getter.
	 */
	public String toString() {
		StringBuffer sbuf = new StringBuffer();
		sbuf.append("@" + Integer.toString(hashCode()));
        sbuf.append(" name:" + "<" + macName + ">");
        sbuf.append(" online:" + macOnline);
        sbuf.append(" addr:" + macAddr);
        sbuf.append(" IP:" + macIP);
        sbuf.append(" HWAddr:" + "<" + getMacHWAddrString() + ">");
        sbuf.append(" Port:" + macPort);
        sbuf.append(" UUID:" + macUid);
        sbuf.append(" SC_UUID:" + macSCUUid);
        sbuf.append(" relayKey:" + (macRelayKey != null ? "<set>" : "null"));
        sbuf.append(" netDevType:" + macNetDevType);
        sbuf.append(" workType:" + macWorkType);
        sbuf.append(" macIsGroup:" + macIsGroup);
        sbuf.append(" macGroupKey:" + (macGroupKey != null ? "<set>" : "null"));
        sbuf.append(" isSupportLanSSL:" + macLanSSL);
        sbuf.append(" serverType:" + macServerType);
        sbuf.append(" serverStatus:" + getMacServerStatus());
        sbuf.append(" resolution:" + macResolution);
        sbuf.append(" auth:" + macForceAuth);
        sbuf.append(" RDPType:" + macRDPType);
        sbuf.append(" macHelloKey:" + (macHelloKey != null ? "<set>" : "null"));
        sbuf.append(" macProbeKey:" + (macProbeKey != null ? "<set>" : "null"));
        return sbuf.toString();
	}

	/**
	 * Shorter one-line form with the hash in hex, IP and port together, and the work type given as
	 * a name via workTypeToString.
	 */
	public String toLessString() {
		StringBuffer sbuf = new StringBuffer();
		sbuf.append("<" + Integer.toHexString(hashCode()));
        sbuf.append(" name:" + "[" + macName + "]");
        sbuf.append(" IP:" + "[" + macIP + ":" + macPort + "]");
        sbuf.append(" relayKey:" + (macRelayKey != null ? "<set>" : "null"));
        sbuf.append(" type:" + workTypeToString(getMacWorkType()));
        sbuf.append(" online:" + Boolean.toString(macOnline));
        sbuf.append(" group:" + Boolean.toString(macIsGroup));
        sbuf.append(" auth:" + macForceAuth);
        sbuf.append(" OsAcct:" + this.macOsAcct);
        sbuf.append(">");
        return sbuf.toString();
	}
	
	/**
	 * Each isSame* returns false when other is null. isSameUid, isSameIp and isSameAddr also
	 * return false when the other bean's value is empty, and only isSameUid ignores case.
	 */
	public boolean isSameUid(ServerBean other) {
		return (other != null && !TextUtils.isEmpty(other.getMacUid())) ? other
				.getMacUid().equalsIgnoreCase(this.getMacUid()) : false;
	} 
	
	public boolean isSameIp(ServerBean other) {
		return (other != null && !TextUtils.isEmpty(other.getMacIP())) ? other
				.getMacIP().equals(this.getMacIP()) : false;
	}

	/**
	 * Compares contents with Arrays.equals, so equal bytes held in separate arrays match, while a
	 * null array on this side never matches a non-null one.
	 */
	public boolean isSameHWAddr(ServerBean other) {
		return (other != null && other.getMacHWAddr() != null) ? 
				Arrays.equals(this.getMacHWAddr() , other.getMacHWAddr()) : false;
	}
	
	public boolean isSameAddr(ServerBean other) {
		return (other != null && !TextUtils.isEmpty(other.getMacAddr())) ? other
				.getMacAddr().equals(this.getMacAddr()) : false;
	}
	
	/**
	 * A port of 0 on the other bean never matches, even if this bean's port is also 0.
	 */
	public boolean isSamePort(ServerBean other) {
		return (other != null && other.getMacPort() != 0 && other.getMacPort() == this
				.getMacPort()) ? true : false;
	}
	
	public int getMacRDPType() {
		return macRDPType;
	}

	public void setMacRDPType(int macRDPType) {
		this.macRDPType = macRDPType;
	}
	
	public void setMacProbeKey(byte[] valueKey) {
		this.macProbeKey = valueKey;
	}

	public byte[] getMacProbeKey() {
		return this.macProbeKey;
	}
	
	public void setMacUseApiAddr(boolean value) {
		this.mUseApiAddr = value;
	}

	public boolean getMacUseApiAddr() {
		return this.mUseApiAddr;
	}

	/**
	 * Only WORK_TYPE_DIRECT and WORK_TYPE_RELAY have names; every other value, including
	 * WORK_TYPE_UNKNOWN, yields "UNKNOWN".
	 */
	public static String workTypeToString(int type) {
	    String str_type = "UNKNOWN";
	    switch (type) {
        case ServerBean.WORK_TYPE_DIRECT:
            str_type = "DIRECT";
            break;
        case ServerBean.WORK_TYPE_RELAY:
            str_type = "RELAY";
            break;
        default:
        }
	    return str_type;
	}
}
