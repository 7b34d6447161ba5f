/*
 * Drives the push settings screen opened from the Mine tab and checks what each switch leaves in
 * the default shared preferences, in the server's account record and in the push client. Every
 * test runs openMine in setUp before taking the preference handle, and openPush reaches the screen
 * by clicking the Mine fragment's noPushLayout. The on/off test depends on call order: the first
 * switch-on binds a channel, and the later switch-off and switch-on both work with that same bound
 * channel.
 */
package com.lanvevio.master.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lanvevio.master.R;
import com.lanvevio.master.TestSupport;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import api.TimeRangeDialog;

/** J56 push settings: push on and off, personalised push, quiet hours. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class PushSettingsTest extends MineJobBase {
    /**
     * Default shared preferences of the app under test; the push flag, channel id, personalise
     * flag and quiet-hour fields are all read from here.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        openMine();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    /**
     * Clicks the Mine fragment's noPushLayout view from main and returns the push activity that
     * the click starts.
     */
    private MineMenuPushActivity openPush() {
        return open(main, mine.noPushLayout, MineMenuPushActivity.class);
    }

    /**
     * Reads channelId from server account m1 on every call, so each check sees the server's
     * current value.
     */
    private static String channel() {
        return TestSupport.serverRecord("accounts", "id", "m1").getString("channelId");
    }

    @Test
    public void pushIsSwitchedOnAndOff() {
        MineMenuPushActivity push = openPush();
        assertFalse(push.pushSwitch.isChecked());
        push.pushSwitch.performClick(); // no channel yet: the push service binds and the app reports the channel
        assertEquals(app.getString(R.string.push_wait), push.pushText.getText().toString());
        // Binding finishes asynchronously, so the test polls until the preference flag reads 1 and
        // the server holds a channel; 0 is the default when push was never set.
        TestSupport.await("channel bound", () -> prefs.getInt("Baidu_Push", 0) == 1 && channel() != null);
        String bound = prefs.getString("Baidu_ChannelId", null);
        // The channel kept locally must equal the one the server received; bound is kept so the
        // test can check that switching on again reports the same value.
        assertEquals(bound, channel());
        push.finish();

        // A fresh screen reads the saved state, so the switch starts checked and the label offers
        // to switch push off.
        push = openPush();
        assertTrue(push.pushSwitch.isChecked());
        assertEquals(app.getString(R.string.push_off), push.pushText.getText().toString());
        push.pushSwitch.performClick();
        // A local copy that the lambdas can capture, because push is reassigned above and so is
        // not effectively final.
        MineMenuPushActivity off = push;
        TestSupport.await("push off", () -> off.pushText.getText().toString().equals(app.getString(R.string.push_on)));
        // Switching off stores -1 rather than the 0 default and leaves an empty string, not null,
        // as the server's channel.
        assertEquals(-1, prefs.getInt("Baidu_Push", 0));
        assertEquals("", channel());

        push.pushSwitch.performClick(); // the known channel is reported again
        TestSupport.await("push on", () -> off.pushText.getText().toString().equals(app.getString(R.string.push_off)));
        assertEquals(bound, channel());
        assertEquals(1, prefs.getInt("Baidu_Push", 0));
    }

    @Test
    public void personalisedPushIsSavedOnLeaving() {
        MineMenuPushActivity push = openPush();
        assertTrue(push.personalizeSwitch.isChecked());
        // Only the click happens here; the await below shows the choice reaches the server once
        // the screen is left with the back button.
        push.personalizeSwitch.performClick();
        push.findViewById(R.id.btnBack).performClick();
        TestSupport.await("server told", () -> !TestSupport.serverRecord("accounts", "id", "m1").getBooleanValue("personalize"));
        // Once the server has the choice, it is also in preferences and in MainActivity's static
        // personalize field.
        assertFalse(prefs.getBoolean("personalize", true));
        assertFalse(MainActivity.personalize);
    }

    @Test
    public void quietHoursGoToThePushService() {
        MineMenuPushActivity push = openPush();
        // The quiet-hours row opens a TimeRangeDialog: the start picker comes first, next moves to
        // the end picker, and apply commits both.
        push.findViewById(R.id.layoutNoPush).performClick();
        TimeRangeDialog dialog = (TimeRangeDialog) ShadowDialog.getLatestDialog();
        dialog.startPicker.setHour(22);
        dialog.nextButton.performClick();
        dialog.endPicker.setHour(7);
        dialog.endPicker.setMinute(30);
        dialog.applyButton.performClick();
        // The start minute stays 0 because only the hour was set; the push client receives start
        // hour, start minute, end hour and end minute, in that order.
        assertArrayEquals(new int[]{22, 0, 7, 30}, MiPushClient.acceptTime);
        assertEquals(22, prefs.getInt("startHour", 0));
        assertEquals(30, prefs.getInt("endMin", 0));
    }
}
