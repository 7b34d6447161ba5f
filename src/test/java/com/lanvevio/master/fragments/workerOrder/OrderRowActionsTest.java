package com.lanvevio.master.fragments.workerOrder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.google.android.material.tabs.TabLayout;
import com.lanvevio.master.R;
import com.lanvevio.master.TestSupport;
import com.lanvevio.master.fragments.task.HallScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import cn.pedant.SweetAlert.SweetAlertDialog;
import server.StubServer;

/** J15 accept, J16 refuse, J17 start service on the task rows of the order tab (tab 1 of MainActivity). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class OrderRowActionsTest {
    private HallScreen screen;

    @Before
    public void setUp() {
        TestSupport.startServer();
        screen = HallScreen.open("seed-token-m1");
    }

    @After
    public void tearDown() {
        screen.close();
    }

    private static JSONObject task(String id) {
        for (Object t : StubServer.state().getJSONArray("tasks")) {
            if (id.equals(((JSONObject) t).getString("id"))) {
                return (JSONObject) t;
            }
        }
        return null;
    }

    /** The order tab's first page (assigned tasks waiting to be taken). */
    private LookforWaitCompleteFragment waitTake() {
        screen.main.bottomNav.setSelectedItemId(R.id.navigation_worker_order);
        return screen.fragment(LookforWaitCompleteFragment.class);
    }

    private static void confirm() {
        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
    }

    @Test
    public void acceptUserTaskAtTheEnteredPrice() {
        screen.goOnDuty();
        LookforWaitCompleteFragment tab = waitTake();
        HallScreen.row(tab, "t1003").findViewById(R.id.btnReceiveOrder).performClick();
        AlertDialog price = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        EditText edit = price.findViewById(R.id.editPrice);
        assertEquals("0.00", edit.getText().toString());
        edit.setText("150");
        price.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        HallScreen.await("taken", () -> "S2".equals(StubServer.taskState("t1003")));
        assertEquals(15000L, task("t1003").getLongValue("payable"));
        HallScreen.await("tab reloaded", () -> HallScreen.rows(tab).isEmpty());
        assertTrue(TestSupport.messages().contains("接单成功"));
    }

    @Test
    public void refuseFromTheRow() {
        screen.goOnDuty();
        LookforWaitCompleteFragment tab = waitTake();
        HallScreen.row(tab, "t1003").findViewById(R.id.btnRejectOrder).performClick();
        confirm();
        HallScreen.await("refused", () -> "S0".equals(StubServer.taskState("t1003")));
        HallScreen.await("tab reloaded", () -> HallScreen.rows(tab).isEmpty());
        assertTrue(TestSupport.messages().contains("已拒绝该任务单"));
    }

    @Test
    public void startServiceFromTheRow() {
        screen.goOnDuty();
        waitTake();
        TabLayout tabs = (TabLayout) screen.view(screen.fragment(WorkerOrderFragment.class), R.id.tabs);
        tabs.getTabAt(1).select();
        LookforWaitWorkerOrderCompleteFragment tab = screen.fragment(LookforWaitWorkerOrderCompleteFragment.class);
        Button start = HallScreen.row(tab, R.id.listWorkerOrder, "t1004").findViewById(R.id.btnStartService);
        assertTrue(start.isEnabled());
        start.performClick();
        confirm();
        HallScreen.await("on work", () -> task("t1004").getBooleanValue("onWork"));
        HallScreen.await("button", () -> "正在服务中".equals(start.getText().toString()));
        assertFalse(start.isEnabled());
    }

    @Test
    public void rowActionsNeedDuty() {
        LookforWaitCompleteFragment tab = waitTake();
        View row = HallScreen.row(tab, "t1003");
        row.findViewById(R.id.btnReceiveOrder).performClick();
        row.findViewById(R.id.btnRejectOrder).performClick();
        ((TabLayout) screen.view(screen.fragment(WorkerOrderFragment.class), R.id.tabs)).getTabAt(1).select();
        LookforWaitWorkerOrderCompleteFragment inService = screen.fragment(LookforWaitWorkerOrderCompleteFragment.class);
        HallScreen.row(inService, R.id.listWorkerOrder, "t1004").findViewById(R.id.btnStartService).performClick();
        HallScreen.await("messages", () -> TestSupport.messages().size() == 3);
        assertEquals("[请先开启工作状态, 请先开启工作状态, 请先开启工作状态]", TestSupport.messages().toString());
        assertEquals(3, ShadowDialog.getShownDialogs().size());
        assertEquals("S1", StubServer.taskState("t1003"));
        assertFalse(task("t1004").getBooleanValue("onWork"));
    }
}
