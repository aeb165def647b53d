/*
 * Checks the hex helpers, ByteUtils' rotate, shift, or and number conversions, and StringCodec,
 * each against fixed inputs and expected outputs.
 */
package com.oblevex.justinmobile.obscured;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** HexUtils, ByteUtils and StringCodec. */
@RunWith(RobolectricTestRunner.class)
public class ByteUtilsTest {
    @Test
    public void hexTextConvertsBothWays() {
        assertEquals(10, HexUtils.parseHexByte("A"));
        assertArrayEquals(new byte[] {0x0A, (byte) 0xFF}, HexUtils.parseHex("0aFF"));
        // Upper-case hex; -1 comes out as FF.
        assertEquals("0AFF", ByteUtils.toHex(new byte[] {0x0A, -1}));
        assertEquals("OK", HexUtils.hexToUtf8String("4F4B"));
        assertTrue(HexUtils.isHex("0a1B"));
        // Odd length is not hex; null is not hex either.
        assertFalse(HexUtils.isHex("0a1"));
        assertFalse(HexUtils.isHex(null));
        assertTrue(HexUtils.isNotHex("0g1B"));
    }

    @Test
    public void rotateMovesEveryByteOnePlaceInPlace() {
        byte[] bytes = {1, 2, 3};
        // rotate changes the array in place and returns it, so each later call starts from the
        // previous result.
        assertSame(bytes, ByteUtils.rotate(bytes, Rotation.Direction.LEFT));
        assertArrayEquals(new byte[] {2, 3, 1}, bytes);
        // {2, 3, 1} rotated right restores {1, 2, 3}; a second right rotation gives {3, 1, 2}.
        assertArrayEquals(new byte[] {1, 2, 3}, ByteUtils.rotate(bytes, Rotation.Direction.RIGHT));
        assertArrayEquals(new byte[] {3, 1, 2}, ByteUtils.rotate(bytes, Rotation.Direction.RIGHT));
        assertArrayEquals(new byte[] {7}, ByteUtils.rotate(new byte[] {7}, Rotation.Direction.LEFT));
        // An empty array gives null, while a single byte comes back unchanged.
        assertNull(ByteUtils.rotate(new byte[0], Rotation.Direction.RIGHT));
    }

    @Test
    public void numbersConvertWithTheirByteOrder() {
        // Only the three low bytes are kept, high byte first; the top byte 0x12 is dropped.
        assertArrayEquals(new byte[] {0x34, 0x56, 0x78}, ByteUtils.intToBytes(0x12345678));
        // -1 is read as the unsigned byte 0xFF: little-endian puts it high (0xFF01), big-endian
        // low (0x01FF).
        assertEquals(0xFF01L, ByteUtils.bytesToLongLittleEndian(new byte[] {1, -1}));
        assertEquals(0x01FFL, ByteUtils.bytesToLongBigEndian(new byte[] {1, -1}));
    }

    @Test
    public void shiftRightCarriesBitsIntoTheNextByte() {
        byte[] input = {(byte) 0x81, 0x01};
        // The pair acts as one 16-bit value: 0x8101 shifted by 1 is 0x4080, by 8 is 0x0081, and by
        // 12 is 0x0008.
        assertArrayEquals(new byte[] {0x40, (byte) 0x80}, ByteUtils.shiftRight(input, 1));
        assertArrayEquals(new byte[] {0x00, (byte) 0x81}, ByteUtils.shiftRight(input, 8));
        assertArrayEquals(new byte[] {0x00, 0x08}, ByteUtils.shiftRight(input, 12));
        // The input array is left as it was.
        assertArrayEquals(new byte[] {(byte) 0x81, 0x01}, input);
        assertArrayEquals(new byte[] {(byte) 0x81, 0x03}, ByteUtils.or(input, new byte[] {0x01, 0x02}));
        // Arrays of different lengths give null.
        assertNull(ByteUtils.or(input, new byte[1]));
    }

    @Test
    public void stringCodecJoinsWithColonsInBase64() {
        // The encoded text ends in a newline.
        assertEquals("dXNlcjpwYXNz\n", StringCodec.encode("user", "pass"));
        assertEquals("0102FF", StringCodec.decodeToHex("AQL/"));
    }
}
