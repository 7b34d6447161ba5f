/*
 * Checks the order history screen reached from the Mine tab, using the hall screen harness and the
 * stub server. openHistory opens the main screen with a token, switches the bottom navigation to
 * Mine and waits for the history entry. It then taps the entry and builds the started activity
 * from the captured intent, since Robolectric only records the start. Tests read the rows' titles,
 * follow a row to the task detail with its id, and page through 26 tasks. They also check the
 * empty notice and an empty server reply.
 */
package com.lanvevio.master.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvevio.master.R;
import com.lanvevio.master.TestSupport;
import com.lanvevio.master.adapters.parentViewAdapter.MineHistoryOrderAdapter;
import com.lanvevio.master.fragments.mine.MineFragment;
import com.lanvevio.master.fragments.task.HallScreen;
import com.lanvevio.master.fragments.task.HallScreenBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import server.StubServer;

/** J30: order history from the Mine tab, its paging and its empty state. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class HistoryOrderTest extends HallScreenBase {
    /** Mine ▸ order history, as the user opens it. */
    private MineMenuHistoryOrderDetailActivity openHistory(String token) {
        // screen is kept in the base field so tests can reach the main activity again after
        // history is open.
        screen = HallScreen.open(token);
        screen.main.bottomNav.setSelectedItemId(R.id.navigation_mine);
        View entry = screen.view(screen.fragment(MineFragment.class), R.id.layoutHistory);
        TestSupport.await("history entry", () -> entry.getVisibility() == View.VISIBLE);
        entry.performClick();
        Intent intent = shadowOf(screen.main).getNextStartedActivity();
        assertEquals(MineMenuHistoryOrderDetailActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MineMenuHistoryOrderDetailActivity.class, intent).setup().get();
    }

    /**
     * Titles of the rows laid out now, in screen order; rows not laid out are not included.
     */
    private static List<String> titles(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(R.id.tvTitle)).getText().toString());
        }
        return out;
    }

    @Test
    public void historyListsCompletedTasksAndOpensOne() {
        MineMenuHistoryOrderDetailActivity history = openHistory("seed-token-m1");
        RecyclerView list = history.findViewById(R.id.listHistory);
        TestSupport.await("rows", () -> list.getChildCount() == 2);
        assertEquals("[窗户维修, 木门维修]", titles(list).toString());
        assertEquals("待评价", ((TextView) list.getChildAt(0).findViewById(R.id.tvTaskStatus)).getText().toString());
        assertEquals(View.GONE, history.findViewById(R.id.tvTaskHistory).getVisibility());
        // The second row opens the detail for task t1007, the same task the paging test copies.
        list.getChildAt(1).performClick();
        Intent intent = shadowOf(history).getNextStartedActivity();
        assertEquals(TaskWaitCompleteDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("t1007", intent.getStringExtra("id"));
    }

    @Test
    public void historyPagesUntilTheLastPage() {
        for (int i = 0; i < 24; i++) {
            // 24 copies of t1007 under new ids join the 2 completed tasks, 26 in all.
            StubServer.copyTask("t1007", "t7" + i);
        }
        MineMenuHistoryOrderDetailActivity history = openHistory("seed-token-m1");
        RecyclerView list = history.findViewById(R.id.listHistory);
        List<Integer> inserted = TestSupport.insertStarts(list);
        // The first page holds exactly 20.
        TestSupport.await("first page", () -> list.getAdapter().getItemCount() == 20);
        list.scrollToPosition(19);
        // After scrolling to row 19, the last of the first page, the count becomes 20 + 6 = 26.
        TestSupport.await("second page", () -> list.getAdapter().getItemCount() == 26);
        assertEquals("rows 20.. are inserted", "[20]", inserted.toString());
        list.scrollToPosition(25);
        TestSupport.await("end of list", () -> list.findViewHolderForAdapterPosition(25) != null);
        // With all 26 rows loaded and the last one bound, canLoadMore must be false.
        assertFalse(((MineHistoryOrderAdapter) list.getAdapter()).canLoadMore);
    }

    @Test
    public void emptyHistoryShowsItsNotice() {
        // master02 has no completed tasks, so the notice shows and the list stays empty.
        MineMenuHistoryOrderDetailActivity history = openHistory(TestSupport.serverLogin("master02", "123456"));
        TestSupport.await("notice", () -> history.findViewById(R.id.tvTaskHistory).getVisibility() == View.VISIBLE);
        assertEquals(0, ((RecyclerView) history.findViewById(R.id.listHistory)).getChildCount());
    }

    @Test
    public void emptyReplyLeavesTheListEmpty() {
        // This first opening is closed at once; it only sets up the main screen and its Mine tab.
        openHistory("seed-token-m1").finish();
        TestSupport.awaitReplies(); // the order tab asks the same path at the start
        // Set only after earlier replies have settled, so the one-shot empty answer reaches the
        // history request and no other.
        StubServer.answerEmptyOnce("/api/masterso/myso");
        screen.view(screen.fragment(MineFragment.class), R.id.layoutHistory).performClick();
        // Built from the intent the tap just started, as openHistory does.
        MineMenuHistoryOrderDetailActivity history = Robolectric.buildActivity(MineMenuHistoryOrderDetailActivity.class,
                shadowOf(screen.main).getNextStartedActivity()).setup().get();
        TestSupport.awaitReplies();
        assertEquals(0, ((RecyclerView) history.findViewById(R.id.listHistory)).getChildCount());
    }
}
