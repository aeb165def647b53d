package com.oblevex.justinmobile.obscured;

/**
 * One tag-length-value entry; the tag is the unsigned value of its byte.
 */
public class Tlv {
    private final int tag;
    private final byte[] value;

    /**
     * The array is stored as given, not copied, so later changes to it show through getValue.
     */
    public Tlv(int tag, byte[] value) {
        this.tag = tag;
        this.value = value;
    }

    public int getTag() {
        return tag;
    }

    public byte[] getValue() {
        return value;
    }
}
