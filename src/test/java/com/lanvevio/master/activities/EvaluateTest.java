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

/** J48 the customers' evaluations of the logged-in master. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class EvaluateTest extends MineJobBase {

    @Test
    public void evaluationsAreListed() {
        openMine();
        MineMajorEvaluateActivity evaluations = open(main, mine.evaluateButton, MineMajorEvaluateActivity.class);
        RecyclerView list = evaluations.findViewById(R.id.listEvaluate);
        awaitRows(list, 2);
        assertEquals("师傅很专业，安装得很好", ((TextView) list.getChildAt(0).findViewById(R.id.tvEvContent)).getText().toString());
        assertEquals("王女士", ((TextView) list.getChildAt(1).findViewById(R.id.tvUserNick)).getText().toString());
        assertEquals(View.GONE, evaluations.findViewById(R.id.tvNoEva).getVisibility());
    }

    @Test
    public void noEvaluationsShowsTheHint() {
        startMain(TestSupport.serverLogin("master02", "123456"));
        MineMajorEvaluateActivity evaluations = open(main, mine().evaluateButton, MineMajorEvaluateActivity.class);
        TestSupport.await("empty hint", () -> evaluations.findViewById(R.id.tvNoEva).isShown());
        assertTrue(((RecyclerView) evaluations.findViewById(R.id.listEvaluate)).getChildCount() == 0);
    }
}
