/*
 * Checks that CRC8 gives the same value over a whole array, over part of an array, and when
 * continued from an earlier CRC.
 */
package cn.velbetia.java.data.verify;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class CRC8Test {

    @Test
    void wholeRangeAndChainedFormsAgree() {
        // table[0x00 ^ 0x01] = 0xFF, then table[0xFF ^ 0x02] = table[0xFD] = 0x81
        assertEquals((byte) 0x81, CRC8.calcCrc8(new byte[]{0x01, 0x02}));
        // The range 1, 2 covers only the 01 02 inside the padded array.
        assertEquals((byte) 0x81, CRC8.calcCrc8(new byte[]{0x09, 0x01, 0x02, 0x09}, 1, 2));
        // Passing the CRC of 01 as the starting value for 02 continues the same calculation.
        assertEquals((byte) 0x81, CRC8.calcCrc8(new byte[]{0x02}, 0, 1, CRC8.calcCrc8(new byte[]{0x01})));
    }
}
