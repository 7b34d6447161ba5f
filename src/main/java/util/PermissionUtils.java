package util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Runtime-permission helpers.
 */
public class PermissionUtils {

    /** Request code of requestPermissions; the callers' results do not test it. */
    public static final int DEFAULT_REQUEST_CODE = 100;

    /** Index of the first permission not granted, or -1 when all are granted. */
    public static int indexOfFirstUnmetPermission(Context context, String... permissions) {
        // Checked in the given order, so the index tells the caller which permission to ask about
        // first. An empty list returns -1, the same as all granted.
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(context, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                return i;
            }
        }
        return -1;
    }

    /** All-files access, which Android 11 and later grant in the settings; earlier versions need none. */
    public static boolean isStorageManagerGranted() {
        // The version test runs first, so isExternalStorageManager, which exists only from API 30,
        // is never called on older versions.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.R || Environment.isExternalStorageManager();
    }

    public static void requestPermissions(Activity activity, String... permissions) {
        requestPermissionsWithCode(activity, DEFAULT_REQUEST_CODE, permissions);
    }

    public static void requestPermissionsWithCode(Activity activity, int requestCode, String... permissions) {
        // The request code comes back in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
