/*
 * Covers the grab, accept and refuse paths that start on the hall or the order tab's first page.
 * It builds on HallJobBase and builds each detail screen by hand from the intent the main screen
 * recorded. Each test checks the result on the stub server and then waits for the list the user
 * came from to change.
 */
package com.lanvevio.master.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvevio.master.R;
import com.lanvevio.master.TestSupport;
import com.lanvevio.master.fragments.task.HallJobBase;
import com.lanvevio.master.fragments.task.HallScreen;
import com.lanvevio.master.fragments.workerOrder.LookforWaitCompleteFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import server.StubServer;

/** J14 grab from TaskWaitGrabDetailActivity; J16 refuse from TaskWaitCompleteDetailActivity's refuse screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class TaskDetailScreensTest extends HallJobBase {

    /**
     * Takes the main screen's next started intent off the queue and fails unless it names the
     * expected screen. A second call reads the following intent.
     */
    private Intent next(Class<?> screenClass) {
        Intent intent = shadowOf(screen.main).getNextStartedActivity();
        assertEquals(screenClass.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void grabFromTheWaitingTaskDetail() {
        // Tapping t1001 in the hall must start the grab detail with the task id in the id extra.
        HallScreen.row(screen.hall(), "t1001").performClick();
        Intent intent = next(TaskWaitGrabDetailActivity.class);
        assertEquals("t1001", intent.getStringExtra("id"));
        TaskWaitGrabDetailActivity detail = Robolectric.buildActivity(TaskWaitGrabDetailActivity.class, intent).setup().get();
        TextView id = detail.findViewById(R.id.tvOrderId);
        TestSupport.await("detail", () -> "t1001".equals(id.getText().toString()));
        assertEquals("200.00", ((TextView) detail.findViewById(R.id.tvEarnMoney)).getText().toString());

        View grab = detail.findViewById(R.id.btnGrab);
        // The first tap, made off duty, only shows the duty prompt. After goOnDuty the same button
        // asks for confirmation and then grabs.
        grab.performClick();
        TestSupport.await("message", () -> TestSupport.messages().contains("请先开启工作状态"));
        screen.goOnDuty();
        grab.performClick();
        TestSupport.confirmSweetAlert();
        TestSupport.await("grabbed", () -> "S2".equals(StubServer.taskState("t1001")));
        TestSupport.await("button hidden", () -> grab.getVisibility() == View.GONE);
        // Once grabbed, t1001 drops out of the hall list.
        TestSupport.await("hall reloaded", () -> !HallScreen.rows(screen.hall()).containsKey("t1001"));
    }

    @Test
    public void acceptFromTheTaskDetailAtThePrefilledPrice() {
        // A payable of 12050 shows in the price dialog as 120.50, that is divided by 100 with two
        // decimals. Accepting without editing keeps 12050 on the server.
        StubServer.edit("tasks", "t1003", t -> t.put("payable", 12050));
        screen.goOnDuty();
        screen.main.bottomNav.setSelectedItemId(R.id.navigation_worker_order);
        HallScreen.row(screen.fragment(LookforWaitCompleteFragment.class), "t1003").performClick();
        TaskWaitCompleteDetailActivity detail = Robolectric.buildActivity(TaskWaitCompleteDetailActivity.class,
                next(TaskWaitCompleteDetailActivity.class)).setup().get();
        View accept = detail.findViewById(R.id.btnReceiveOrder);
        TestSupport.await("detail", () -> accept.getVisibility() == View.VISIBLE);
        accept.performClick();
        // The price prompt is a plain AlertDialog, so Robolectric's latest-dialog shadow finds it
        // and its positive button confirms it.
        AlertDialog price = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("120.50", ((EditText) price.findViewById(R.id.editPrice)).getText().toString());
        price.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.await("taken", () -> "S2".equals(StubServer.taskState("t1003")));
        assertEquals(12050L, TestSupport.serverRecord("tasks", "id", "t1003").getLongValue("payable"));
    }

    @Test
    public void refuseWithReasonFromTheTaskDetail() {
        screen.goOnDuty();
        screen.main.bottomNav.setSelectedItemId(R.id.navigation_worker_order);
        LookforWaitCompleteFragment tab = screen.fragment(LookforWaitCompleteFragment.class);
        HallScreen.row(tab, "t1003").performClick();
        TaskWaitCompleteDetailActivity detail = Robolectric.buildActivity(TaskWaitCompleteDetailActivity.class,
                next(TaskWaitCompleteDetailActivity.class)).setup().get();
        View reject = detail.findViewById(R.id.btnRejectOrder);
        TestSupport.await("detail", () -> reject.getVisibility() == View.VISIBLE);
        reject.performClick();
        // The refuse screen is started by the detail, not the main screen, so its intent is read
        // from the detail's shadow.
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertEquals(TaskWaitCompleteDetailRefuseActivity.class.getName(), intent.getComponent().getClassName());
        TaskWaitCompleteDetailRefuseActivity refuse =
                Robolectric.buildActivity(TaskWaitCompleteDetailRefuseActivity.class, intent).setup().get();
        ((EditText) refuse.findViewById(R.id.editReason)).setText("时间冲突");
        refuse.findViewById(R.id.btnConfirm).performClick();
        TestSupport.await("refused", () -> "S0".equals(StubServer.taskState("t1003")));
        TestSupport.await("closed", refuse::isFinishing);
        assertEquals("时间冲突", TestSupport.serverRecord("tasks", "id", "t1003").getString("refuseReason"));
        assertTrue(TestSupport.messages().contains("已拒绝该任务单"));
        // After t1003 moves to S0, the tab's list becomes empty.
        TestSupport.await("tab reloaded", () -> HallScreen.rows(tab).isEmpty());
    }
}
