/*
 * Serializable pair of strings, an icon and an expiry, stored as given. Nothing here parses the
 * expiry or compares it with the current time.
 */
package com.lanvevio.master.models.task;

import java.io.Serializable;

/**
 * Home-page advert: its image and the time it expires.
 */
public class AdvertMinModel implements Serializable {
    private String icon;
    private String expires;

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getExpires() {
        return expires;
    }

    public void setExpires(String expires) {
        this.expires = expires;
    }
}
