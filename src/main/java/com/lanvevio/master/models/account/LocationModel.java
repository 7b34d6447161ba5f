package com.lanvevio.master.models.account;

import java.io.Serializable;

/**
 * Latitude and longitude of a position, kept as text.
 */
public class LocationModel implements Serializable {
    /**
     * Both values are kept as text, so nothing here parses them or checks their range.
     */
    private String lat;
    private String lng;

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }
}
