package com.oblevex.justinmobile.obscured;

import java.util.Arrays;

public class ByteUtils {
    public static String toHex(byte value) {
        // Masking with 0xFF stops sign extension, so -1 gives "FF", not a negative value.
        return String.format("%02X", 0xFF & value);
    }

    public static String toHex(byte[] values) {
        StringBuilder sb = new StringBuilder();
        for (byte value : values) {
            sb.append(toHex(value));
        }

        return sb.toString();
    }

    /**
     * The rotation is done in place. For two or more bytes, the caller's array is changed and
     * returned. One byte returns the same array, and an empty array returns null.
     */
    public static byte[] rotate(byte[] bytes, Rotation.Direction direction) {
        byte[] result;

        // Empty array or array with only 1 byte.
        if (bytes.length == 0) {
            result = null;
        } else if (bytes.length == 1) {
            result = bytes;
        } else {
            //Rotate an byte array using LEFT or RIGHT direction.
            if (direction == Rotation.Direction.LEFT) {
                result = rotateLeft(bytes);
            } else {
                result = rotateRight(bytes);
            }
        }

        return result;
    }

    private static byte[] rotateLeft(byte[] bytes) {
        byte temp = bytes[0];
        // This shifts every byte down one place, then wraps the first to the end. {1,2,3} becomes
        // {2,3,1}.
        System.arraycopy(bytes, 1, bytes, 0, bytes.length - 1);
        bytes[bytes.length - 1] = temp;

        return bytes;
    }

    private static byte[] rotateRight(byte[] bytes) {
        byte temp = bytes[bytes.length - 1];
        // This shifts every byte up one place, then wraps the last to the front. {1,2,3} becomes
        // {3,1,2}.
        System.arraycopy(bytes, 0, bytes, 1, bytes.length - 1);
        bytes[0] = temp;

        return bytes;
    }


    public static byte[] concat(byte[] head, byte[] tail) {
        byte[] result = Arrays.copyOf(head, head.length + tail.length);
        System.arraycopy(tail, 0, result, head.length, tail.length);

        return result;
    }

    public static byte[] prepend(byte head, byte[] tail) {
        byte[] result = new byte[tail.length + 1];
        System.arraycopy(tail, 0, result, 1, tail.length);
        result[0] = head;

        return result;
    }

    public static byte[] append(byte[] head, byte tail) {
        byte[] result = Arrays.copyOf(head, head.length + 1);
        result[head.length] = tail;

        return result;
    }

    /**
     * Writes only the low 24 bits, big-endian. 0x12345678 gives {0x12,0x34,0x56}, and higher bits
     * are lost.
     */
    public static byte[] intToBytes(int value) {
        byte[] result = new byte[3];
        result[2] = (byte) (value & 0xFF);
        result[1] = (byte) ((value >> 8) & 0xFF);
        result[0] = (byte) ((value >> 16) & 0xFF);

        return result;
    }

    /**
     * values[0] is the least significant byte, so {0x01,0x02} gives 0x0201. Beyond 8 bytes the
     * shift distance wraps and the result is meaningless.
     */
    public static long bytesToLongLittleEndian(byte[] values) {
        long result = 0;
        for (int i = 0; i < values.length; ++i) {
            result += ((long) values[i] & 0xFF) << (8 * i);
        }

        return result;
    }

    /**
     * values[0] is the most significant byte, so {0x01,0x02} gives 0x0102. Only the last 8 bytes
     * survive in the result.
     */
    public static long bytesToLongBigEndian(byte[] values) {
        long result = 0;
        for (byte value : values) {
            result = (result << 8) + (long) (value & 0xFF);
        }

        return result;
    }

    /**
     * Shifts the whole array right by numBits toward higher indexes, filling with zeros. The
     * output has the same length as the input, and the input is not changed.
     */
    public static byte[] shiftRight(byte[] input, int numBits) {
        final int len = input.length;
        byte[] output = new byte[len];

        int bitsLocal = (numBits % 8);

        // Value used for vacated bytes and out-of-range reads
        int vacatedBitPattern = 0;

        if (numBits == 0) {
            bitsLocal = 0;
        } else if (bitsLocal == 0) {
            // Assign this value so that the previous one will not influence the following calculations.
            bitsLocal = 8;
        }

        // Compute argument for & operator (i.e. bits to retain after the shift)
        int andArgument = 0;
        for (int i = 0; i < (8 - bitsLocal); ++i) {
            andArgument += 1 << i;
        }

        // Compute argument for | operator (i.e. mask with the part that is shifted)
        int orArgument = ~andArgument;

        // Compute number of bytes the shift will affect
        int vacatedBytes = numBits / 8;

        for (int i = 0; i < vacatedBytes; ++i) {
            output[i] = (byte) vacatedBitPattern;
        }

        int startShiftIndex = 0;
        // For shifts that are a whole number of bytes, bitsLocal is 8. The read index is moved
        // back by one so that the "previous byte" term supplies the full byte.
        if ((vacatedBytes != 0) && bitsLocal == 8) {
            startShiftIndex = vacatedBytes - 1;
        } else {
            startShiftIndex = vacatedBytes;
        }

        for (int i = vacatedBytes; i < len; i++) {
            output[i] = (byte) (((getByteOrDefault(input, i - startShiftIndex - 1, (byte)vacatedBitPattern) << (8 - bitsLocal)) & orArgument) |
                    ((getByteOrDefault(input, i - startShiftIndex, (byte)vacatedBitPattern) >> bitsLocal) & andArgument));
        }

        return output;
    }

    /**
     * Returns null when the lengths differ, so callers must check the result.
     */
    public static byte[] or(byte[] a, byte[] b) {
        byte[] result = null;

        if (a.length == b.length) {
            final int len = a.length;
            result = new byte[len];
            for (int i = 0; i < len; ++i) {
                result[i] = (byte) (a[i] | b[i]);
            }
        }

        return result;
    }


    /**
     * Gets a value from an array of bytes by position, if the array does not contain a value in the
     * given index, a default value is returned instead.
     * @param bytes Array of bytes.
     * @param index Index to get the byte from.
     * @param def Default value to be returned if <code>index</code> is out of bounds.
     * @return The value specified in the <code>index</code> position of the <code>bytes</code>
     *   array. The default value set with <code>def</code> if <code>index</code> is out of bounds.
     */
    private static byte getByteOrDefault(byte[] bytes, int index, byte def) {
        byte result;
        if ((index < 0) || (index >= bytes.length)) {
            result = def;
        } else {
            result = bytes[index];
        }

        return result;
    }

}
