package util;

import android.content.Context;
import android.provider.Settings;

public class DeviceIdUtils {

    /** The device's ANDROID_ID, sent as "devid" with register and login. */
    public static String getAndroidId(Context context) {
        // Can be null. Since Android 8 it differs per app signing key and user.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
