/*
 * A plain mutable holder for the parts of one phone number: a dialing code, the national part, and
 * the country's name and code. Each part is read and written through its own getter and setter
 * with no checks, so any field may hold null or any string.
 */
package com.oblevex.justinmobile.obscured;

/**
 * A phone number split by PhoneNumberParser. Fields not found stay null.
 */
public class PhoneNumber {
    private String phoneCode;
    private String nationalNumber;
    private String countryName;
    private String countryCode;

    public String getPhoneCode() {
        return phoneCode;
    }

    public void setPhoneCode(String phoneCode) {
        this.phoneCode = phoneCode;
    }

    public String getNationalNumber() {
        return nationalNumber;
    }

    public void setNationalNumber(String nationalNumber) {
        this.nationalNumber = nationalNumber;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }
}
