/*
 * Builds access key strings from hex constants for the version, the image entry and the
 * authentication entry. A complete key must expose each part. A key missing any part, or carrying
 * a short or truncated secret, must be invalid.
 */
package com.oblevex.justinmobile.sdk.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HexFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SaltoAccessKeyTest {
    private static final String VERSION = "00020100";
    private static final String IMAGE = "0110E6F3F32DBBA292ACA47DAC07232C283B";
    private static final String SECRET = "70A5B58DE4931521311CAD26BC7F5B7E";

    @Test
    public void readsTheBackendsKey() {
        // The full key is the three parts concatenated, with "0210" in front of the secret.
        SaltoAccessKey key = new SaltoAccessKey(VERSION + IMAGE + "0210" + SECRET);

        assertTrue(key.isValid());
        assertEquals("0100", key.getSupportedBLEVersion());
        // getImage yields a 02 byte followed by IMAGE's bytes after its first four hex digits,
        // while getAuthentication is exactly SECRET without the "0210" in front.
        assertArrayEquals(HexFormat.of().parseHex("02E6F3F32DBBA292ACA47DAC07232C283B"), key.getImage());
        assertArrayEquals(HexFormat.of().parseHex(SECRET), key.getAuthentication());
    }

    @Test
    public void isInvalidWithoutEachFieldOrWithAShortSecret() {
        // Leaving out the version, the image or the secret entry each makes the key invalid.
        assertFalse(new SaltoAccessKey(IMAGE + "0210" + SECRET).isValid());
        assertFalse(new SaltoAccessKey(VERSION + "0210" + SECRET).isValid());
        assertFalse(new SaltoAccessKey(VERSION + IMAGE).isValid());
        // A 15-byte secret, then one whose entry is cut short by the end of the key.
        assertFalse(new SaltoAccessKey(VERSION + IMAGE + "020F" + SECRET.substring(2)).isValid());
        assertFalse(new SaltoAccessKey(VERSION + IMAGE + "0210" + SECRET.substring(2)).isValid());
    }
}
