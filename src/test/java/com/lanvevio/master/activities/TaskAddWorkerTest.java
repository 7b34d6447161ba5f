/*
 * Drives the add-worker job through four screens in Robolectric, each opened from the intent the
 * screen before it started. It then checks the task's record on the stub server and the reopened
 * task detail. A second test checks that the same button only shows the duty prompt while the
 * master is off duty.
 */
package com.lanvevio.master.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.lanvevio.master.R;
import com.lanvevio.master.TestSupport;
import com.lanvevio.master.fragments.task.HallScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * J26 add a worker to a task: the in-service row's add-member button (the code keeps it hidden) → search →
 * worker list → MasterDetailActivity's select button → a work order on the task.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class TaskAddWorkerTest extends TaskDetailJobBase {

    @Test
    public void addAWorkerFoundBySearch() {
        screen.goOnDuty();
        // Assumes t1005 is listed on the in-service page. The click needs duty, which goOnDuty has
        // just switched on.
        HallScreen.row(inServiceTab(), R.id.listWorkerOrder, "t1005").findViewById(R.id.btnAddMember).performClick();
        WorkerOrderAddSearchActivity search = follow(screen.main, WorkerOrderAddSearchActivity.class);
        ((EditText) search.findViewById(R.id.editSearch)).setText("李");
        search.findViewById(R.id.btnSearch).performClick();
        WorkerOrderAddSearchSelectActivity select = follow(search, WorkerOrderAddSearchSelectActivity.class);
        RecyclerView workers = select.findViewById(R.id.listWorker);
        // The worker list fills asynchronously, so the test waits for exactly one row for the
        // search term before reading it.
        TestSupport.await("workers", () -> workers.getChildCount() == 1);
        assertEquals("李师傅", ((TextView) workers.getChildAt(0).findViewById(R.id.tvWorkerNick)).getText().toString());

        workers.getChildAt(0).performClick();
        MasterDetailActivity master = follow(select, MasterDetailActivity.class);
        TextView nick = master.findViewById(R.id.tvNick);
        TestSupport.await("worker detail", () -> "李师傅".equals(nick.getText().toString()));
        master.findViewById(R.id.btnSelect).performClick();
        // Selecting on the master detail closes the select screen once the save is done, so its
        // finishing marks the saved work order.
        TestSupport.await("saved", select::isFinishing);
        assertTrue(TestSupport.messages().contains("工单已保存"));
        JSONArray orders = TestSupport.serverRecord("tasks", "id", "t1005").getJSONArray("workOrders");
        // t1005 starts with one work order and the new one is appended, so index 1 holds worker
        // w1.
        assertEquals(2, orders.size());
        assertEquals("w1", orders.getJSONObject(1).getString("workerId"));

        TaskWaitCompleteDetailActivity detail = openDetail("t1005");
        RecyclerView rows = detail.findViewById(R.id.listMasterItem);
        // The detail is opened afresh, so its list follows the server: the existing worker plus
        // the new one makes two rows.
        TestSupport.await("worker on the task", () -> rows.getChildCount() == 2);
        assertEquals("李师傅", ((TextView) rows.getChildAt(1).findViewById(R.id.tvWorkerNick)).getText().toString());
    }

    @Test
    public void addingAWorkerNeedsDuty() {
        HallScreen.row(inServiceTab(), R.id.listWorkerOrder, "t1005").findViewById(R.id.btnAddMember).performClick();
        TestSupport.await("message", () -> TestSupport.messages().contains("请先开启工作状态"));
        // Nothing was started from the main screen, so the search screen never opened.
        assertNull(shadowOf(screen.main).getNextStartedActivity());
    }
}
