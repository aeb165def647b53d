/*
 * Packs strings into Base64 text joined by colons, so "a" and "b" encode the bytes of "a:b".
 * decode and decodeToHex reverse only the Base64 step, giving raw bytes or uppercase hex.
 */
package com.oblevex.justinmobile.obscured;

import android.util.Base64;

import java.nio.charset.Charset;

import org.apache.commons.lang3.StringUtils;

public class StringCodec {
    public static String encode(String... strings) {
    	String joinedStrings = StringUtils.join(strings, ":");
        byte[] data = joinedStrings.getBytes(Charset.forName("UTF8"));
        return Base64.encodeToString(data, Base64.DEFAULT);
    }
    
    public static byte[] decode(String data) {
    	return Base64.decode(data, Base64.DEFAULT);
    }
    
    public static String decodeToHex(String data) {
    	byte[] rawBytes = decode(data);
    	return ByteUtils.toHex(rawBytes);
    }
}
