package com.galsario.remote.utils;

import java.util.regex.Pattern;

/**
 * Input checks for addresses, e-mail addresses and cloud URLs.
 */
public class StPattern {

    private static final String IPV4_PART = "(25[0-5]|2[0-4][0-9]|1[0-9][0-9]|[1-9]?[0-9])";
    private static final String IPV4 = "(" + IPV4_PART + "\\.){3}" + IPV4_PART;
    private static final String LABEL = "[a-z0-9]([a-z0-9-]{0,61}[a-z0-9])?";
    /** A dotted IPv4 address or a host name of one or more labels. */
    private static final String HOST = "(" + IPV4 + "|" + LABEL + "(\\." + LABEL + ")*)";
    private static final String PORT_PATH = "(:[0-9]{1,5})?(/\\S*)?";

    private static final Pattern IP_ADDRESS = Pattern.compile("^" + IPV4 + "$");
    private static final Pattern EMAIL = Pattern.compile(
            "^[a-z0-9+._%-]{1,256}@[a-z0-9][a-z0-9-]{0,64}(\\.[a-z0-9][a-z0-9-]{0,25})+$",
            Pattern.CASE_INSENSITIVE);
    private static final Pattern ADDRESS = Pattern.compile(
            "^([a-z][a-z0-9+.-]*://)?" + HOST + PORT_PATH + "$", Pattern.CASE_INSENSITIVE);
    private static final Pattern URL = Pattern.compile(
            "^(https://)?" + HOST + PORT_PATH + "$", Pattern.CASE_INSENSITIVE);

    /** A dotted IPv4 address such as "192.168.0.1". */
    public static boolean isIpAddress(String s) {
        return IP_ADDRESS.matcher(s).matches();
    }

    public static boolean isValidEmail(String s) {
        return EMAIL.matcher(s).matches();
    }

    /**
     * A cloud address: host or IPv4 with optional port and path, and no scheme other than
     * "https://". For example "https://cloud.example.com:8443/api" or "cloud.example.com".
     */
    public static boolean isValidUrl(String s) {
        return URL.matcher(s).matches();
    }

    /** A server address as typed: optional scheme, host or IPv4, optional port and path. */
    public static boolean isValidAddress(String s) {
        return ADDRESS.matcher(s).matches();
    }
}
