package com.galsario.remote.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static network helpers: connectivity, the device MAC address and IPv4 conversion.
 */
public class NetworkHelper {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Main");

    /** True when an active network is connected. */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The hardware address of the first non-loopback interface that reports one, or null. Recent
     * platforms hide it from apps, so null is the usual result there.
     */
    public static byte[] getMacAddressBytes(Context context) {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (nif.isLoopback()) {
                    continue;
                }
                byte[] mac = nif.getHardwareAddress();
                if (mac != null && mac.length == 6) {
                    return mac;
                }
            }
        } catch (Exception e) {
            LOG.error("getMacAddressBytes", e);
        }
        return null;
    }

    /** The MAC address as "AA:BB:CC:DD:EE:FF", or defaultMac when none can be read. */
    public static String getMacAddress(Context context, String defaultMac) {
        byte[] mac = getMacAddressBytes(context);
        if (mac == null) {
            return defaultMac;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < mac.length; i++) {
            if (i > 0) {
                sb.append(':');
            }
            sb.append(String.format(Locale.US, "%02X", mac[i] & 0xFF));
        }
        return sb.toString();
    }

    /** "192.168.1.2" gives 0xC0A80102: the first part is the highest byte. */
    public static long ipToLong(String dottedIPv4) {
        long result = 0;
        for (String part : dottedIPv4.split("\\.")) {
            result = (result << 8) | (Integer.parseInt(part) & 0xFF);
        }
        return result;
    }
}
