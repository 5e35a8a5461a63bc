/*
 * Checks SumCheck's two-byte big-endian sum over part of a packet and its comparison against an
 * expected sum.
 */
package cn.velbetia.java.data.verify;

import org.junit.jupiter.api.Test;

import java.util.Arrays;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SumCheckTest {

    @Test
    void sumsAndChecksTwoByteSums() {
        byte[] packet = {0x7E, 0x01, 0x02, (byte) 0xFF, 0x01, 0x02, 0x7F};
        // The two numbers count bytes skipped at the front and the back. Skipping 7E and then 01
        // 02 7F leaves 01 02 FF, which sums to 0x0102.
        assertArrayEquals(new byte[]{0x01, 0x02}, SumCheck.getCheckSum(packet, 1, 3));
        assertTrue(SumCheck.checkSum(packet, 1, 3, new byte[]{0x01, 0x02}));
        assertFalse(SumCheck.checkSum(packet, 1, 3, new byte[]{0x01, 0x03}));
        // The string form sums the bytes that the hex encodes, 01 + 02 + ff = 0x0102, and returns
        // the result as hex.
        assertEquals("0102", SumCheck.checkSum("0102ff"));
    }

    @Test
    void sumOverFFFFKeepsItsLowByte() {
        // Only the low 16 bits of the sum are kept, so the carry into the third byte is lost.
        byte[] b = new byte[258];
        Arrays.fill(b, (byte) 0xFF);
        // 258 * 0xFF = 0x100FE
        assertArrayEquals(new byte[]{0x00, (byte) 0xFE}, SumCheck.getCheckSum(b, 0, 0));
    }
}
