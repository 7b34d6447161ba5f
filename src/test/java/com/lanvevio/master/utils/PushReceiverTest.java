/*
 * Tests the push receiver through PushManager calls. Setup logs in with push switched on, launches
 * MainActivity and waits until the stub server holds the device's channel id. The tests then
 * unbind, re-register from the push settings screen, or send a pass-through message or a
 * notification. They follow what results: prefs written, the server channel set or cleared,
 * notices cached and broadcast, notifications posted, and the activity a click opens. Every
 * activity started through launch is kept in started, so the After method closes it.
 */
package com.lanvevio.master.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.baidu.android.pushservice.PushManager;
import com.lanvevio.master.R;
import com.lanvevio.master.TestSupport;
import com.lanvevio.master.activities.MainActivity;
import com.lanvevio.master.activities.MineMenuPushActivity;
import com.lanvevio.master.activities.NewsNoticeActivity;
import com.lanvevio.master.fragments.mine.MineFragment;
import com.lanvevio.master.models.message.MsgBaseModel;
import com.lanvevio.master.models.message.MsgUQueryModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppTask;

import java.util.ArrayList;
import java.util.List;

import api.AccountManager;
import util.LogStore;

/** The push receiver fed by the push stand-in, after MainActivity started push (the user said yes before). */
@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {
    /**
     * The Robolectric application used by the receiver, the prefs and every launched activity.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private SharedPreferences prefs;
    /**
     * Controllers of each activity started through launch, closed together after each test.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();
    /**
     * MainActivity from setup; the last test reads the activities it starts.
     */
    private MainActivity main;

    @Before
    public void startLoggedInWithPush() {
        TestSupport.startServer();
        TestSupport.resetApp();
        LogStore.instance = null; // a new process: no push starter holding an earlier test's application
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Both the account and the push flag of 1 are committed before MainActivity is launched.
        TestSupport.saveAccount(app, "seed-token-m1");
        prefs.edit().putInt("Baidu_Push", 1).commit();
        main = launch(MainActivity.class, new Intent(app, MainActivity.class));
        // Setup ends only once account m1 on the server has a channel id, so each test begins with
        // push bound.
        TestSupport.await("channel reported", () -> !channel().isEmpty());
    }

    @After
    public void closeAll() {
        TestSupport.closeAll(started);
    }

    private <T extends android.app.Activity> T launch(Class<T> type, Intent intent) {
        // setup() runs create, start and resume before the controller is recorded for closing.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        started.add(c);
        return c.get();
    }

    private static String channel() {
        JSONObject m1 = TestSupport.serverRecord("accounts", "id", "m1");
        // A missing channel id reads as empty, so awaits can test isEmpty in both directions.
        return m1.getString("channelId") == null ? "" : m1.getString("channelId");
    }

    @Test
    public void bindReportsTheChannelAndUnbindQuits() {
        // After binding, the channel id is kept in prefs as well as on the server, and the
        // start-time pref reads 0.
        assertEquals(channel(), prefs.getString("Baidu_ChannelId", null));
        assertEquals(0L, prefs.getLong("Baidu_Start", -1));
        // Unbinding clears the server channel, sets the push flag to -1 and leaves an empty
        // channel id in prefs.
        PushManager.stopWork(app);
        TestSupport.await("push quit on the server", () -> channel().isEmpty());
        assertEquals(-1, prefs.getInt("Baidu_Push", 0));
        assertEquals("", prefs.getString("Baidu_ChannelId", null));
    }

    @Test
    public void pushSettingsRestartAStaleRegistration() {
        PushManager.stopWork(app);
        TestSupport.await("push quit on the server", () -> channel().isEmpty());
        // The stale state is written only after the server channel is gone, so the later await can
        // pass only after a fresh registration.
        prefs.edit().putInt("Baidu_Push", 2).putLong("Baidu_Start", 0).commit(); // under way for over 5 minutes
        // Tab 4 shows MineFragment. It is found by scanning the fragment manager and keeping the
        // last match; if none is found, the click throws a NullPointerException.
        main.selectTab(4);
        MineFragment mine = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MineFragment) mine = (MineFragment) f;
        }
        mine.noPushLayout.performClick();
        // The click only requests MineMenuPushActivity. The test launches it itself, and that
        // launch registers again and sets the flag back to 1.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MineMenuPushActivity.class.getName(), next.getComponent().getClassName());
        launch(MineMenuPushActivity.class, next);
        TestSupport.await("channel reported again", () -> !channel().isEmpty());
        assertEquals(1, prefs.getInt("Baidu_Push", 0));
    }

    @Test
    public void passThroughMessageOpensTheApp() {
        // sendMessage must return true. The receiver must then start MainActivity from the
        // application and log the message text with its custom content.
        assertTrue(PushManager.sendMessage(app, "新任务", "{\"mykey\":\"t1001\"}"));
        TestSupport.await("app opened", () -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(LogStore.content.endsWith("透传消息 onMessage=\"新任务\" customContentString={\"mykey\":\"t1001\"}"));
    }

    @Test
    public void notificationClickWithNoTaskOpensTheApp() throws Exception {
        // the app's process runs (this receiver is in it) but it has no task to bring to the front
        assertTrue(PushManager.sendNotification(app, "平台通知", "今晚系统维护", null));
        // No app tasks are registered in the ActivityManager shadow, so the click starts
        // MainActivity from the application, asking for fragment index 3.
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        TestSupport.await("notice shown", () -> !shadowOf(nm).getAllNotifications().isEmpty());
        shadowOf(nm).getAllNotifications().get(0).contentIntent.send();
        TestSupport.await("app opened", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getIntExtra("frag_index", 0));
    }

    @Test
    public void notificationIsStoredAndItsClickOpensTheNotices() {
        assertTrue(PushManager.sendNotification(app, "平台通知", "今晚系统维护", null));
        // The receiver stores the notice in the info cache; the await polls until the group found
        // with "0" and "S" exists.
        TestSupport.await("notice stored", () -> AccountManager.infoCache.findGroup("0", "S") != null);
        MsgUQueryModel system = AccountManager.infoCache.findGroup("0", "S");
        assertEquals("今晚系统维护", AccountManager.infoCache.getLastMessage(system.getId()).getText());
        Intent sent = null;
        // The last broadcast with the system-message action must carry the notice as its newMsg
        // extra, with the same title.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ("COM.BOBO.MASTER.MSG.SYSTEMMSG".equals(i.getAction())) sent = i;
        }
        assertEquals("平台通知", ((MsgBaseModel) sent.getSerializableExtra("newMsg")).getTitle());

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("今晚系统维护", shown.extras.getString(Notification.EXTRA_TEXT));
        // Registering one app task makes the click move that task to the front, and
        // NewsNoticeActivity is then started from MainActivity.
        ActivityManager.AppTask task = ShadowAppTask.newInstance(); // MainActivity's task
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setAppTasks(List.of(task));
        try {
            shown.contentIntent.send();
        } catch (android.app.PendingIntent.CanceledException e) {
            throw new AssertionError(e);
        }
        TestSupport.await("notice screen", () -> shadowOf(main).peekNextStartedActivity() != null);
        assertTrue(shadowOf(task).hasMovedToFront());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(NewsNoticeActivity.class.getName(), next.getComponent().getClassName());
        // Launching the notice screen from that intent must list exactly the one stored notice.
        RecyclerView list = launch(NewsNoticeActivity.class, next).findViewById(R.id.listNotice);
        TestSupport.await("notice listed", () -> list.getAdapter().getItemCount() == 1);
    }
}
