/*
 * Checks that DataParser cuts a byte stream into start-to-end packets using the 0x7E start, 0x7F
 * end and 0x7D escape bytes set in setUp. Each packet reported through success is stored as
 * lowercase hex in packets. Bytes outside a packet are dropped, a new start byte restarts the
 * packet, and the escape check decides whether an escaped end byte closes it.
 */
package cn.velbetia.java.data;

import cn.velbetia.java.data.util.ByteUtil;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

class DataParserTest {

    /**
     * JUnit creates a new test instance for each method, so this list starts empty for each test,
     * while the parser settings are static and must be reset in setUp.
     */
    private final List<String> packets = new ArrayList<>();

    @BeforeEach
    void setUp() {
        DataParser.setPackageParams((byte) 0x7E, (byte) 0x7F, (byte) 0x7D);
        DataParser.setIsEscapeCheck(false);
        DataParser.setOnDataParser(new DataParser.OnDataParser() {
            @Override
            public void success(byte[] data) {
                packets.add(ByteUtil.toHexString(data));
            }

            @Override
            public void error(byte[] data) {
            }

            @Override
            public void noVerify(byte[] data) {
            }
        });
    }

    @Test
    void framesPacketsAcrossCallsDroppingNoiseAndRestartingOnStart() {
        // The packet starts in this call and ends in the next, so the parser keeps partial state
        // between calls. 0x11, 0x22 and later 0x33 lie outside any packet, and 7E 05 is dropped
        // when 0x7E comes again.
        DataParser.parse(new byte[]{0x11, 0x22, 0x7E, 0x01});
        DataParser.parse(new byte[]{0x02, 0x7F, 0x33, 0x7E, 0x05, 0x7E, 0x06, 0x7F});
        assertEquals(Arrays.asList("7e01027f", "7e067f"), packets);
    }

    @Test
    void escapedEndByteIsHonouredOnlyWithEscapeCheck() {
        // The parser keeps escape bytes in the packet it reports, as the expected hex shows.
        byte[] b = {0x7E, 0x01, 0x7D, 0x7F, 0x02, 0x7F};
        // With the escape check on, 7D 7F counts as data and the packet runs to the final 7F.
        DataParser.setIsEscapeCheck(true);
        DataParser.parse(b);
        // With it off, the first 7F ends the packet, and the trailing 02 7F has no start byte, so
        // it is dropped.
        DataParser.setIsEscapeCheck(false);
        DataParser.parse(b);
        assertEquals(Arrays.asList("7e017d7f027f", "7e017d7f"), packets);
    }
}
