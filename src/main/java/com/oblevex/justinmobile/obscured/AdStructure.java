package com.oblevex.justinmobile.obscured;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * One AD structure of Bluetooth LE advertising data: a length byte counting the type byte and the
 * data, the AD type, then the data.
 */
public class AdStructure {
    private final int type;
    private final byte[] data;

    private AdStructure(int type, byte[] data) {
        this.type = type;
        this.data = data;
    }

    /**
     * Reads the structures in order. A length of 0 (the zero padding after the last structure) or
     * a structure cut short by the end of the record ends the list.
     */
    public static List<AdStructure> parse(byte[] scanRecord) {
        // A null record throws, and an empty one gives an empty list.
        List<AdStructure> structures = new ArrayList<>();
        int offset = 0;
        while (offset < scanRecord.length) {
            // & 0xFF reads the length as 0 to 255 instead of a negative byte.
            int length = scanRecord[offset] & 0xFF;
            // For example, 02 0A F8 gives length 2, type 0x0A and data F8, with the next structure
            // at offset 3.
            int end = offset + 1 + length;
            if (length == 0 || end > scanRecord.length) {
                break;
            }
            // A length of 1 gives a structure with empty data.
            structures.add(new AdStructure(scanRecord[offset + 1] & 0xFF, Arrays.copyOfRange(scanRecord, offset + 2, end)));
            offset = end;
        }
        return structures;
    }

    public int getType() {
        return type;
    }

    /**
     * The data after the type byte.
     */
    public static byte[] getPayload(AdStructure structure) {
        return structure.data;
    }

    /**
     * The TX power level of a type 10 structure: one signed byte, in dBm.
     */
    public static int getTxPower(AdStructure structure) {
        // Sign-extends the byte, so F8 reads as -8. Checking the type is left to the caller.
        return structure.data[0];
    }

    /**
     * For example "0x0A:F8" for a TX power of -8 dBm.
     */
    @Override
    public String toString() {
        return String.format(Locale.US, "0x%02X:%s", type, ByteUtils.toHex(data));
    }
}
