package com.galsario.remote.utils;

import com.galsario.remote.cloud2.FulongContext;

/**
 * An account string as stored by the login screens: an e-mail address, optionally followed by
 * the marker "@@@@@@" and the address of the account's own cloud server, e.g.
 * "user@example.com@@@@@@cloud.example.com". As in the account forms, the marker counts only
 * when at least two characters come before it.
 */
public class Spid {
    private static final String MARKER = "@@@@@@";

    private final String value;
    private final String email;
    private final String serverAddress;

    public Spid(String account) {
        value = account != null ? account.trim() : "";
        int pos = value.indexOf(MARKER);
        if (pos > 1) {
            email = value.substring(0, pos);
            serverAddress = value.substring(pos + MARKER.length());
        } else {
            email = value;
            serverAddress = "";
        }
    }

    /** The e-mail address without the server suffix. */
    public String getEmail() {
        return email;
    }

    /** The name the cloud knows the account by: the e-mail address. */
    public String getId() {
        return email;
    }

    /** The whole account string, so accounts on different servers stay apart. */
    public String getValue() {
        return value;
    }

    /** The product line of the product the app currently runs as. */
    public FulongContext.ProductLine getProductLine() {
        return FulongContext.ProductLine.valueOf(Common.getProductType().name());
    }

    /** The embedded server address, or "" when the account uses the default cloud. */
    public String getServerAddress() {
        return serverAddress;
    }
}
