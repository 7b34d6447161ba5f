// Stand-in for the Baidu Cloud Push SDK's PushManager (pushservice jar, not served). startWork binds with a
// channel id made here, stopWork unbinds; the results and the pushes a test sends (sendMessage,
// sendNotification) reach the app's PushMessageReceiver as broadcasts, as the SDK delivers them.
package com.baidu.android.pushservice;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationManagerCompat;

import java.util.Random;

public class PushManager {
    private static final Random RANDOM = new Random();
    /**
     * This channel id is made up locally, whereas the SDK's comes from binding with the push
     * server.
     */
    private static final String CHANNEL_ID = Long.toString(Math.abs(RANDOM.nextLong()));
    private static final String USER_ID = Long.toString(Math.abs(RANDOM.nextLong()));
    private static BasicPushNotificationBuilder notificationBuilder = new BasicPushNotificationBuilder();
    private static String appId;
    private static int notificationId;

    public static void startWork(Context context, int loginType, String apiKey) {
        appId = apiKey;
        send(context, receive(PushConstants.METHOD_BIND)
                .putExtra(PushConstants.EXTRA_APP_ID, appId)
                .putExtra(PushConstants.EXTRA_USER_ID, USER_ID)
                .putExtra(PushConstants.EXTRA_CHANNEL_ID, CHANNEL_ID));
    }

    public static void stopWork(Context context) {
        appId = null;
        send(context, receive(PushConstants.METHOD_UNBIND));
    }

    public static void setDefaultNotificationBuilder(Context context, BasicPushNotificationBuilder builder) {
        notificationBuilder = builder;
    }

    /** Delivers a pass-through message; false when push is not working (no startWork, or stopped). */
    public static boolean sendMessage(Context context, String message, String customContent) {
        if (appId == null) {
            return false;
        }
        send(context, new Intent(PushConstants.ACTION_MESSAGE).putExtra(PushConstants.EXTRA_MESSAGE, message)
                .putExtra(PushConstants.EXTRA_CUSTOM_CONTENT, customContent));
        return true;
    }

    /** Shows a notification (clicking it sends the CLICK action) and reports it arrived; false when not working. */
    public static boolean sendNotification(Context context, String title, String description, String customContent) {
        if (appId == null) {
            return false;
        }
        Intent click = new Intent(PushConstants.ACTION_NOTIFICATION_CLICK).setPackage(context.getPackageName());
        putNotification(click, title, description, customContent);
        int id = ++notificationId;
        PendingIntent pending = PendingIntent.getBroadcast(context, id, click,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationManagerCompat.from(context).notify(id, notificationBuilder.construct(context, title, description, pending));
        send(context, putNotification(receive(PushConstants.METHOD_NOTIFICATION_ARRIVED), title, description, customContent));
        return true;
    }

    private static Intent putNotification(Intent intent, String title, String description, String customContent) {
        return intent.putExtra(PushConstants.EXTRA_TITLE, title).putExtra(PushConstants.EXTRA_DESCRIPTION, description)
                .putExtra(PushConstants.EXTRA_CUSTOM_CONTENT, customContent);
    }

    private static Intent receive(String method) {
        // Every result here reports success (0), whereas the SDK reports a nonzero code when a
        // request fails.
        return new Intent(PushConstants.ACTION_RECEIVE).putExtra(PushConstants.EXTRA_METHOD, method)
                .putExtra(PushConstants.EXTRA_ERROR_CODE, 0)
                .putExtra(PushConstants.EXTRA_REQUEST_ID, Long.toString(System.currentTimeMillis()));
    }

    private static void send(Context context, Intent intent) {
        context.sendBroadcast(intent.setPackage(context.getPackageName()));
    }
}
