package com.galsario.remote.codec;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * Message digests of raw bytes. Callers hash String.getBytes() in the platform charset, so the
 * same text always gives the same digest on one device.
 */
public final class Digests {

    private Digests() {
    }

    /**
     * 20-byte SHA-1 of the input.
     */
    public static byte[] sha1Digest(byte[] input) throws NoSuchAlgorithmException {
        return MessageDigest.getInstance("SHA-1").digest(input);
    }

    /**
     * 16-byte MD5 of the input.
     */
    public static byte[] md5Digest(byte[] input) throws NoSuchAlgorithmException {
        return MessageDigest.getInstance("MD5").digest(input);
    }

    /**
     * MD5 of the input as 32 lowercase hex characters, for example "d41d8cd98f00b204e9800998ecf8427e"
     * for no bytes.
     */
    public static String md5Hex(byte[] input) throws NoSuchAlgorithmException {
        byte[] md5 = md5Digest(input);
        StringBuilder hex = new StringBuilder(md5.length * 2);
        for (byte b : md5) {
            hex.append(String.format(Locale.US, "%02x", b));
        }
        return hex.toString();
    }

    /**
     * The password hash of the cloud login: the same SHA-1 as sha1Digest, as every other password
     * path uses.
     */
    public static byte[] digest(byte[] input) throws NoSuchAlgorithmException {
        return sha1Digest(input);
    }
}
