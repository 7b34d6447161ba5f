// Stand-in for the Baidu Location SDK's LocationClient (BaiduLBS jar, not served). The device position is the
// one set by setPosition or the system property "baidu.location" ("latitude,longitude"); while started, and
// with the GPS opened (Device_Sensors mode), the client reports it as a GPS fix on the main looper, once or
// every scan span.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private static volatile double[] position = parse(System.getProperty("baidu.location"));

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable locate = new Runnable() {
        @Override
        public void run() {
            double[] p = position;
            if (p != null && option.openGps) {
                // The set position is reported unchanged whatever coorType asks, whereas the SDK
                // returns coordinates in the requested system.
                BDLocation location = new BDLocation(p[0], p[1], BDLocation.TypeGpsLocation);
                for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
                    listener.onReceiveLocation(location);
                }
            }
            if (started && option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
    }

    public static void setPosition(double latitude, double longitude) {
        position = new double[]{latitude, longitude};
    }

    private static double[] parse(String value) {
        if (value == null) {
            return null;
        }
        String[] parts = value.split(",");
        return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void start() {
        if (!started) {
            started = true;
            handler.post(locate);
        }
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(locate);
    }
}
