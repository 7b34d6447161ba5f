package com.huawei.hms.mlkit.icr.impl;

/**
 * Maps a country code of the options to the country id of the native engine.
 */
public class UserSession {
    /**
     * Id of Chinese mainland ID cards, the only country the engine reads.
     */
    private static final int COUNTRY_CN = 1;

    private static final int COUNTRY_UNKNOWN = 0;

    public static int toCountryId(String countryCode) {
        // Case-insensitive. A null, empty or any other code gives COUNTRY_UNKNOWN.
        return "CN".equalsIgnoreCase(countryCode) ? COUNTRY_CN : COUNTRY_UNKNOWN;
    }
}
