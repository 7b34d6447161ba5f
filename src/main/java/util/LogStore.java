package util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;

import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushManager;

import java.lang.ref.WeakReference;

/**
 * Baidu push registration and its log text. Preferences: "Baidu_Push" (2 = registration under way, 1 = bound,
 * -1 = unbound, 0 = never asked) and "Baidu_Start" (when registration last started, ms).
 */
public class LogStore {

    /** Push log text that BaiduPushMessageReceiver appends to. */
    public static String content = "";
    /**
     * Shared by get and getInstance; create always makes a separate object.
     */
    public static LogStore instance;

    private final Context context;
    private WeakReference<Activity> activity;

    private LogStore(Context context) {
        this.context = context.getApplicationContext();
        // Only an Activity is kept, held weakly; it is needed to ask for permission.
        remember(context);
    }

    public static LogStore create(Context context) {
        return new LogStore(context);
    }

    public static LogStore get(Context context) {
        if (instance == null) {
            instance = create(context);
        } else {
            instance.remember(context);
        }
        return instance;
    }

    public static LogStore getInstance(Context context) {
        return get(context);
    }

    private void remember(Context context) {
        if (context instanceof Activity) {
            activity = new WeakReference<>((Activity) context);
        }
    }

    /**
     * Starts push registration. Below Android 11 the push SDK needs storage: without it the permission is
     * asked with request code 0 (MainActivity starts again when it is granted).
     */
    public void start() {
        // Returns without starting and without writing "Baidu_Start"; with no activity at hand,
        // nothing is asked.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R
                && PermissionUtils.indexOfFirstUnmetPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != -1) {
            Activity a = activity == null ? null : activity.get();
            if (a != null) {
                PermissionUtils.requestPermissionsWithCode(a, 0, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            return;
        }
        // commit is synchronous, so the start time is stored before the SDK is started.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putLong("Baidu_Start", System.currentTimeMillis()).commit();
        // The key is null when the manifest has no "api_key" meta-data.
        PushManager.startWork(context, PushConstants.LOGIN_TYPE_API_KEY, apiKey());
    }

    /** Puts a stale or broken registration back to "under way" and registers again. */
    public void reset() {
        // Stored before start, so it reads "under way" even when start only asks for permission.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("Baidu_Push", 2).commit();
        start();
    }

    /** The push API key from the manifest's meta-data "api_key". */
    private String apiKey() {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString("api_key");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
