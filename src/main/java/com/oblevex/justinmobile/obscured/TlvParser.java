package com.oblevex.justinmobile.obscured;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads entries of one tag byte, one length byte (0 to 255) and that many value bytes, one after
 * the other. So {00 02 01 00, 01 01 AB} gives tag 0 with value 0100 and tag 1 with value AB.
 */
public class TlvParser {

    /**
     * Reading stops at the end of the data; an entry cut short by the end is dropped.
     */
    public List<Tlv> parse(byte[] data) {
        List<Tlv> entries = new ArrayList<>();
        int offset = 0;
        // At least a tag byte and a length byte must remain. A single trailing byte is ignored,
        // and empty data gives an empty list.
        while (offset + 2 <= data.length) {
            int tag = data[offset] & 0xFF;
            int length = data[offset + 1] & 0xFF;
            // For {01 01 AB} at offset 4, end is 4 + 2 + 1 = 7. A length of 0 gives an empty value
            // and still moves on two bytes.
            int end = offset + 2 + length;
            if (end > data.length) {
                break;
            }
            entries.add(new Tlv(tag, Arrays.copyOfRange(data, offset + 2, end)));
            offset = end;
        }
        return entries;
    }
}
