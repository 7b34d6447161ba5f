// Stand-in for the Baidu Map SDK's MapStatus (BaiduLBS jar, not served): the map's centre and zoom level.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatus {
    public final LatLng target;
    public final float zoom;

    MapStatus(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    public static class Builder {
        private float zoom = Float.NaN;

        public Builder zoom(float zoom) {
            this.zoom = zoom;
            return this;
        }

        /** Parts not set keep the map's current value when applied. */
        public MapStatus build() {
            return new MapStatus(null, zoom);
        }
    }
}
