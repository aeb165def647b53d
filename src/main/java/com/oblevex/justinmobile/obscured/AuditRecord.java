package com.oblevex.justinmobile.obscured;

/**
 * One audit record sent by the lock after an access, in the TLV layout of TlvParser.
 */
public class AuditRecord extends Tlv {

    public AuditRecord(int type, byte[] value) {
        super(type, value);
    }

    public int getType() {
        return getTag();
    }

    /**
     * Counts the value bytes only, not the tag or length bytes.
     */
    public int getLength() {
        return getValue().length;
    }
}
