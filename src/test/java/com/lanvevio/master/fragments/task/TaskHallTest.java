/*
 * Tests the task hall, the first tab of MainActivity, against the StubServer that HallScreenBase
 * starts before each test. The tests cover the waiting-task list and its paging, forced logout,
 * the login prompts, switching duty on and off, location reports, and grabbing tasks. Each test
 * opens its own HallScreen, changing server data first where it needs to. It then checks both the
 * screen and the server's records, read through account and StubServer.taskState. The h1600dp
 * qualifier makes the screen tall, which leaves room for many rows to be laid out as the list's
 * children, which is what HallScreen.rows reads.
 */
package com.lanvevio.master.fragments.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.lanvevio.master.R;
import com.lanvevio.master.TestSupport;
import com.lanvevio.master.fragments.mine.MineFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import api.AccountManager;
import cn.pedant.SweetAlert.SweetAlertDialog;
import server.StubServer;

/** J11 browse, J13 duty, J14 grab: the first tab of MainActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class TaskHallTest extends HallScreenBase {
    /**
     * The server's record of this account as JSON. It is read again on each call, so a wait sees
     * the latest value.
     */
    private static JSONObject account(String id) {
        return TestSupport.serverRecord("accounts", "id", id);
    }

    @Test
    public void hallListsWaitingTasksWithCityAndAdvert() {
        screen = HallScreen.open("seed-token-m1");
        TaskFragment hall = screen.hall();
        // rows keeps the list's order, so this also checks that t1001 is shown before t1002.
        assertEquals("[t1001, t1002]", HallScreen.rows(hall).keySet().toString());
        View row = HallScreen.rows(hall).get("t1001");
        assertEquals(View.VISIBLE, row.findViewById(R.id.btnGrab).getVisibility());
        assertEquals("200.00", ((TextView) row.findViewById(R.id.tvEarnMoney)).getText().toString());
        assertEquals("北京", ((TextView) screen.view(hall, R.id.tvServiceAddr)).getText().toString());
        ViewPager ads = (ViewPager) screen.view(hall, R.id.viewPagerAds);
        // The advert pager fills on its own schedule, so its count is waited for instead of
        // asserted at once.
        TestSupport.await("advert", () -> ads.getAdapter().getCount() == 1);
        // tvWait stays hidden while the hall has tasks; see the end of the grab test, where it
        // shows.
        assertEquals(View.GONE, screen.view(hall, R.id.tvWait).getVisibility());
    }

    @Test
    public void scrollingToTheEndOfAFullPageLoadsTheNextPage() {
        // Together with the seeded tasks, 25 copies fill more than the first page of 20, so a
        // second page exists.
        for (int i = 0; i < 25; i++) {
            StubServer.copyTask("t1001", "t9" + i);
        }
        screen = HallScreen.open("seed-token-m1");
        RecyclerView list = (RecyclerView) screen.view(screen.hall(), R.id.listTask);
        TestSupport.await("first page", () -> list.getAdapter().getItemCount() == 20);
        // Index 19 is the last row of the first page, and scrolling to it makes the list ask for
        // the next page.
        list.scrollToPosition(19);
        TestSupport.await("second page", () -> list.getAdapter().getItemCount() > 20);
    }

    @Test
    public void theNextPageFollowsTheFirstAndAnEmptyReplyKeepsTheList() {
        for (int i = 0; i < 25; i++) {
            StubServer.copyTask("t1001", "t9" + i);
        }
        screen = HallScreen.open("seed-token-m1");
        // The path is the hall's task request, which is the one the empty reply is served on.
        screen.pagesThenEmptyReply(screen.hall(), R.id.listTask, R.id.srWaitGrab, "/api/masterso/task");
    }

    @Test
    public void pullAfterLoginOnAnotherDeviceLogsOut() {
        screen = HallScreen.open("seed-token-m1");
        // A new login as the same master makes the saved token out of date. The next pull must
        // then log out, clearing the account, the rows and the saved account file.
        TestSupport.serverLogin("master01", "123456");
        HallScreen.pull((SwipeRefreshLayout) screen.view(screen.hall(), R.id.srWaitGrab));
        TestSupport.await("forced logout", () -> AccountManager.accountModel == null);
        TestSupport.await("list cleared", () -> HallScreen.rows(screen.hall()).isEmpty());
        assertTrue(TestSupport.messages().stream().anyMatch(m -> m.startsWith("您已在其它设备登入")));
        // Logging out also deletes the saved account file.
        assertFalse(new File(RuntimeEnvironment.getApplication().getFilesDir(), "AccInfo").exists());
    }

    @Test
    public void withoutLoginHallAsksToLogIn() {
        // With no token saved, open does not wait for rows, and the hall stays empty.
        screen = HallScreen.open(null);
        TaskFragment hall = screen.hall();
        HallScreen.pull((SwipeRefreshLayout) screen.view(hall, R.id.srWaitGrab));
        screen.view(hall, R.id.layoutCity).performClick();
        screen.view(hall, R.id.btnWorking).performClick();
        // Pulling, tapping the city and tapping duty each give one prompt, which makes three.
        TestSupport.await("messages", () -> TestSupport.messages().size() == 3);
        assertEquals("[请先登录, 请先登录, 请先登录]", TestSupport.messages().toString());
        assertTrue(HallScreen.rows(hall).isEmpty());
    }

    @Test
    public void dutySwitchesOnAndOffAndReportsLocation() {
        screen = HallScreen.open("seed-token-m1");
        TaskFragment hall = screen.hall();
        // The location permissions are granted before duty is switched on, so the location updates
        // the next steps rely on can be requested.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        screen.goOnDuty();
        assertTrue(account("m1").getBooleanValue("onService"));
        // Going on duty hides the duty button and shows the blinking icon in its place.
        TestSupport.await("blinking icon", () -> screen.view(hall, R.id.btnStyle).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.view(hall, R.id.btnWorking).getVisibility());

        // A fix at 39.9, 116.4 with the current time; the server should then store its latitude as
        // the string "39.9".
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9);
        fix.setLongitude(116.4);
        fix.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(fix);
        TestSupport.await("position on the server", () -> account("m1").getJSONObject("position") != null
                && "39.9".equals(account("m1").getJSONObject("position").getString("lat")));

        // Tapping the blinking icon switches duty off, both in the app and on the server.
        screen.view(hall, R.id.btnStyle).performClick();
        TestSupport.await("off duty", () -> !AccountManager.accountModel.isOnService());
        assertFalse(account("m1").getBooleanValue("onService"));
        assertEquals(View.VISIBLE, screen.view(hall, R.id.btnWorking).getVisibility());

        // The Mine tab's duty text switches duty back on, and its text then changes to the on-duty
        // label.
        MineFragment mine = screen.fragment(MineFragment.class);
        TextView onText = (TextView) screen.view(mine, R.id.tvOn);
        onText.performClick();
        TestSupport.await("on duty from Mine", () -> AccountManager.accountModel.isOnService());
        assertEquals("工作中", onText.getText().toString());
        assertTrue(account("m1").getBooleanValue("onService"));
    }

    @Test
    public void uncertifiedMasterCannotGoOnDuty() {
        // The token of a new login as master02, whose server record is m2; going on duty is
        // refused with the certification prompt.
        screen = HallScreen.open(TestSupport.serverLogin("master02", "123456"));
        HallScreen.gps(true);
        screen.view(screen.hall(), R.id.btnWorking).performClick();
        TestSupport.await("message", () -> TestSupport.messages().contains("请先完成实名认证"));
        assertFalse(AccountManager.accountModel.isOnService());
        assertFalse(account("m2").getBooleanValue("onService"));
    }

    @Test
    public void dutyNeedsGps() {
        screen = HallScreen.open("seed-token-m1");
        // With GPS off, the duty tap gives the GPS prompt, and the server record stays off duty.
        HallScreen.gps(false);
        screen.view(screen.hall(), R.id.btnWorking).performClick();
        TestSupport.await("message", () -> TestSupport.messages().contains("请先打开GPS定位"));
        assertFalse(account("m1").getBooleanValue("onService"));
    }

    @Test
    public void grabByLongPressAndByConfirm() {
        screen = HallScreen.open("seed-token-m1");
        screen.goOnDuty();
        TaskFragment hall = screen.hall();
        // A long press grabs without asking for confirmation; the task's server state then becomes
        // S2.
        HallScreen.row(hall, "t1002").findViewById(R.id.btnGrab).performLongClick();
        TestSupport.await("grabbed by long press", () -> "S2".equals(StubServer.taskState("t1002")));
        // After the grab the hall reloads, and only t1001 is left in the list.
        TestSupport.await("hall reloaded (Beijing)", () -> HallScreen.rows(hall).keySet().toString().equals("[t1001]"));
        assertTrue(TestSupport.messages().contains("抢单成功"));

        // A plain click first asks for confirmation, which confirmSweetAlert accepts before the
        // grab goes through.
        HallScreen.row(hall, "t1001").findViewById(R.id.btnGrab).performClick();
        TestSupport.confirmSweetAlert();
        TestSupport.await("grabbed", () -> "S2".equals(StubServer.taskState("t1001")));
        TestSupport.await("hall empty", () -> HallScreen.rows(hall).isEmpty());
        // Once the hall is empty, tvWait is shown.
        assertEquals(View.VISIBLE, screen.view(hall, R.id.tvWait).getVisibility());
    }

    @Test
    public void grabNeedsDuty() {
        screen = HallScreen.open("seed-token-m1");
        // Off duty, neither the click nor the long press grabs: each gives one prompt, no
        // confirmation dialog opens, and the task stays S0.
        View grab = HallScreen.row(screen.hall(), "t1001").findViewById(R.id.btnGrab);
        grab.performClick();
        grab.performLongClick();
        TestSupport.await("messages", () -> TestSupport.messages().size() == 2);
        assertEquals("[请先开启工作状态, 请先开启工作状态]", TestSupport.messages().toString());
        assertNull(ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof SweetAlertDialog).findFirst().orElse(null));
        assertEquals("S0", StubServer.taskState("t1001"));
    }
}
