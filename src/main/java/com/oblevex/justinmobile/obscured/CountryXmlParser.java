/*
 * Reads a list of Country entries from an XML stream whose root is a countries element. parse sets
 * up a non-namespace pull parser and hands it to readCountries, which walks the root's children,
 * builds a Country from each country element's name, code and phoneCode attributes and skips every
 * other element with its whole subtree.
 */
package com.oblevex.justinmobile.obscured;

import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * This class implements a xml parser to get the different countries
 * and their phone codes
 *
 */
public class CountryXmlParser {
    // We don't use namespaces
    private static final String ns = null;

    /**
     * Any exception while parsing is logged and yields null instead of a list, and the stream is
     * closed in every case, so callers must check for null.
     */
    public List<Country> parse(InputStream in) throws XmlPullParserException, IOException {
        List<Country> result = null;
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in, null);
            parser.nextTag();
            result = readCountries(parser);
        } catch (Exception e)
        {
            Log.d("TAG", e.getMessage());
        } finally {
            in.close();
        }
        return result;
    }


    private List<Country> readCountries(XmlPullParser parser) throws XmlPullParserException, IOException
    {
        List<Country> entries = new ArrayList<Country>();

        parser.require(XmlPullParser.START_TAG, ns, "countries");
        // The loop ends at the first END_TAG seen at this level, which is the closing countries
        // tag, because readCountry and skipElement each consume their own element's end tag.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                if (parser.getName().equals("country")) {
                    entries.add(readCountry(parser));
                } else {
                    skipElement(parser);
                }
            }
        }
        return entries;
    }

    private Country readCountry(XmlPullParser parser) throws IOException, XmlPullParserException
    {
        String name = parser.getAttributeValue(null, "name");
        String code = parser.getAttributeValue(null, "code");
        String phoneCode = parser.getAttributeValue(null, "phoneCode");
        Country country = new Country(name, code, phoneCode);
        // All data sits in attributes, so the country element is expected to be empty; nextTag
        // moves onto its END_TAG so the outer loop does not stop there.
        parser.nextTag();
        return country;
    }

    private void skipElement(XmlPullParser parser) throws XmlPullParserException, IOException
    {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        // Counts nesting: for <a><b/></a> depth goes 1, then 2 on b's start, 1 on b's end and 0 on
        // a's end, leaving the parser on a's closing tag.
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }

    /***
     * Nested Entity class
     */
    public class Country {
        public final String name;
        public final String code;
        public final String phoneCode;

        private Country(String name, String code, String phoneCode) {
            this.name = name;
            this.code = code;
            this.phoneCode = phoneCode;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
