package com.galsario.remote.codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.math.BigInteger;

import org.junit.Test;

/**
 * The cloud API and the stored keys depend on these exact digests and on the lowercase hex form.
 */
public class DigestsTest {

    private static String hex(byte[] bytes) {
        return String.format("%0" + (bytes.length * 2) + "x", new BigInteger(1, bytes));
    }

    @Test
    public void sha1AndDigestAreSha1() throws Exception {
        byte[] abc = "abc".getBytes("US-ASCII");
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", hex(Digests.sha1Digest(abc)));
        assertArrayEquals(Digests.sha1Digest(abc), Digests.digest(abc));
    }

    @Test
    public void md5HexIs32LowercaseCharacters() throws Exception {
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", Digests.md5Hex(new byte[0]));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Digests.md5Hex("abc".getBytes("US-ASCII")));
        assertEquals(hex(Digests.md5Digest("abc".getBytes("US-ASCII"))), Digests.md5Hex("abc".getBytes("US-ASCII")));
    }
}
