/*
 * Unit checks of the conv helpers, with no app running: 4-byte round trip, signal text round trip
 * and bounded string copy.
 */
package com.valdevio.tcont;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The byte and number rules that the panel exchanges rest on. */
public class ConvTest {
    @Test
    public void aFourByteValueWithItsTopBitSetPacksBackAsItWasRead() {
        // The last byte, 0x80, has its top bit set. Reading it as int4 and packing it again must
        // give the same four bytes.
        byte[] read = {(byte) 0xFE, (byte) 0xFF, (byte) 0xFF, (byte) 0x80};
        byte[] packed = new byte[4];
        new conv.packer(packed, 0).int4(new conv.parser(read, 0).int4());
        assertArrayEquals(read, packed);
    }

    @Test
    public void aSignalWithTheOffsetFlagReadsBackAsItWasTyped() {
        // The same flag, 0x91, is given to both directions, so "1.5" must survive the round trip.
        assertEquals("1.5", conv.signal2str(conv.str2signal("1.5", (byte) 0x91), 0x91));
    }

    @Test
    public void textLongerThanItsFieldLeavesTheNextFieldAlone() {
        byte[] b = {9, 9, 9, 7};
        // The length 3 caps the copy: "abc" is written and byte 3 keeps its 7.
        conv.str2byte_("abcdef", b, 0, 3);
        assertArrayEquals(new byte[]{'a', 'b', 'c', 7}, b);
    }
}
