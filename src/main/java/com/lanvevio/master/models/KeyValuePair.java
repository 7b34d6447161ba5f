/*
 * Holds two strings fixed by the constructor; only the value has a getter.
 */
package com.lanvevio.master.models;

public class KeyValuePair {
    private final String key;
    private final String value;

    public KeyValuePair(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
