// Stand-in for the Baidu Location SDK's BDLocation (BaiduLBS jar, not served): one position fix.
package com.baidu.location;

public class BDLocation {
    public static final int TypeGpsLocation = 61;

    private final double latitude;
    private final double longitude;
    private final int locType;

    public BDLocation(double latitude, double longitude, int locType) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.locType = locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getLocType() {
        return locType;
    }
}
