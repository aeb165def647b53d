/*
 * Turns the raw bytes of an access key into three hex strings: BLE version (tag 0x00), image (tag
 * 0x01) and authentication (tag 0x02). TlvParser splits the bytes into tag-value records, and
 * ByteUtils.toHex encodes each matching value. The Triple order, left to right, is version, image,
 * authentication, which is how SaltoAccessKey reads it. Any tag that never appears comes back as
 * null.
 */
package com.oblevex.justinmobile.sdk.model.helpers;

import android.util.SparseArray;

import com.oblevex.justinmobile.obscured.ByteUtils;
import com.oblevex.justinmobile.obscured.Tlv;
import com.oblevex.justinmobile.obscured.TlvParser;

import java.util.List;

import org.apache.commons.lang3.tuple.Triple;

public class SaltoAccessKeyTransformer {
    public static int BLE_VERSION_TLV_IDENTIFIER_U = 0x00;
    public static int IMAGE_TLV_IDENTIFIER_U = 0x01;
    public static int AUTH_TLV_IDENTIFIER_U = 0x02;

    public static Triple<String, String, String> parse(byte[] data) {
        List<Tlv> tlvList = new TlvParser().parse(data);
        SparseArray<byte[]> tlvs = new SparseArray();

        String image = null, bleVersion = null, auth = null;

        // Scanning stops as soon as all three tags have been seen. With tags 01, 00, 02, 00, the
        // loop ends after the third record and the final 00 is ignored. With 00, 00, 01, 02, the
        // second 00 overwrites the first.
        for (int i = 0; i < tlvList.size() && !isComplete(tlvs); i++) {
            Tlv tlv = tlvList.get(i);

            // Records with any other tag are skipped.
            if (tlv.getTag() == BLE_VERSION_TLV_IDENTIFIER_U) {
                tlvs.put(BLE_VERSION_TLV_IDENTIFIER_U, tlv.getValue());
                bleVersion = ByteUtils.toHex(tlv.getValue());
            } else if (tlv.getTag() == IMAGE_TLV_IDENTIFIER_U) {
                tlvs.put(IMAGE_TLV_IDENTIFIER_U, tlv.getValue());
                image = ByteUtils.toHex(tlv.getValue());
            } else if (tlv.getTag() == AUTH_TLV_IDENTIFIER_U) {
                tlvs.put(AUTH_TLV_IDENTIFIER_U, tlv.getValue());
                auth = ByteUtils.toHex(tlv.getValue());
            }
        }

        return Triple.of(bleVersion, image, auth);
    }

    private static boolean isComplete(SparseArray<byte[]> tlvs) {
        return tlvs.indexOfKey(BLE_VERSION_TLV_IDENTIFIER_U) >= 0 &&
                tlvs.indexOfKey(IMAGE_TLV_IDENTIFIER_U) >= 0 &&
                tlvs.indexOfKey(AUTH_TLV_IDENTIFIER_U) >= 0;
    }
}
