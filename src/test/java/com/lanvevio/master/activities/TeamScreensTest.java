/*
 * Tests the team screens by building them directly with Robolectric, because Mine's team button
 * only shows a notice. The team list marks its leader and opens a member's profile with that
 * member's workerId. The set-up screen confirms with a dialog and then finishes. An empty reply to
 * the members request leaves the loading notice showing. The list contents come from the stub
 * server's data for the logged-in account.
 */
package com.lanvevio.master.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvevio.master.R;
import com.lanvevio.master.TestSupport;
import com.lanvevio.master.fragments.mine.MineFragment;
import com.lanvevio.master.fragments.task.HallJobBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import cn.pedant.SweetAlert.SweetAlertDialog;
import server.StubServer;

/** J49: the team screens, which nothing in the app opens yet (Mine's team button announces them). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class TeamScreensTest extends HallJobBase {

    private MineMajorTeamActivity openTeam() {
        // setup() creates, starts, resumes and shows the activity on its own, without the main
        // screen.
        return Robolectric.buildActivity(MineMajorTeamActivity.class).setup().get();
    }

    @Test
    public void mineTeamButtonOnlyAnnouncesTheTeam() {
        // Switching the bottom navigation to Mine creates the fragment whose team button is
        // clicked next.
        screen.main.bottomNav.setSelectedItemId(R.id.navigation_mine);
        screen.view(screen.fragment(MineFragment.class), R.id.btnTeam).performClick();
        TestSupport.await("notice", () -> TestSupport.messages().contains("敬请期待"));
        // A null shows that the button started no screen.
        assertNull(shadowOf(screen.main).getNextStartedActivity());
    }

    @Test
    public void teamListsMyGroupAndOpensAMembersProfile() {
        MineMajorTeamActivity team = openTeam();
        RecyclerView list = team.findViewById(R.id.listTeam);
        // The rows appear after the server reply: the group leader first, then the one member.
        TestSupport.await("members", () -> list.getChildCount() == 2);
        View leader = list.getChildAt(0), member = list.getChildAt(1);
        assertEquals("张师傅", ((TextView) leader.findViewById(R.id.tvWorkerNick)).getText().toString());
        // The leader badge is visible only on the leader's row.
        assertEquals(View.VISIBLE, leader.findViewById(R.id.tvLeader).getVisibility());
        assertEquals(View.GONE, member.findViewById(R.id.tvLeader).getVisibility());
        // The loading notice is hidden once rows are filled; compare
        // emptyTeamReplyKeepsTheLoadingNotice.
        assertEquals(View.GONE, team.findViewById(R.id.tvLoading).getVisibility());

        member.performClick();
        Intent intent = shadowOf(team).getNextStartedActivity();
        assertEquals("w1", intent.getStringExtra("workerId"));
        // The profile is built from the team's own intent, so it reads the same workerId extra.
        MasterDetailActivity profile = Robolectric.buildActivity(MasterDetailActivity.class, intent).setup().get();
        TestSupport.await("profile", () -> "李师傅".equals(((TextView) profile.findViewById(R.id.tvNick)).getText().toString()));
        // Opened from the team, the profile hides its select button; opened from a worker order in
        // WorkerOrderDetailTest, the button shows.
        assertEquals(View.GONE, profile.findViewById(R.id.btnSelect).getVisibility());
    }

    @Test
    public void setUpConfirmsAndReturns() {
        MineMajorTeamActivity team = openTeam();
        team.findViewById(R.id.layoutTeamSetUp).performClick();
        Intent intent = shadowOf(team).getNextStartedActivity();
        assertEquals(MineMajorTeamSetUpActivity.class.getName(), intent.getComponent().getClassName());
        MineMajorTeamSetUpActivity setUp = Robolectric.buildActivity(MineMajorTeamSetUpActivity.class, intent).setup().get();
        setUp.findViewById(R.id.btnConfirm).performClick();
        // The dialog is read straight after the click with no wait, so it is shown without a
        // server round trip.
        SweetAlertDialog done = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("创建成功", ((TextView) done.findViewById(cn.pedant.SweetAlert.R.id.content_text)).getText().toString());
        TestSupport.confirmSweetAlert();
        // Confirming the success alert finishes the set-up screen.
        assertTrue(setUp.isFinishing());
    }

    @Test
    public void emptyTeamReplyKeepsTheLoadingNotice() {
        // The stub answers the next request to this path with an empty body, once.
        StubServer.answerEmptyOnce("/api/master/members");
        MineMajorTeamActivity team = openTeam();
        // Waiting for every pending reply means the notice is checked after the empty answer has
        // been handled, not before it arrived.
        TestSupport.awaitReplies();
        assertEquals(View.VISIBLE, team.findViewById(R.id.tvLoading).getVisibility());
    }
}
