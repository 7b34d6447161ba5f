/*
 * Checks the list of customer evaluations opened from the Mine tab: rows for the logged-in master,
 * the empty hint for a master with none, paging, and an empty server reply. Master m1 shows 2
 * evaluations. Copying one record 20 times gives 22, which forces a second page after the first
 * 20.
 */
package com.lanvevio.master.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvevio.master.R;
import com.lanvevio.master.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import server.StubServer;

/** J48 the customers' evaluations of the logged-in master. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class EvaluateTest extends MineJobBase {

    @Test
    public void evaluationsAreListed() {
        openMine();
        MineMajorEvaluateActivity evaluations = open(main, mine.evaluateButton, MineMajorEvaluateActivity.class);
        RecyclerView list = evaluations.findViewById(R.id.listEvaluate);
        // Two rows for the logged-in master, checked by position in order.
        awaitRows(list, 2);
        assertEquals("师傅很专业，安装得很好", ((TextView) list.getChildAt(0).findViewById(R.id.tvEvContent)).getText().toString());
        assertEquals("王女士", ((TextView) list.getChildAt(1).findViewById(R.id.tvUserNick)).getText().toString());
        assertEquals(View.GONE, evaluations.findViewById(R.id.tvNoEva).getVisibility());
    }

    @Test
    public void noEvaluationsShowsTheHint() {
        startMain(TestSupport.serverLogin("master02", "123456"));
        MineMajorEvaluateActivity evaluations = open(main, mine().evaluateButton, MineMajorEvaluateActivity.class);
        // isShown, not just visibility, so the hint must actually be on screen together with its
        // parents.
        TestSupport.await("empty hint", () -> evaluations.findViewById(R.id.tvNoEva).isShown());
        assertTrue(((RecyclerView) evaluations.findViewById(R.id.listEvaluate)).getChildCount() == 0);
    }

    @Test
    public void secondPageIsInsertedAfterTheFirst() {
        for (int i = 0; i < 20; i++) {
            // Twenty copies of one evaluation, each under its own id, added before the screen
            // opens.
            StubServer.copyRecord("evaluations", "e1", "e9" + i);
        }
        openMine();
        MineMajorEvaluateActivity evaluations = open(main, mine.evaluateButton, MineMajorEvaluateActivity.class);
        RecyclerView list = evaluations.findViewById(R.id.listEvaluate);
        List<Integer> inserted = TestSupport.insertStarts(list);
        TestSupport.await("first page", () -> list.getAdapter().getItemCount() >= 20);
        // Scrolling to row 19, the last of the first page, brings on the request for the next
        // page.
        list.scrollToPosition(19);
        // 2 + 20 copies = 22 rows once the second page of 2 arrives.
        TestSupport.await("second page", () -> list.getAdapter().getItemCount() == 22);
        // insertStarts, hooked before paging, must record one insertion starting at row 20, so the
        // second page is added after the first 20 rows.
        assertEquals("rows 20.. are inserted", "[20]", inserted.toString());
    }

    @Test
    public void emptyReplyLeavesTheListEmpty() {
        StubServer.answerEmptyOnce("/api/master/evaluate");
        openMine();
        MineMajorEvaluateActivity evaluations = open(main, mine.evaluateButton, MineMajorEvaluateActivity.class);
        // Waiting for replies lets the empty answer be handled before the check that no rows
        // appeared.
        TestSupport.awaitReplies();
        assertEquals(0, ((RecyclerView) evaluations.findViewById(R.id.listEvaluate)).getChildCount());
    }
}
