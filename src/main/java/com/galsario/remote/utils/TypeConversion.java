package com.galsario.remote.utils;

/**
 * Byte conversions for the structs exchanged with the native layer and the remote host
 * (whiteboard commands, session command and data headers, xpad profile sync). Numbers are
 * little-endian: the low byte comes first. Hex strings are lowercase.
 */
public class TypeConversion {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /** 0x1234 gives {0x34, 0x12}. */
    public static byte[] shortToBytes(short value) {
        return new byte[] { (byte) value, (byte) (value >> 8) };
    }

    /** 0x12345678 gives {0x78, 0x56, 0x34, 0x12}. */
    public static byte[] intToBytes(int value) {
        return new byte[] { (byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24) };
    }

    /** Reads 2 bytes at off; the inverse of shortToBytes. */
    public static short bytesToShort(byte[] buf, int off) {
        return (short) ((buf[off] & 0xFF) | ((buf[off + 1] & 0xFF) << 8));
    }

    /** Reads 4 bytes at off; the inverse of intToBytes. */
    public static int bytesToInt(byte[] buf, int off) {
        return (buf[off] & 0xFF) | ((buf[off + 1] & 0xFF) << 8)
                | ((buf[off + 2] & 0xFF) << 16) | ((buf[off + 3] & 0xFF) << 24);
    }

    public static int bytesToIntValue(byte[] buf, int off) {
        return bytesToInt(buf, off);
    }

    /** Two lowercase hex digits per byte, e.g. {0x0a, (byte) 0xff} gives "0aff". */
    public static String bytesToHexString(byte[] bytes) {
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            out[i * 2] = HEX[(bytes[i] >> 4) & 0x0F];
            out[i * 2 + 1] = HEX[bytes[i] & 0x0F];
        }
        return new String(out);
    }

    public static String bytesToHex(byte[] bytes) {
        return bytesToHexString(bytes);
    }

    public static String toHex(byte[] bytes) {
        return bytesToHexString(bytes);
    }

    public static String bytesToString(byte[] bytes) {
        return bytesToHexString(bytes);
    }

    /**
     * Decodes hex digits of either case, two per byte. An odd length or a non-hex character
     * throws NumberFormatException.
     */
    public static byte[] hexToBytes(String hex) {
        if (hex.length() % 2 != 0) {
            throw new NumberFormatException("odd hex length: " + hex.length());
        }
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            int hi = Character.digit(hex.charAt(i * 2), 16);
            int lo = Character.digit(hex.charAt(i * 2 + 1), 16);
            if (hi < 0 || lo < 0) {
                throw new NumberFormatException("not hex: " + hex);
            }
            out[i] = (byte) ((hi << 4) | lo);
        }
        return out;
    }

    /** A key given as a hex string. */
    public static byte[] toBytes(String key) {
        return hexToBytes(key);
    }

    public static byte[] parseKey(String key) {
        return hexToBytes(key);
    }
}
