// Stand-in for the HMS Scan Kit's ScanUtil (com.huawei.hms:scan, not served). The camera is a test: it sets
// the code to be "seen" with setNextResult. startScan hands that code (if its type is among the options') to
// the activity's onActivityResult on the main looper as RESULT_OK with the HmsScan under RESULT, else
// RESULT_CANCELED, as when the user leaves the scan screen.
package com.huawei.hms.hmsscankit;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;

import java.lang.reflect.Method;

public class ScanUtil {
    public static final String RESULT = "SCAN_RESULT";
    public static final int SUCCESS = 0;

    private static HmsScan nextResult;

    public static void setNextResult(HmsScan scan) {
        nextResult = scan;
    }

    public static int startScan(final Activity activity, final int requestCode, HmsScanAnalyzerOptions options) {
        final HmsScan scan = nextResult;
        nextResult = null;
        final boolean found = scan != null && options.accepts(scan.scanType);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                    onActivityResult.setAccessible(true);
                    onActivityResult.invoke(activity, requestCode, found ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
                            found ? new Intent().putExtra(RESULT, scan) : null);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
        return SUCCESS;
    }
}
