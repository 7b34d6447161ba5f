/*
 * Handles callbacks from the Baidu push SDK receiver. A successful bind stores the channel id and
 * a bound flag in the default SharedPreferences, and uploads the channel through AccountManager
 * when an account is logged in. A successful unbind clears those values and tells the server.
 * Arriving notifications are saved in a shared MessageDb, and a click brings the app forward on
 * fragment index 3. Tag and pass-through message callbacks are logged, appended with a time stamp
 * to the shared LogStore.content text, and then bring up MainActivity.
 */
package com.lanvevio.master.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.lanvevio.master.activities.MainActivity;
import com.lanvevio.master.models.account.BaiduPushRequestModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import api.AccountManager;
import api.MessageDb;

import util.LogStore;

public class BaiduPushMessageReceiver extends PushMessageReceiver {
    public static final String TAG = "BaiduPushMessageReceiver";

    /**
     * A non-zero errorCode leaves all stored state untouched, so Baidu_Push keeps its earlier
     * value.
     */
    @Override
    public void onBind(Context context, int errorCode, String appId,
                       String userId, String channelId, String requestId) {
        BaiduPushRequestModel bindResult = new BaiduPushRequestModel();
        bindResult.setAppid(appId);
        bindResult.setChannelId(channelId);
        bindResult.setErrorCode(errorCode);
        bindResult.setRequestId(requestId);
        bindResult.setUserId(userId);

        if (errorCode == 0) {
            // 绑定成功
            //上传百度Push的ChannelID
            if (AccountManager.localAccount != null) {
                AccountManager accountManager = new AccountManager(context);
                accountManager.uploadBaiduChannel(bindResult.getChannelId());
            }

            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = pref.edit();
            // 1 marks bound here, and onUnbind writes -1 for unbound. Baidu_Start is reset to 0.
            // commit writes synchronously before the callback returns.
            editor.putInt("Baidu_Push", 1);//表示已绑定
            editor.putString("Baidu_ChannelId", channelId);
            editor.putLong("Baidu_Start", 0);
            editor.commit();
        }
    }

    @Override
    public void onDelTags(Context context, int errorCode,
                          List<String> sucessTags, List<String> failTags,
                          String requestId) {
        String responseString = "onDelTags errorCode=" + errorCode
                + " successTags=" + sucessTags + " failTags=" + failTags
                + " requestId=" + requestId;
        Log.d(TAG, responseString);
        appendLogAndShow(context, responseString);
    }

    @Override
    public void onListTags(Context context, int errorCode, List<String> tags,
                           String requestId) {
        String responseString = "onListTags errorCode=" + errorCode + " tags="
                + tags;
        Log.d(TAG, responseString);
        appendLogAndShow(context, responseString);
    }

    @Override
    public void onMessage(Context context, String message,
                          String customContentString) {
        String messageString = "透传消息 onMessage=\"" + message
                + "\" customContentString=" + customContentString;
        Log.d(TAG, messageString);
        // 读取透传消息自定义内容中的mykey
        if (!TextUtils.isEmpty(customContentString)) {
            JSONObject customJson;
            // Malformed custom content is only printed, and the message is still logged below.
            try {
                customJson = new JSONObject(customContentString);
                if (!customJson.isNull("mykey")) {
                    customJson.getString("mykey");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        appendLogAndShow(context, messageString);
    }

    @Override
    public void onNotificationArrived(Context context, String title,
                                      String description, String customContentString) {
        // AccountManager.infoCache is a static store shared with the rest of the app. It is
        // created here on first use if nothing has set it yet. Any exception is only logged, so a
        // storage failure does not escape the receiver.
        try {
            if (AccountManager.infoCache == null)
                AccountManager.infoCache = new MessageDb(context);
            AccountManager.infoCache.sendSystemMessage(title, description, customContentString);
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
        }
    }

    @Override
    public void onNotificationClicked(Context context, String title,
                                      String description, String customContentString) {
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> lists = am
                .getRunningAppProcesses();
        // If the app's own process is running and it has a task, the first task is moved to the
        // front and a broadcast switches the shown fragment to index 3. Otherwise MainActivity is
        // started with the same index as an extra.
        for (ActivityManager.RunningAppProcessInfo rapi : lists) {
            if (rapi.processName.equals(context.getPackageName()) && !am.getAppTasks().isEmpty()) {
                am.getAppTasks().get(0).moveToFront();
                sendFragmentBroadcast(context, 3);
                return;
            }
        }
        Intent intent = new Intent();
        intent.setClass(context, MainActivity.class);
        intent.putExtra("frag_index", 3);
        // Needed when starting an activity from a non-activity context such as a broadcast
        // receiver.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

    }

    @Override
    public void onSetTags(Context context, int errorCode,
                          List<String> sucessTags, List<String> failTags,
                          String requestId) {
        String responseString = "onSetTags errorCode=" + errorCode
                + " successTags=" + sucessTags + " failTags=" + failTags
                + " requestId=" + requestId;
        Log.d(TAG, responseString);
        appendLogAndShow(context, responseString);
    }

    @Override
    public void onUnbind(Context context, int errorCode, String requestId) {
        String responseString = "onUnbind errorCode=" + errorCode
                + " requestId = " + requestId;
        Log.d(TAG, responseString);
        if (errorCode == 0) {
            // 解绑定成功
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = pref.edit();
            editor.putInt("Baidu_Push", -1);//表示未绑定
            editor.putString("Baidu_ChannelId", "");
            editor.commit();

            // The preferences are cleared first. The server is told only when an account is logged
            // in.
            if (AccountManager.localAccount != null) {
                AccountManager accountManager = new AccountManager(context);
                accountManager.unbindBaiduPush();
            }
            Log.d(TAG, "解绑成功");
        }
    }

    /**
     * Sends an app-wide broadcast with the fixed action string, carrying the target index in
     * frag_index.
     */
    public final void sendFragmentBroadcast(Context context, int index) {
        Intent intent = new Intent("COM.BOBO.MASTER.SERVICE.MSG");
        intent.putExtra("frag_index", index);
        context.sendBroadcast(intent);
    }

    /**
     * Appends one line per event. For example, with an empty LogStore.content, a call at 14:05:09
     * stores "14-05-09: onListTags errorCode=0 tags=[a]", and later lines are joined with a
     * newline. Each call then starts MainActivity in a new task from the application context.
     */
    public final void appendLogAndShow(Context context, String logMessage) {
        Log.d(TAG, "updateContent");
        String logText = "";
        logText += LogStore.content;
        if (!logText.equals(""))
            logText += "\n";

        SimpleDateFormat sdf = new SimpleDateFormat("HH-mm-ss");
        logText += sdf.format(new Date()) + ": ";

        logText += logMessage;
        LogStore.content = logText;
        Intent intent = new Intent();
        intent.setClass(context.getApplicationContext(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.getApplicationContext().startActivity(intent);
    }
}
