// Stand-in for the Xiaomi MiPush SDK's MiPushClient (MiPush_SDK_Client jar, not served): keeps the daily
// window in which pushes are accepted.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {
    /** {startHour, startMin, endHour, endMin} of the accepted window; null until set. */
    public static int[] acceptTime;
    public static String acceptTimeCategory;

    public static void setAcceptTime(Context context, int startHour, int startMin, int endHour, int endMin, String category) {
        // Only stores the window here; the MiPush SDK also sends it to the push service.
        acceptTime = new int[]{startHour, startMin, endHour, endMin};
        acceptTimeCategory = category;
    }
}
