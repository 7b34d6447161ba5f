/*
 * Drives the order tab's task rows in a Robolectric MainActivity against the stub server. Each
 * test taps a row button (accept, refuse or start service) and answers any dialog. It then waits
 * until the stub server's record shows the new state and the page has reloaded. Task records are
 * read straight from the server, so the checks cover what was sent and not only what the row
 * shows. Tests that act call screen.goOnDuty() first; the last test leaves it out to show that
 * each row action is refused until then.
 */
package com.lanvevio.master.fragments.workerOrder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSONObject;
import com.google.android.material.tabs.TabLayout;
import com.lanvevio.master.R;
import com.lanvevio.master.TestSupport;
import com.lanvevio.master.fragments.task.HallJobBase;
import com.lanvevio.master.fragments.task.HallScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import server.StubServer;

/** J15 accept, J16 refuse, J17 start service on the task rows of the order tab (tab 1 of MainActivity). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class OrderRowActionsTest extends HallJobBase {

    /**
     * Reads the server-side record of a task afresh on each call, so awaited conditions see
     * updates as they land.
     */
    private static JSONObject task(String id) {
        return TestSupport.serverRecord("tasks", "id", id);
    }

    /** The order tab's first page (assigned tasks waiting to be taken). */
    private LookforWaitCompleteFragment waitTake() {
        // Selecting the bottom item shows the order tab. The fragment lookup after it returns that
        // tab's first page, which is where t1003 is listed.
        screen.main.bottomNav.setSelectedItemId(R.id.navigation_worker_order);
        return screen.fragment(LookforWaitCompleteFragment.class);
    }

    @Test
    public void acceptUserTaskAtThePrefilledPrice() {
        // Sets the payable amount before the list loads, so a pull-to-refresh is needed for the
        // row to pick it up. The value is in cents: 12050 is shown as 120.50.
        StubServer.edit("tasks", "t1003", t -> t.put("payable", 12050));
        screen.goOnDuty();
        LookforWaitCompleteFragment tab = waitTake();
        HallScreen.pull((SwipeRefreshLayout) screen.view(tab, R.id.srWaitComplete));
        TestSupport.await("price shown", () -> "120.50".equals(((TextView) HallScreen.row(tab, "t1003").findViewById(R.id.tvEarnMoney)).getText().toString()));
        // Tapping accept opens a price dialog prefilled with the row's amount. Confirming it
        // unchanged must leave payable at 12050 on the server.
        HallScreen.row(tab, "t1003").findViewById(R.id.btnReceiveOrder).performClick();
        AlertDialog price = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("120.50", ((EditText) price.findViewById(R.id.editPrice)).getText().toString());
        price.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // S2 is the taken state. The seed has t1003 in S1, as rowActionsNeedDuty checks.
        TestSupport.await("taken", () -> "S2".equals(StubServer.taskState("t1003")));
        assertEquals(12050L, task("t1003").getLongValue("payable"));
        // Once taken, t1003 leaves the waiting page, and it is the only row there, so the reloaded
        // list is empty.
        TestSupport.await("tab reloaded", () -> HallScreen.rows(tab).isEmpty());
        assertTrue(TestSupport.messages().contains("接单成功"));
    }

    @Test
    public void refuseFromTheRow() {
        screen.goOnDuty();
        LookforWaitCompleteFragment tab = waitTake();
        // Refusing first raises a confirmation, which confirmSweetAlert answers before the server
        // change is awaited.
        HallScreen.row(tab, "t1003").findViewById(R.id.btnRejectOrder).performClick();
        TestSupport.confirmSweetAlert();
        // A refusal puts the task back to S0 on the server.
        TestSupport.await("refused", () -> "S0".equals(StubServer.taskState("t1003")));
        TestSupport.await("tab reloaded", () -> HallScreen.rows(tab).isEmpty());
        assertTrue(TestSupport.messages().contains("已拒绝该任务单"));
    }

    @Test
    public void startServiceFromTwoRows() {
        // Clearing onWork on t1005 lets its start button become enabled, which the await below
        // waits for before the loop runs.
        StubServer.edit("tasks", "t1005", t -> t.put("onWork", false));
        screen.goOnDuty();
        waitTake();
        // The in-service page is reached through the tab strip inside WorkerOrderFragment, after
        // waitTake has shown the order tab.
        TabLayout tabs = (TabLayout) screen.view(screen.fragment(WorkerOrderFragment.class), R.id.tabs);
        tabs.getTabAt(1).select();
        LookforWaitWorkerOrderCompleteFragment tab = screen.fragment(LookforWaitWorkerOrderCompleteFragment.class);
        HallScreen.pull((SwipeRefreshLayout) screen.view(tab, R.id.srWorkerWaitComplete));
        // Waits on the second row only; the loop then expects t1004's button to be usable as well.
        TestSupport.await("second row startable", () -> HallScreen.row(tab, R.id.listWorkerOrder, "t1005").findViewById(R.id.btnStartService).isEnabled());
        for (String id : new String[]{"t1004", "t1005"}) {
            Button start = HallScreen.row(tab, R.id.listWorkerOrder, id).findViewById(R.id.btnStartService);
            // Each click needs a confirmation, then the server flag and the button text are
            // awaited. The same Button instance is checked afterwards, so the row must update that
            // view in place.
            start.performClick();
            TestSupport.confirmSweetAlert();
            TestSupport.await("on work", () -> task(id).getBooleanValue("onWork"));
            TestSupport.await("button", () -> "正在服务中".equals(start.getText().toString()));
            // A started row stays disabled, so service cannot be started twice from it.
            assertFalse(start.isEnabled());
        }
    }

    @Test
    public void rowActionsNeedDuty() {
        // No goOnDuty here, so the user is off duty for every tap below.
        LookforWaitCompleteFragment tab = waitTake();
        View row = HallScreen.row(tab, "t1003");
        // Taps accept, refuse and start service once each; each one must be stopped locally.
        row.findViewById(R.id.btnReceiveOrder).performClick();
        row.findViewById(R.id.btnRejectOrder).performClick();
        ((TabLayout) screen.view(screen.fragment(WorkerOrderFragment.class), R.id.tabs)).getTabAt(1).select();
        LookforWaitWorkerOrderCompleteFragment inService = screen.fragment(LookforWaitWorkerOrderCompleteFragment.class);
        HallScreen.row(inService, R.id.listWorkerOrder, "t1004").findViewById(R.id.btnStartService).performClick();
        // Three taps give three identical duty prompts, and three dialogs are recorded as shown.
        TestSupport.await("messages", () -> TestSupport.messages().size() == 3);
        assertEquals("[请先开启工作状态, 请先开启工作状态, 请先开启工作状态]", TestSupport.messages().toString());
        assertEquals(3, ShadowDialog.getShownDialogs().size());
        // Server state is untouched: t1003 stays in S1 and t1004 is not on work.
        assertEquals("S1", StubServer.taskState("t1003"));
        assertFalse(task("t1004").getBooleanValue("onWork"));
    }
}
