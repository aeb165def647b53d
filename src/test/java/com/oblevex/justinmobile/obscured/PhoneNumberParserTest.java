/*
 * Feeds CountryXmlParser small XML documents as byte streams and hands its country list to
 * PhoneNumberParser. That parser splits a number into the country dialing code and the national
 * digits. The tests check which elements the XML parser reads and in what order. They also check
 * three shapes of number: a known + prefix, an unknown + prefix, and no prefix.
 */
package com.oblevex.justinmobile.obscured;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** CountryXmlParser with PhoneNumberParser. */
@RunWith(RobolectricTestRunner.class)
public class PhoneNumberParserTest {
    /**
     * Encodes the XML as UTF-8 bytes, the form the parser reads.
     */
    private static List<CountryXmlParser.Country> parse(String xml) throws Exception {
        return new CountryXmlParser().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
    }

    @Test
    public void countriesAreReadInOrderSkippingOtherElements() throws Exception {
        // Only country elements directly under the root are read: the one inside group is skipped,
        // and document order is kept.
        List<CountryXmlParser.Country> countries = parse("<countries>\n"
                + " <group><country name=\"Hidden\" code=\"HI\" phoneCode=\"9\"/></group>\n"
                + " <country name=\"France\" code=\"FR\" phoneCode=\"33\"/>\n"
                + " <country name=\"Spain\" code=\"ES\" phoneCode=\"34\"/>\n</countries>");
        // The list's toString prints the country names, so Country.toString gives the name.
        assertEquals("[France, Spain]", countries.toString());
        assertEquals("34", countries.get(1).phoneCode);
        // A root other than countries gives null rather than an empty list.
        assertNull(parse("<places><country name=\"Spain\"/></places>"));
    }

    @Test
    public void numberIsSplitByTheCountryPrefixItStartsWith() throws Exception {
        List<CountryXmlParser.Country> countries = parse("<countries>"
                + "<country name=\"France\" code=\"FR\" phoneCode=\"33\"/>"
                + "<country name=\"Spain\" code=\"ES\" phoneCode=\"34\"/></countries>");
        // "+34" matches Spain's phone code, and the spaces, parentheses and dashes are dropped
        // from the national part, leaving 6001234.
        PhoneNumber spanish = PhoneNumberParser.parse("+34 (600) 12-34", countries);
        assertEquals("34 6001234 Spain ES", spanish.getPhoneCode() + " " + spanish.getNationalNumber()
                + " " + spanish.getCountryName() + " " + spanish.getCountryCode());

        // A + prefix that matches no listed code leaves both the code and the national number
        // null.
        PhoneNumber unknown = PhoneNumberParser.parse("+99 600", countries);
        assertNull(unknown.getPhoneCode());
        assertNull(unknown.getNationalNumber());

        // Without a +, the digits are taken as national and no country code is set.
        PhoneNumber national = PhoneNumberParser.parse("600 12-34", countries);
        assertEquals("6001234", national.getNationalNumber());
        assertNull(national.getPhoneCode());
    }
}
