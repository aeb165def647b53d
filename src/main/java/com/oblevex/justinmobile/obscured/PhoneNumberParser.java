/*
 * Splits a phone number into a country phone code and a national number, using a list of
 * countries. Spaces, brackets and dashes are removed first. A number with no + is stored whole as
 * the national number.
 */
package com.oblevex.justinmobile.obscured;

import android.support.annotation.NonNull;

import java.util.List;

public class PhoneNumberParser {

    public static PhoneNumber parse(@NonNull String phoneNumber, @NonNull List<CountryXmlParser.Country> countryInfoList) {
        PhoneNumber pn = new PhoneNumber();

        phoneNumber = phoneNumber.replace(" ", "");
        phoneNumber = phoneNumber.replace("(", "");
        phoneNumber = phoneNumber.replace(")", "");
        phoneNumber = phoneNumber.replace("-", "");

        if (phoneNumber.startsWith("+")) {
            try {
                for (int i = 0; i < countryInfoList.size(); i++) {
                    CountryXmlParser.Country ci = countryInfoList.get(i);
                    // The first country in list order whose code prefixes the number wins, so list
                    // order decides between overlapping codes. For example, "+34 (600) 123-456"
                    // becomes "+34600123456", and code "34" gives national number "600123456". If
                    // no country matches, no fields are set.
                    if (phoneNumber.startsWith("+" + ci.phoneCode)) {
                        String nationalNumber = phoneNumber.substring(ci.phoneCode.length()+1, phoneNumber.length());
                        pn.setPhoneCode(ci.phoneCode);
                        pn.setNationalNumber(nationalNumber);
                        pn.setCountryName(ci.name);
                        pn.setCountryCode(ci.code);
                        break;
                    }
                }
            } catch (Exception e) {
            }

        } else {
            pn.setNationalNumber(phoneNumber);
        }

        return pn;
    }
}
