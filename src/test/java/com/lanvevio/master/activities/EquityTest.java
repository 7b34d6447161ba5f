/*
 * Checks the rights-and-level screen opened from the Mine tab of a logged-in master, and how the
 * Mine tab's entries behave with no login. A logged-out tap on the equity entry gets a
 * please-login alert and starts nothing. The publish, introduction, skill, evaluate and share
 * entries each start the password login screen instead.
 */
package com.lanvevio.master.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.lanvevio.master.R;
import com.lanvevio.master.fragments.mine.MineFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J50 rights and level, opened with what the Mine tab knows of the account; the tab's entries without a login. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class EquityTest extends MineJobBase {

    @Test
    public void equityShowsNickLevelAndDeposit() {
        openMine();
        MineMajorEquityActivity equity = open(main, mine.equityLayout, MineMajorEquityActivity.class);
        assertEquals("张师傅", ((TextView) equity.findViewById(R.id.tvNick)).getText().toString());
        assertEquals("3", ((TextView) equity.findViewById(R.id.tvLevel)).getText().toString());
        assertEquals("0.00", ((TextView) equity.findViewById(R.id.tvEarnestMoney)).getText().toString());
    }

    @Test
    public void loggedOutEntriesAskForLogin() {
        openLogin();
        MineFragment mine = mine();
        mine.equityLayout.performClick();
        assertEquals(app.getString(R.string.please_login), alert());
        // Nothing is started: the alert is the whole response.
        assertNull(shadowOf(main).getNextStartedActivity());
        for (View entry : new View[]{mine.publishButton, mine.introductionButton, mine.skillButton, mine.evaluateButton, mine.shareButton}) {
            entry.performClick();
            // getNextStartedActivity removes the intent it returns, so each pass of the loop sees
            // only the activity started by its own tap.
            assertEquals(MasterLoginPwdPageActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
