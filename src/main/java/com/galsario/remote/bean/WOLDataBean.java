package com.galsario.remote.bean;

import android.database.Cursor;

/**
 * Where to send a wake-on-LAN packet for a host (ServerStore table "macaddr": _id, STAccount,
 * UUID, MACAddress as a BLOB, Address, Port).
 */
public class WOLDataBean {
    private String ipAddress;
    private byte[] macAddress;
    private int port;

    public WOLDataBean(Cursor cursor) {
        this.macAddress = cursor.getBlob(cursor.getColumnIndex("MACAddress"));
        this.ipAddress = cursor.getString(cursor.getColumnIndex("Address"));
        this.port = cursor.getInt(cursor.getColumnIndex("Port"));
    }

    public String getIPAddress() {
        return ipAddress;
    }

    public byte[] getMACAddress() {
        return macAddress;
    }

    public int getPort() {
        return port;
    }
}
