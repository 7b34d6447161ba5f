// Stand-in for the Baidu Map SDK's SDKInitializer (BaiduLBS jar, not served): MapView needs it called first.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static Context appContext;

    public static void initialize(Context context) {
        appContext = context.getApplicationContext();
    }

    public static boolean isInitialized() {
        return appContext != null;
    }
}
