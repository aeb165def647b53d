package com.oblevex.justinmobile.obscured;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the lock's audit records, laid out as TlvParser reads them.
 */
public class AuditParser {

    public List<AuditRecord> parse(byte[] data) {
        List<AuditRecord> records = new ArrayList<>();
        // Uses a new TlvParser per call. Each TLV becomes one record with the same tag and value.
        for (Tlv tlv : new TlvParser().parse(data)) {
            records.add(new AuditRecord(tlv.getTag(), tlv.getValue()));
        }
        return records;
    }
}
