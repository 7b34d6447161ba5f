/*
 * Exercises MessageService, the poll that MainActivity starts. With a login it must fetch new
 * messages, post notifications for them, mark message 20001 delivered on the stub server and let a
 * tap open the messages tab. With no login it must fetch nothing. Notifications are read back
 * through Robolectric's NotificationManager shadow as title|text strings.
 */
package com.lanvevio.master.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.lanvevio.master.R;
import com.lanvevio.master.TestSupport;
import com.lanvevio.master.activities.MainActivity;
import com.lanvevio.master.activities.MessageServiceActivity;
import com.lanvevio.master.fragments.news.NewsScreen;
import com.lanvevio.master.fragments.task.HallScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

import server.StubServer;

/** J35: the poll MainActivity starts stores new messages and notifies; a tap opens the messages tab. Not logged in: no poll. */
@RunWith(RobolectricTestRunner.class)
public class MessageServiceTest {

    /**
     * Builds one title|text entry per posted notification, in the shadow's order, for the contains
     * checks.
     */
    private static List<String> notices(Context context) {
        List<String> out = new ArrayList<>();
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            out.add(n.extras.getString(Notification.EXTRA_TITLE) + "|" + n.extras.getString(Notification.EXTRA_TEXT));
        }
        return out;
    }

    private static boolean delivered() {
        // Reads the server's delivered flag for message 20001. The first test expects it true
        // after the notices appear; the second expects it false.
        return TestSupport.serverRecord("messages", "id", "20001").getBooleanValue("delivered");
    }

    @Test
    public void pollStoresNotifiesAndOpensTheMessagesTab() {
        NewsScreen screen = NewsScreen.open();
        try {
            MainActivity main = screen.hall.main;
            // Waits until both the chat message and the platform notice have been posted.
            TestSupport.await("notified", () -> notices(main).contains("消息|王女士：师傅您好，明天上午能上门吗？")
                    && notices(main).contains("平台通知|安家：欢迎加入安家师傅平台，请及时完成实名认证。"));
            assertTrue(delivered());

            NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
            // The notification with id 2 holds the tap intent, and its saved Intent must target
            // MessageServiceActivity.
            Intent tap = shadowOf(shadowOf(nm).getNotification(2).contentIntent).getSavedIntent();
            assertEquals(MessageServiceActivity.class.getName(), tap.getComponent().getClassName());
            // Starting that activity with the tap intent must switch MainActivity to page 2, with
            // the news item selected in the bottom navigation.
            screen.started.add(Robolectric.buildActivity(MessageServiceActivity.class, tap).setup());
            assertEquals(2, main.viewPager.getCurrentItem());
            assertEquals(R.id.navigation_news, main.bottomNav.getSelectedItemId());
        } finally {
            screen.close();
        }
    }

    @Test
    public void notLoggedInNothingIsPolled() throws InterruptedException {
        TestSupport.startServer();
        HallScreen hall = HallScreen.open(null);
        // MainActivity was opened logged out. The service intent it queued is built and created
        // directly, so the poll code really runs.
        ServiceController<MessageService> poll = Robolectric.buildService(MessageService.class,
                shadowOf(hall.main.getApplication()).getNextStartedService()).create();
        try {
            // Real time passes so that any scheduled poll can fire. After it, no message may be
            // delivered and nothing may be posted.
            Thread.sleep(3500);
            TestSupport.await("idle", () -> true);
            assertFalse(delivered());
            assertTrue(notices(hall.main).isEmpty());
        } finally {
            // The service is destroyed before the screen closes, even when an assertion fails.
            poll.destroy();
            hall.close();
        }
    }
}
