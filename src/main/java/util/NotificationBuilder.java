/*
 * Each with() call makes a fresh builder whose chainable setters only record values; nothing
 * reaches the system until show(). show() parses the id, makes sure the high-importance "messages"
 * channel exists on Android 8 and later, builds the notification from the recorded fields and
 * posts it. Fields never set keep their defaults: id "0", no auto-cancel, no title or text, and no
 * tap action.
 */
package util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.lanvevio.master.R;

/**
 * Builds and posts a notification: with(ctx).id(..).title(..).content(..).autoCancel(..).target(..).extras(..).show().
 * A tap opens target with extras as the intent's extras. Notifications with the same id replace each other.
 */
public class NotificationBuilder {

    public static final String CHANNEL_ID = "messages";

    private final Context context;
    /**
     * Kept as text and parsed to an int only in show.
     */
    private String id = "0";
    private String title;
    private String content;
    private boolean autoCancel;
    private Class<?> target;
    private Bundle extras;

    private NotificationBuilder(Context context) {
        this.context = context.getApplicationContext();
    }

    public static NotificationBuilder with(Context context) {
        return new NotificationBuilder(context);
    }

    public NotificationBuilder id(String id) {
        this.id = id;
        return this;
    }

    public NotificationBuilder title(String title) {
        this.title = title;
        return this;
    }

    public NotificationBuilder content(String content) {
        this.content = content;
        return this;
    }

    public NotificationBuilder autoCancel(boolean autoCancel) {
        this.autoCancel = autoCancel;
        return this;
    }

    public NotificationBuilder target(Class<?> target) {
        this.target = target;
        return this;
    }

    public NotificationBuilder extras(Bundle extras) {
        this.extras = extras;
        return this;
    }

    public void show() {
        // An id that is not a whole number parses to 0, so all such notifications share id 0 and
        // replace each other.
        int notificationId = DateTextUtils.toInt(id);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists leaves it unchanged, so repeating this on
            // every show is harmless.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "消息通知", NotificationManager.IMPORTANCE_HIGH));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(content)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(content))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setAutoCancel(autoCancel);
        // Without a target the notification gets no content intent, so tapping it opens nothing.
        if (target != null) {
            Intent intent = new Intent(context, target);
            // NEW_TASK is needed because the intent is started from the application context;
            // CLEAR_TOP reuses an open copy of the target by closing the activities above it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (extras != null) {
                intent.putExtras(extras);
            }
            // The id doubles as the request code, so notifications with different ids keep their
            // own extras, while FLAG_UPDATE_CURRENT gives a repeated id the newest extras.
            // FLAG_IMMUTABLE is required from Android 12 on.
            builder.setContentIntent(PendingIntent.getActivity(context, notificationId, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        manager.notify(notificationId, builder.build());
    }
}
