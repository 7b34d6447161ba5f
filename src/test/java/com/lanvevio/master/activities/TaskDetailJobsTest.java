/*
 * Exercises the in-service task detail screen against the stub server. Each test opens t1004
 * (merchant task) or t1005 (user task) through openDetail and acts on the screen's public views.
 * It then checks the stub server's records, the messages TestSupport collects, or the intents the
 * screen started. Tests that act on the task call goOnDuty first; actionsNeedDuty leaves duty off
 * and expects every action to be refused. Some tests edit a server record before the detail is
 * opened, so the screen loads the altered task.
 */
package com.lanvevio.master.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.google.android.material.tabs.TabLayout;
import com.lanvevio.master.R;
import com.lanvevio.master.TestSupport;
import com.lanvevio.master.fragments.task.HallScreen;
import com.lanvevio.master.fragments.workerOrder.LookforWokerOrderCompleteFragment;
import com.lanvevio.master.fragments.workerOrder.WorkerOrderFragment;
import com.lanvevio.master.models.message.MsgUQueryModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;

import api.AccountManager;
import server.StubServer;

/** J18 detail, J19 complete, J20 service photos, J21 call, J23 chat: TaskWaitCompleteDetailActivity from the order tab. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class TaskDetailJobsTest extends TaskDetailJobBase {

    /**
     * Used inside await conditions, where it is called again on each check.
     */
    private static JSONObject task(String id) {
        return TestSupport.serverRecord("tasks", "id", id);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The number the screen opened the dialer with last. */
    private static String dialed(Activity a) {
        // getNextStartedActivity takes the intent off the queue, so each call reads the next dial
        // in order. A null result, meaning nothing was started, fails here.
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        return dial.getDataString();
    }

    @Test
    public void detailShowsTheTask() {
        TaskWaitCompleteDetailActivity detail = openDetail("t1005");
        assertEquals("北京市北京市海淀区中关村大街1号", text(detail, R.id.tvAddr));
        assertEquals("赵先生", text(detail, R.id.tvBuyerNick));
        assertEquals("2024-05-30  09:00  至  2024-05-30  18:00", text(detail, R.id.tvUserAppointment));
        assertEquals("250.00", text(detail, R.id.tvEarnMoney));
        assertEquals("门套及踢脚线安装", text(detail, R.id.tvOrderDesc));
        RecyclerView workers = detail.findViewById(R.id.listMasterItem);
        // The order id that openDetail waits for does not ensure the worker list has rows, so the
        // rows are awaited as well.
        TestSupport.await("worker rows", () -> workers.getChildCount() == 1);
        assertEquals("李师傅", ((TextView) workers.getChildAt(0).findViewById(R.id.tvWorkerNick)).getText().toString());
        // For t1005 the screen offers completion but not start of service, and it shows the
        // photo-adding area.
        assertEquals(View.VISIBLE, detail.btnComplete.getVisibility());
        assertEquals(View.GONE, detail.btnStartService.getVisibility());
        assertEquals(View.VISIBLE, detail.layoutAddImg.getVisibility());
    }

    @Test
    public void completeTheTask() {
        screen.goOnDuty();
        TaskWaitCompleteDetailActivity detail = openDetail("t1005");
        detail.btnComplete.performClick();
        // Completing goes through a confirmation alert that must be accepted.
        TestSupport.confirmSweetAlert();
        // The state moves from S2, the state actionsNeedDuty shows is left unchanged, to S3.
        TestSupport.await("completed", () -> "S3".equals(StubServer.taskState("t1005")));
        TestSupport.await("message", () -> TestSupport.messages().contains("任务单已完成，收入¥250.00已到账"));
        assertEquals(View.GONE, detail.layoutBottom.getVisibility());
        // The balance is read as a long in the stub server's own units after the income message.
        assertEquals(175000L, StubServer.wallet("m1").getLongValue("balance"));
        ((TabLayout) screen.view(screen.fragment(WorkerOrderFragment.class), R.id.tabs)).getTabAt(2).select();
        LookforWokerOrderCompleteFragment completed = screen.fragment(LookforWokerOrderCompleteFragment.class);
        // With the completed tab selected, the test waits for its list to reload with t1005.
        TestSupport.await("completed page reloaded", () -> HallScreen.rows(completed, R.id.listWorkerOrder).containsKey("t1005"));
    }

    @Test
    public void actionsNeedDuty() {
        TaskWaitCompleteDetailActivity detail = openDetail("t1005");
        detail.btnComplete.performClick();
        detail.addImageView.performClick();
        detail.layoutConnect.performClick();
        detail.layoutMap.performClick();
        // Off duty, each of the four actions adds one duty prompt, so the list holds the same text
        // four times.
        TestSupport.await("messages", () -> TestSupport.messages().size() == 4);
        assertEquals("[请先开启工作状态, 请先开启工作状态, 请先开启工作状态, 请先开启工作状态]", TestSupport.messages().toString());
        // None of the actions had an effect: there is no photo slot, no started screen, and the
        // task is still in S2.
        assertEquals(0, detail.imagesLayout.getChildCount());
        assertNull(shadowOf(detail).getNextStartedActivity());
        assertEquals("S2", StubServer.taskState("t1005"));
    }

    @Test
    public void merchantTaskWaitsForTheUsersReceipt() {
        screen.goOnDuty();
        TaskWaitCompleteDetailActivity detail = openDetail("t1004");
        detail.btnStartService.performClick();
        TestSupport.confirmSweetAlert();
        // Once start of service is confirmed, the complete button appears but stays disabled,
        // because the user has not confirmed receipt.
        TestSupport.await("complete button", () -> detail.btnComplete.getVisibility() == View.VISIBLE);
        assertFalse(detail.btnComplete.isEnabled());
        // The click handler checks the receipt again.
        detail.btnComplete.performClick();
        TestSupport.await("message", () -> TestSupport.messages().contains("用户尚未确认收货，您无法完成此任务单"));
        // The refused click leaves t1004 in S2.
        assertEquals("S2", StubServer.taskState("t1004"));
    }

    @Test
    public void addAndRemoveAServicePhoto() throws Exception {
        screen.goOnDuty();
        TaskWaitCompleteDetailActivity detail = openDetail("t1005");
        // The photo picker needs storage read permission, which is granted on the application
        // shadow before the click.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        detail.addImageView.performClick();
        // The picker is started for a result, and the test keeps its intent so it can answer it.
        ShadowActivity.IntentForResult pick = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File photo = new File(detail.getCacheDir(), "work.jpg");
        // Four arbitrary bytes give the chosen Uri a real file to point to.
        Files.write(photo.toPath(), new byte[]{1, 2, 3, 4});
        // Delivers RESULT_OK with the file Uri to the detail as if the user had picked it. The
        // screen then adds the photo to the task's workingImages.
        shadowOf(detail).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        TestSupport.await("photo on the task", () -> task("t1005").getJSONArray("workingImages").size() == 1);
        TestSupport.await("message", () -> TestSupport.messages().contains("服务过程图片已更新"));
        ViewGroup slots = detail.imagesLayout;
        assertEquals(1, slots.getChildCount());

        // A long press on the slot removes the photo from both the server record and the layout.
        slots.getChildAt(0).performLongClick();
        TestSupport.await("photo removed", () -> task("t1005").getJSONArray("workingImages").isEmpty());
        assertEquals(0, slots.getChildCount());
    }

    @Test
    public void callTheBuyerAndTheSeller() {
        screen.goOnDuty();
        TaskWaitCompleteDetailActivity detail = openDetail("t1004");
        detail.layoutPhoneBuyer.performClick();
        TestSupport.confirmSweetAlert();
        // dialed takes each dial intent off the queue, so the buyer number is checked before the
        // seller is called.
        assertEquals("tel:13700000001", dialed(detail));
        detail.layoutPhoneSeller.performClick();
        TestSupport.confirmSweetAlert();
        assertEquals("tel:01088886666", dialed(detail));
    }

    @Test
    public void callWithoutPhoneNumbers() {
        // With both numbers removed from t1004, each confirmed call ends in a message instead of a
        // dial.
        StubServer.edit("tasks", "t1004", t -> {
            t.getJSONObject("address").remove("phone");
            t.getJSONObject("factory").remove("tel");
        });
        TaskWaitCompleteDetailActivity detail = openDetail("t1004");
        detail.layoutPhoneBuyer.performClick();
        TestSupport.confirmSweetAlert();
        detail.layoutPhoneSeller.performClick();
        TestSupport.confirmSweetAlert();
        TestSupport.await("messages", () -> TestSupport.messages().size() == 2);
        // Messages appear in click order: the buyer's first, then the seller's.
        assertEquals("[用户暂未填写电话号码, 商家暂未提供联系电话]", TestSupport.messages().toString());
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void detailWithoutAnAddress() {
        // With no address, the buyer has no phone number and the map screen opens with an empty
        // address line.
        StubServer.edit("tasks", "t1005", t -> t.remove("address"));
        screen.goOnDuty();
        TaskWaitCompleteDetailActivity detail = openDetail("t1005");
        detail.layoutPhoneBuyer.performClick();
        TestSupport.confirmSweetAlert();
        TestSupport.await("message", () -> TestSupport.messages().contains("用户暂未填写电话号码"));
        detail.layoutMap.performClick();
        assertEquals("", follow(detail, TaskMapNavigationActivity.class).addressText.getText().toString());
    }

    @Test
    public void chatWithTheBuyer() {
        screen.goOnDuty();
        TaskWaitCompleteDetailActivity detail = openDetail("t1005");
        detail.layoutConnect.performClick();
        // Waits until a started intent names a component before next takes it off the queue and
        // checks it.
        TestSupport.await("chat opened", () -> shadowOf(detail).peekNextStartedActivity() != null
                && shadowOf(detail).peekNextStartedActivity().getComponent() != null);
        Intent chat = next(detail, NewsMessageDetailActivity.class);
        MsgUQueryModel group = (MsgUQueryModel) chat.getSerializableExtra("group");
        assertEquals("u2", group.getFromUser());
        assertEquals("赵先生", group.getFromNick());
        assertEquals("A", group.getFromType());
        // The group id is positive and matches the group the account's status cache holds for u2
        // and type A, which ties the chat to a stored group.
        assertTrue(group.getId() > 0);
        assertEquals(group.getId(), AccountManager.statusCache.findGroup("u2", "A").getId());
    }
}
