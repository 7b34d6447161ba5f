/*
 * Checks the three pages of MainActivity's order tab against the stub server's seeded tasks. It
 * covers which rows each page lists and which buttons they show, and how the completed page pages
 * through 26 records. It also covers how a pull behaves with no login and that a second screen
 * sees the same tasks. Each test opens its own HallScreen in the inherited screen field. The page
 * helpers select the bottom-navigation item, then the TabLayout tab, then look up that page's
 * fragment.
 */
package com.lanvevio.master.fragments.workerOrder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;
import com.lanvevio.master.R;
import com.lanvevio.master.TestSupport;
import com.lanvevio.master.fragments.task.HallScreen;
import com.lanvevio.master.fragments.task.HallScreenBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.StubServer;

/** J28: MainActivity's order tab, its three pages of my tasks (waiting, in service, completed) and their paging. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class OrderTabTest extends HallScreenBase {
    /** Opens the order tab and selects one of its pages. */
    private <T extends Fragment> T page(int index, Class<T> type) {
        // Uses the test's own screen. The static overload below also serves the second screen in
        // aSecondOpenScreenListsItsOwnTasks.
        return page(screen, index, type);
    }

    private static <T extends Fragment> T page(HallScreen screen, int index, Class<T> type) {
        // The bottom item is selected on every call, so a page can be reached from whichever tab
        // is showing.
        screen.main.bottomNav.setSelectedItemId(R.id.navigation_worker_order);
        TabLayout tabs = (TabLayout) screen.view(screen.fragment(WorkerOrderFragment.class), R.id.tabs);
        // An index past the last tab makes getTabAt return null, and select() then throws a
        // NullPointerException.
        tabs.getTabAt(index).select();
        return screen.fragment(type);
    }

    @Test
    public void tabsListMyTasksByState() {
        screen = HallScreen.open("seed-token-m1");
        LookforWaitCompleteFragment waiting = page(0, LookforWaitCompleteFragment.class);
        TabLayout tabs = (TabLayout) screen.view(screen.fragment(WorkerOrderFragment.class), R.id.tabs);
        // Joining the labels with spaces lets one assert check all three tabs in order.
        assertEquals("待接单 待完成 已完成", tabs.getTabAt(0).getText() + " " + tabs.getTabAt(1).getText() + " " + tabs.getTabAt(2).getText());
        assertEquals(View.VISIBLE, HallScreen.row(waiting, "t1003").findViewById(R.id.btnReceiveOrder).getVisibility());

        LookforWaitWorkerOrderCompleteFragment inService = page(1, LookforWaitWorkerOrderCompleteFragment.class);
        View row = HallScreen.row(inService, R.id.listWorkerOrder, "t1005");
        // Row keys are task ids, and the assert fixes both which tasks are listed and their order.
        assertEquals("[t1004, t1005]", HallScreen.rows(inService, R.id.listWorkerOrder).keySet().toString());
        // In-service rows show both layoutEmployed and btnStartService.
        assertEquals(View.VISIBLE, row.findViewById(R.id.layoutEmployed).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.btnStartService).getVisibility());

        LookforWokerOrderCompleteFragment completed = page(2, LookforWokerOrderCompleteFragment.class);
        HallScreen.row(completed, R.id.listWorkerOrder, "t1007");
        assertEquals("[t1006, t1007]", HallScreen.rows(completed, R.id.listWorkerOrder).keySet().toString());
        // Completed rows show btnLook.
        assertEquals(View.VISIBLE, HallScreen.rows(completed, R.id.listWorkerOrder).get("t1006").findViewById(R.id.btnLook).getVisibility());
    }

    @Test
    public void completedPagesUntilTheLastPage() {
        // Adds 24 completed copies, t80 to t823. With the seeded t1006 and t1007 that makes 26
        // completed tasks.
        for (int i = 0; i < 24; i++) {
            StubServer.copyTask("t1006", "t8" + i);
        }
        screen = HallScreen.open("seed-token-m1");
        LookforWokerOrderCompleteFragment completed = page(2, LookforWokerOrderCompleteFragment.class);
        RecyclerView list = (RecyclerView) screen.view(completed, R.id.listWorkerOrder);
        // The first load gives 20 rows. Scrolling to the last loaded position, 19, brings the next
        // page of 6, for 26 in all.
        TestSupport.await("first page", () -> list.getAdapter().getItemCount() == 20);
        list.scrollToPosition(19);
        TestSupport.await("second page", () -> list.getAdapter().getItemCount() == 26);
        // Scrolls to the end of the 26 rows. The last copy, t823, must be listed and pageIndex
        // must read 2.
        list.scrollToPosition(25);
        TestSupport.await("end of list", () -> HallScreen.rows(completed, R.id.listWorkerOrder).containsKey("t823"));
        assertEquals(2, completed.pageIndex);
    }

    @Test
    public void laterPagesFollowTheLoadedRowsAndAnEmptyReplyKeepsThem() {
        // Makes 24 copies each of a waiting, an in-service and a completed task, so every page has
        // 25 or 26 rows to page through.
        for (int i = 0; i < 24; i++) {
            StubServer.copyTask("t1003", "t6" + i);
            StubServer.copyTask("t1004", "t7" + i);
            StubServer.copyTask("t1006", "t8" + i);
        }
        screen = HallScreen.open("seed-token-m1");
        // Each call names the page, its list and refresh views and the endpoint it queries. The
        // in-service and completed pages share /api/masterso/mywo.
        screen.pagesThenEmptyReply(page(0, LookforWaitCompleteFragment.class), R.id.listTask, R.id.srWaitComplete, "/api/masterso/myso");
        screen.pagesThenEmptyReply(page(1, LookforWaitWorkerOrderCompleteFragment.class), R.id.listWorkerOrder, R.id.srWorkerWaitComplete, "/api/masterso/mywo");
        screen.pagesThenEmptyReply(page(2, LookforWokerOrderCompleteFragment.class), R.id.listWorkerOrder, R.id.srWorkerComplete, "/api/masterso/mywo");
    }

    @Test
    public void aSecondOpenScreenListsItsOwnTasks() {
        screen = HallScreen.open("seed-token-m1");
        LookforWokerOrderCompleteFragment completed = page(2, LookforWokerOrderCompleteFragment.class);
        HallScreen.row(completed, R.id.listWorkerOrder, "t1007");
        // Opens a second, separate screen. The finally block closes it even when a lookup fails,
        // so the first screen can still be used afterwards.
        HallScreen second = HallScreen.another();
        try {
            // Each lookup must find its seeded task on the second screen's page: completed, in
            // service and waiting.
            HallScreen.row(page(second, 2, LookforWokerOrderCompleteFragment.class), R.id.listWorkerOrder, "t1007");
            HallScreen.row(page(second, 1, LookforWaitWorkerOrderCompleteFragment.class), R.id.listWorkerOrder, "t1005");
            HallScreen.row(page(second, 0, LookforWaitCompleteFragment.class), R.id.listTask, "t1003");
        } finally {
            second.close();
        }
        // After the second screen is closed, a pull on the first screen must still get a reply.
        // The refreshing flag is set first, and the await passes only once it is cleared.
        SwipeRefreshLayout pull = (SwipeRefreshLayout) screen.view(completed, R.id.srWorkerComplete);
        pull.setRefreshing(true);
        HallScreen.pull(pull);
        TestSupport.await("reply", () -> !pull.isRefreshing());
    }

    @Test
    public void withoutLoginPullAsksToLogIn() {
        // A null token opens the screen logged out.
        screen = HallScreen.open(null);
        HallScreen.pull((SwipeRefreshLayout) screen.view(page(0, LookforWaitCompleteFragment.class), R.id.srWaitComplete));
        HallScreen.pull((SwipeRefreshLayout) screen.view(page(1, LookforWaitWorkerOrderCompleteFragment.class), R.id.srWorkerWaitComplete));
        HallScreen.pull((SwipeRefreshLayout) screen.view(page(2, LookforWokerOrderCompleteFragment.class), R.id.srWorkerComplete));
        // Each of the three pulls yields the same login prompt, and the completed list stays
        // empty.
        TestSupport.await("messages", () -> TestSupport.messages().size() == 3);
        assertEquals("[请先登录, 请先登录, 请先登录]", TestSupport.messages().toString());
        assertTrue(HallScreen.rows(screen.fragment(LookforWokerOrderCompleteFragment.class), R.id.listWorkerOrder).isEmpty());
    }
}
