/*
 * Tests the notices tab on top of HallJobBase, which opens MainActivity logged in before each
 * test. Two tests read the registered receivers from Robolectric's application shadow to check
 * that the tabs and the notices screen unregister their broadcast receivers when they close. The
 * third binds the push SDK and sends notices, then follows them into the open notices list, the
 * tab's badge and the saved history, and opens the evaluations screen. Activities started along
 * the way are gathered in started so that closeAll can close them even after a failed assertion.
 */
package com.lanvevio.master.fragments.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushManager;
import com.lanvevio.master.R;
import com.lanvevio.master.TestSupport;
import com.lanvevio.master.activities.NewsEvaluateActivity;
import com.lanvevio.master.activities.NewsNoticeActivity;
import com.lanvevio.master.fragments.mine.MineFragment;
import com.lanvevio.master.fragments.task.HallJobBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;


/** J34: pushed platform notices raise the notices tab's badge and fill the notice list; J36: the evaluation notices screen. */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest extends HallJobBase {
    /**
     * Controllers of the activities built by open. They are closed midway through the receiver
     * test and in the finally block of the push test.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    /**
     * Takes the next activity MainActivity asked to start and checks its class. It then builds
     * that activity through setup with the same intent, so any extras it reads are the ones the
     * app sent.
     */
    private <T extends Activity> T open(Class<T> type) {
        Intent intent = shadowOf(screen.main).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        started.add(c);
        return c.get();
    }

    /**
     * Each row the list currently has as a child view, written as "title|text" and kept in child
     * order.
     */
    private static List<String> rows(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            out.add(((TextView) row.findViewById(R.id.tvTitle)).getText() + "|" + ((TextView) row.findViewById(R.id.tvText)).getText());
        }
        return out;
    }

    @Test
    public void closingTheScreenReleasesTheTabsReceivers() {
        // Both calls wait until each tab has a view, so both tabs have set themselves up before
        // the screen closes.
        screen.fragment(NoticeFragment.class);
        screen.fragment(MineFragment.class);
        screen.close();
        // Set to null so that HallScreenBase's closeHall does not close the screen a second time.
        screen = null;
        // A receiver counts as a tab's receiver when its class is declared inside that fragment
        // class. This catches the anonymous and inner receiver classes of either fragment.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream().noneMatch(w ->
                w.broadcastReceiver.getClass().getEnclosingClass() == NoticeFragment.class
                        || w.broadcastReceiver.getClass().getEnclosingClass() == MineFragment.class));
    }

    @Test
    public void closingTheNoticesUnregistersTheirReceiver() {
        screen.main.bottomNav.setSelectedItemId(R.id.navigation_notice);
        screen.fragment(NoticeFragment.class).getView().findViewById(R.id.layoutNotice).performClick();
        NewsNoticeActivity notices = open(NewsNoticeActivity.class);
        // The intent is only used to look up the receivers that match its action; it is never
        // sent.
        Intent push = new Intent("COM.BOBO.MASTER.MSG.SYSTEMMSG");
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(push).contains(notices.newMessageReceiver));
        // Closing through the controller takes the activity through its teardown, after which its
        // receiver must no longer match the action.
        TestSupport.closeAll(started);
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(push).contains(notices.newMessageReceiver));
    }

    @Test
    public void pushedNoticesBadgeAndList() {
        try {
            screen.main.bottomNav.setSelectedItemId(R.id.navigation_notice);
            NoticeFragment tab = screen.fragment(NoticeFragment.class);
            TextView badge = tab.getView().findViewById(R.id.unCount);
            // No notice has arrived yet, so the badge starts hidden.
            assertEquals(View.GONE, badge.getVisibility());
            // the push binding (LogStore.start, issue 17) needs the manifest's api_key; here the push is bound as the SDK would be
            PushManager.startWork(screen.main, PushConstants.LOGIN_TYPE_API_KEY, "notice-test");
            View noticeRow = tab.getView().findViewById(R.id.layoutNotice);
            noticeRow.performClick();
            NewsNoticeActivity empty = open(NewsNoticeActivity.class);
            // sendNotification is retried until it returns true, since the binding begun by
            // startWork may not be ready on the first try.
            TestSupport.await("push bound", () -> PushManager.sendNotification(screen.main, "系统维护", "今晚22点至24点系统维护", null));
            // A notice that arrives while the list is open is added to it without reopening the
            // screen.
            TestSupport.await("shown while open", () -> rows(empty.noticeList).contains("系统维护|今晚22点至24点系统维护"));
            empty.backButton.performClick();

            // Sent while the notices screen is closed, so this notice should raise the tab's
            // badge.
            PushManager.sendNotification(screen.main, "新功能", "工单支持语音备注", null);
            TestSupport.await("badge", () -> badge.getVisibility() == View.VISIBLE);
            noticeRow.setEnabled(true); // as NoticeFragment.onResume does on coming back
            noticeRow.performClick();
            // The click clears the badge right away, before the notices screen is built.
            assertEquals(View.GONE, badge.getVisibility());
            NewsNoticeActivity notices = open(NewsNoticeActivity.class);
            // The reopened screen loads both notices, with the earlier one first, so the second
            // row is the notice just sent.
            TestSupport.await("history", () -> rows(notices.noticeList).size() == 2);
            assertEquals("新功能|工单支持语音备注", rows(notices.noticeList).get(1));

            tab.getView().findViewById(R.id.layoutEvaluate).performClick();
            NewsEvaluateActivity evaluations = open(NewsEvaluateActivity.class);
            // The seeded account has no evaluations, so the list starts empty.
            assertEquals(0, evaluations.listView.getAdapter().getItemCount());
            evaluations.backButton.performClick();
            assertTrue(evaluations.isFinishing());
        } finally {
            // Runs even when an assertion fails, so no activity outlives the test.
            TestSupport.closeAll(started);
        }
    }
}
