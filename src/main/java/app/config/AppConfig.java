/*
 * Holds the app's mutable global settings: server and file host base addresses, refresh interval,
 * recorder directory, and the wx app id with its fallback.
 */
package app.config;

import android.content.Context;

import com.lanvevio.master.common.MyAppCompatActivity;

import java.io.File;

public class AppConfig {
    public static String wxAppId, recorderDir = "";
    public static int refreshSeconds = 20;
    public static String baseUrl = "http://api.server.example:8080";
    public static String ossUrl = "http://files.server.example/";
    public static String defaultWxAppId = "YOUR_WX_APP_ID";
    public static String getWxAppId() {
        if (wxAppId == null) {
            wxAppId = defaultWxAppId;
        }
        return wxAppId;
    }

    /**
     * Does nothing unless given a MyAppCompatActivity. In that case it points recorderDir under
     * the external cache directory and resets baseUrl.
     */
    public static void initPaths(Context context) {
        if (context == null || !(context instanceof MyAppCompatActivity)) {
            return;
        }
        AppConfig.recorderDir = context.getExternalCacheDir() + File.separator + "recorder_audios";
        AppConfig.baseUrl = "http://api.server.example:8080";
    }

    /**
     * Computed once, when the class initializes, from baseUrl's value at that moment; later
     * changes to baseUrl do not reach messageUrl or versionUrl.
     */
    public static String messageUrl = AppConfig.baseUrl + "/api/msg/mine?token=";
    public final static String versionUrl = AppConfig.baseUrl + "/api/version?appType=";
}
