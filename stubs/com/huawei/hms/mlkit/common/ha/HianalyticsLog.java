// Stand-in for com.huawei.hms.mlkit.common.ha.HianalyticsLog of Huawei HMS ML Kit analytics (not served by any
// registry): one analytics event, begun by HianalyticsLogProvider.logBegin.
package com.huawei.hms.mlkit.common.ha;

import android.os.SystemClock;

public class HianalyticsLog {
    final long beginTime = SystemClock.elapsedRealtime();
    String moduleName;
    String apiName;
    String apkVersion;

    public HianalyticsLog setModuleName(String moduleName) {
        this.moduleName = moduleName;
        return this;
    }

    public HianalyticsLog setApiName(String apiName) {
        this.apiName = apiName;
        return this;
    }

    public HianalyticsLog setApkVersion(String apkVersion) {
        this.apkVersion = apkVersion;
        return this;
    }
}
