/*
 * Pins ByteUtil's conversions between bytes, integers and hex strings, and its escape removal,
 * which replaces each given byte pair with its raw byte.
 */
package cn.velbetia.java.data.util;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

class ByteUtilTest {

    @Test
    void convertsBetweenBytesAndHex() {
        assertEquals("0a", ByteUtil.toHexString((byte) 0x0A));
        assertEquals("00ff7e", ByteUtil.toHexString(new byte[]{0x00, (byte) 0xFF, 0x7E}));
        // The hex of the int is left-padded with zeros to the given width: 0x1A at width 4 gives
        // 001a.
        assertEquals("001a", ByteUtil.toHexString(0x1A, 4));
        // An odd-length hex string is read as if it had a leading 0: abc becomes 0a bc.
        assertArrayEquals(new byte[]{0x0A, (byte) 0xBC}, ByteUtil.hexToByte("abc"));
        assertEquals("01 fe ", ByteUtil.printByteToHexString(new byte[]{0x01, (byte) 0xFE}));
        assertEquals("3412", ByteUtil.swapHighLow(new byte[]{0x12, 0x34}));
        assertArrayEquals(new byte[]{0x12, 0x34}, ByteUtil.shortToByteArray((short) 0x1234));
        // The end index is inclusive: indexes 1 to 3 of 1 2 3 4 5 give 2 3 4.
        assertArrayEquals(new byte[]{2, 3, 4}, ByteUtil.extract(new byte[]{1, 2, 3, 4, 5}, 1, 3));
        assertEquals(255, (int) ByteUtil.byteToInteger((byte) 0xFF));
    }

    @Test
    void wipesEscapeCharsOnlyAtByteBoundaries() {
        // Matching works on whole bytes, not on hex text: 17d5e0 contains 7d5e only across byte
        // boundaries, so the array comes back unchanged.
        byte[] b = {0x17, (byte) 0xD5, (byte) 0xE0};
        assertArrayEquals(b, ByteUtil.wipeEscapeChar(b, new String[]{"7D5E", "7E"}));
        // Several pairs can be given in one call: 7D 5E becomes 7E, and 7D 5D becomes 7D.
        assertArrayEquals(new byte[]{0x01, 0x7E, 0x7D, 0x02},
                ByteUtil.wipeEscapeChar(new byte[]{0x01, 0x7D, 0x5E, 0x7D, 0x5D, 0x02},
                        new String[]{"7D5E", "7E"}, new String[]{"7D5D", "7D"}));
    }
}
