package com.oblevex.justinmobile.sdk.model;

import com.oblevex.justinmobile.obscured.ByteUtils;
import com.oblevex.justinmobile.obscured.HexUtils;
import com.oblevex.justinmobile.sdk.model.helpers.SaltoAccessKeyTransformer;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Triple;

/**
 * Holds the three hex fields parsed from a TLV-encoded key. A field stays null if its tag is
 * missing from the input.
 */
public final class SaltoAccessKey {

    private String supportedBLEVersion;
    private String image;
    private String authentication;

    // Authentication length, in hex
    private final static byte AUTHENTICATION_LENGTH = 32;
    final String CODE_CHARACTERISTIC_VERSION = "01";
    final String CODE_CHARACTERISTIC_IDD_AT = "02";
    final String CODE_CHARACTERISTIC_RECEIVED_RANDOM = "03";
    final String CODE_CHARACTERISTIC_ENCRYPTED_RANDOM = "04";
    final String CODE_CHARACTERISTIC_INDICATION_RESULT_STATE = "05";

    /**
     * Take the binary information for the key encoded in Hex and get info for the different fields
     * @param saltoKeyAsHex Salto access key as hex
     */
    public SaltoAccessKey(String saltoKeyAsHex) {
        // Left, middle and right hold the BLE version, the image and the authentication, in the
        // order the transformer returns them.
        Triple<String, String, String> fields = SaltoAccessKeyTransformer.parse(HexUtils.parseHex(saltoKeyAsHex));
        this.supportedBLEVersion = fields.getLeft();
        this.image = fields.getMiddle();
        this.authentication = fields.getRight();
    }

    /**
     * Is the access key valid?
     * @return
     */
    public boolean isValid() {
        // All three fields must be non-blank hex; only the authentication length is checked. The
        // blank checks come first, so a null field fails before isHex or length() is reached.
        return StringUtils.isNotBlank(authentication) &&
                HexUtils.isHex(authentication) &&
                authentication.length() == AUTHENTICATION_LENGTH &&
                StringUtils.isNotBlank(image) &&
                HexUtils.isHex(image) &&
                StringUtils.isNotBlank(supportedBLEVersion) &&
                HexUtils.isHex(supportedBLEVersion);
    }

    /**
     * Get the authentication for the key
     * @return raw byte array
     */
    public byte[] getAuthentication() {
        return HexUtils.parseHex(authentication);
    }

    /**
     * Get the image for the key, prefixed with the IDD_AT code
     * @return raw byte array
     */
    public byte[] getImage() {
        // Parsed again from hex on every call, so each caller gets a new array.
        byte[] imageArray = HexUtils.parseHex(image);
        //Add a 02 in front
        return ByteUtils.prepend(HexUtils.parseHexByte(CODE_CHARACTERISTIC_IDD_AT), imageArray);
    }

    /**
     * Get the supported BLE version
     * @return
     */
    public String getSupportedBLEVersion() {
        return supportedBLEVersion;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SaltoAccessKey that = (SaltoAccessKey) o;
        // Null-safe field comparison; two keys whose fields are all null are equal.
        if (authentication != null ? !authentication.equals(that.authentication) : that.authentication != null)
            return false;
        if (image != null ? !image.equals(that.image) : that.image != null) return false;
        return !(supportedBLEVersion != null ? !supportedBLEVersion.equals(that.supportedBLEVersion) : that.supportedBLEVersion != null);
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, with null counted as 0, so equal keys hash the same.
        int result = authentication != null ? authentication.hashCode() : 0;
        result = 31 * result + (image != null ? image.hashCode() : 0);
        result = 31 * result + (supportedBLEVersion != null ? supportedBLEVersion.hashCode() : 0);
        return result;
    }

}
