/*
 * Smoke-checks several SDK helpers in one pass, each the way a caller uses it. The helpers covered
 * are hex parsing and formatting with a prepended byte, the stored registration id, phone number
 * parsing against a one-country list, and the style-matched bundled font on a single TextView.
 */
package com.oblevex.justinmobile.obscured;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The SDK utilities as their callers use them. */
@RunWith(RobolectricTestRunner.class)
public class SdkUtilitiesTest {
    @Test
    public void utilitiesServeTheirCallers() throws Exception {
        Context context = RuntimeEnvironment.getApplication();

        // parseHex accepts lower case, prepend puts 0x02 first, and toHex prints upper case, so
        // "a1ff" becomes "02A1FF".
        assertEquals("02A1FF", ByteUtils.toHex(ByteUtils.prepend((byte) 2, HexUtils.parseHex("a1ff"))));

        GcmPreferences.storeRegistrationId(context, "registration-1");
        assertEquals("registration-1", GcmPreferences.getRegistrationId(context).get());

        List<CountryXmlParser.Country> countries = new CountryXmlParser().parse(new ByteArrayInputStream(
                "<countries><country name=\"Spain\" code=\"ES\" phoneCode=\"34\"/></countries>".getBytes()));
        // Spaces in the national part are dropped: "600 123 456" becomes 600123456.
        PhoneNumber number = PhoneNumberParser.parse("+34 600 123 456", countries);
        assertEquals("ES", number.getCountryCode());
        assertEquals("600123456", number.getNationalNumber());

        TextView text = new TextView(context);
        text.setTypeface(Typeface.DEFAULT_BOLD);
        // applyFont also accepts a single view, not only a layout.
        FontManager.applyFont(context, text);
        assertEquals("fonts/Roboto-Bold.ttf",
                shadowOf(text.getTypeface()).getFontDescription().getFamilyName());
    }
}
