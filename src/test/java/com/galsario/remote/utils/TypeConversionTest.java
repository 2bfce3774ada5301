package com.galsario.remote.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.galsario.remote.bean.SessionCmdBean;
import com.galsario.remote.bean.SessionDataBean;

import org.junit.Test;

/**
 * The native layer and the remote host read these structs little-endian, and the whiteboard
 * matches command headers by their hex strings.
 */
public class TypeConversionTest {

    @Test
    public void numbersAreLittleEndianAndRoundTrip() {
        assertArrayEquals(new byte[] { 0x34, 0x12 }, TypeConversion.shortToBytes((short) 0x1234));
        assertArrayEquals(new byte[] { 0x78, 0x56, 0x34, 0x12 }, TypeConversion.intToBytes(0x12345678));

        byte[] buf = new byte[6];
        System.arraycopy(TypeConversion.shortToBytes((short) -2), 0, buf, 0, 2);
        System.arraycopy(TypeConversion.intToBytes(0x8000EFFD), 0, buf, 2, 4);
        assertEquals((short) -2, TypeConversion.bytesToShort(buf, 0));
        assertEquals(0x8000EFFD, TypeConversion.bytesToInt(buf, 2));
        assertEquals(0x8000EFFD, TypeConversion.bytesToIntValue(buf, 2));
    }

    @Test
    public void profileSyncHeaderIsReadAtItsOffsets() {
        byte[] pkt = new byte[84];
        System.arraycopy(TypeConversion.intToBytes(2), 0, pkt, 76, 4);
        System.arraycopy(TypeConversion.intToBytes(300), 0, pkt, 80, 4);
        assertEquals(2, TypeConversion.bytesToInt(pkt, 76));
        assertEquals(300, TypeConversion.bytesToInt(pkt, 80));
    }

    @Test
    public void commandHeadersAreLowercaseHexOfTheLittleEndianFields() {
        assertEquals("1000010010800000", SessionCmdBean.getHeaderString((short) 0x0010, (short) 0x0001, 0x8010));
        assertEquals("1000000001000000", SessionDataBean.getHeaderString(0x0010, 0x0001));
    }

    @Test(expected = NumberFormatException.class)
    public void badHexThrows() {
        TypeConversion.hexToBytes("0g");
    }
}
