package com.lanvevio.master.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.lanvevio.master.R;
import com.lanvevio.master.TestSupport;
import com.lanvevio.master.fragments.task.HallJobBase;
import com.lanvevio.master.fragments.task.HallScreen;
import com.lanvevio.master.fragments.workerOrder.LookforWaitCompleteFragment;
import com.lanvevio.master.fragments.workerOrder.LookforWaitWorkerOrderCompleteFragment;
import com.lanvevio.master.fragments.workerOrder.WorkerOrderFragment;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared set-up of the task detail jobs (J18-J26): MainActivity logged in as m1 (HallJobBase), the order tab's
 * "in service" page (t1004 merchant task, t1005 user task) and the screens opened from there.
 */
public abstract class TaskDetailJobBase extends HallJobBase {
    /**
     * Every controller a job builds is kept here. follow and openDetail add to it, and
     * closeStarted tears them all down after each test.
     */
    protected final List<ActivityController<?>> started = new ArrayList<>();
    /**
     * Kept so backToDetail can pause and resume the same detail screen.
     */
    protected ActivityController<TaskWaitCompleteDetailActivity> detailController;

    @After
    public void closeStarted() {
        TestSupport.closeAll(started);
    }

    /** The order tab's second page, where the tasks in service are listed. */
    protected LookforWaitWorkerOrderCompleteFragment inServiceTab() {
        // The order tab's first page is waited for before index 1 is selected on
        // WorkerOrderFragment's tabs.
        screen.main.bottomNav.setSelectedItemId(R.id.navigation_worker_order);
        screen.fragment(LookforWaitCompleteFragment.class);
        ((TabLayout) screen.view(screen.fragment(WorkerOrderFragment.class), R.id.tabs)).getTabAt(1).select();
        return screen.fragment(LookforWaitWorkerOrderCompleteFragment.class);
    }

    /** Taps the task's row on the in-service page and opens the detail it starts, once loaded. */
    protected TaskWaitCompleteDetailActivity openDetail(String taskId) {
        HallScreen.row(inServiceTab(), R.id.listWorkerOrder, taskId).performClick();
        // The intent is taken from what the main screen started, after checking that it names the
        // detail screen.
        Intent intent = next(screen.main, TaskWaitCompleteDetailActivity.class);
        detailController = Robolectric.buildActivity(TaskWaitCompleteDetailActivity.class, intent).setup();
        started.add(detailController);
        TaskWaitCompleteDetailActivity detail = detailController.get();
        TextView id = detail.findViewById(R.id.tvOrderId);
        // The detail loads asynchronously. Waiting until it shows the task id means its fields are
        // filled before callers assert on them.
        TestSupport.await("detail " + taskId, () -> taskId.equals(id.getText().toString()));
        return detail;
    }

    /** The intent the screen started last, checked to name the expected screen. */
    protected static Intent next(Activity from, Class<?> screenClass) {
        // getNextStartedActivity consumes the intent, so a second call sees the next started
        // screen, or null if there is none.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screenClass.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Opens the screen that `from` started last. */
    protected <T extends Activity> T follow(Activity from, Class<T> screenClass) {
        // setup() takes the screen through create, start and resume with the started intent.
        ActivityController<T> c = Robolectric.buildActivity(screenClass, next(from, screenClass)).setup();
        started.add(c);
        return c.get();
    }

    /** The detail screen comes back to the front (the screen it started has closed). */
    protected void backToDetail() {
        // Pausing and then resuming replays the detail's resume. Jobs rely on this to see the
        // detail reloaded after the screen it started has closed.
        detailController.pause().resume();
    }
}
