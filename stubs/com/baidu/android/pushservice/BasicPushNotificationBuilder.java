// Stand-in for the Baidu Cloud Push SDK's BasicPushNotificationBuilder (pushservice jar, not served): builds
// the status-bar notification of a push, with the app icon, title and text.
package com.baidu.android.pushservice;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

public class BasicPushNotificationBuilder {
    static final String CHANNEL_ID = "baidu_push";

    Notification construct(Context context, String title, String description, PendingIntent contentIntent) {
        NotificationManagerCompat.from(context).createNotificationChannel(new NotificationChannelCompat.Builder(
                CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_DEFAULT).setName("推送消息").build());
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(title)
                .setContentText(description)
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .build();
    }
}
