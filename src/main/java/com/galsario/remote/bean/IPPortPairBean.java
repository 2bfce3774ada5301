package com.galsario.remote.bean;

import android.database.Cursor;
import android.text.TextUtils;

/**
 * An address and port the user added by hand (ServerStore table "addedip": _id, STAccount,
 * Address, Port).
 */
public class IPPortPairBean {
    private String ipAddress;
    private int port;

    public IPPortPairBean(Cursor cursor) {
        this.ipAddress = cursor.getString(cursor.getColumnIndex("Address"));
        this.port = cursor.getInt(cursor.getColumnIndex("Port"));
    }

    public String getIPAddress() {
        return ipAddress;
    }

    public int getPort() {
        return port;
    }

    /**
     * Same address text and same port, as ServerStore matches a saved pair.
     */
    public boolean isEqual(IPPortPairBean other) {
        return port == other.port && TextUtils.equals(ipAddress, other.ipAddress);
    }

    /**
     * A server to probe at this address; its IP is resolved later by updateMacIP.
     */
    public ServerBean toServerBean() {
        ServerBean server = new ServerBean();
        server.setMacAddr(ipAddress);
        server.setMacPort(port);
        return server;
    }
}
