// Stand-in for com.huawei.hms.mlkit.common.ha.HianalyticsLogProvider of Huawei HMS ML Kit analytics (not served by any
// registry). There is no analytics service: events and timers are reported to the log.
package com.huawei.hms.mlkit.common.ha;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class HianalyticsLogProvider {
    private static final String TAG = "HianalyticsLogProvider";
    private static final HianalyticsLogProvider INSTANCE = new HianalyticsLogProvider();
    private final Map<String, Long> timers = new HashMap<>();

    public static HianalyticsLogProvider getInstance() {
        return INSTANCE;
    }

    public synchronized void initTimer(String module) {
        timers.put(module, SystemClock.elapsedRealtime());
    }

    public synchronized void reportAndCancelTimer(String module) {
        Long start = timers.remove(module);
        if (start != null) {
            Log.i(TAG, module + " in use for " + (SystemClock.elapsedRealtime() - start) + " ms");
        }
    }

    public HianalyticsLog logBegin(Context context, Bundle bundle) {
        return new HianalyticsLog();
    }

    public void logEnd(HianalyticsLog log) {
        Log.i(TAG, log.moduleName + " " + log.apiName + " " + log.apkVersion + ": "
                + (SystemClock.elapsedRealtime() - log.beginTime) + " ms");
    }
}
