/*
 * Follows a worker order from the in-service list of the order tab to the worker's profile, then
 * checks the error and empty-reply cases of both screens. Each screen is built by hand from the
 * intent the previous screen started, after next checks which activity that intent targets. The
 * screens fill from server replies, so each check waits for its text or row counts first. The
 * unknown-id test opens both screens together and compares their messages as a sorted set.
 */
package com.lanvevio.master.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.lanvevio.master.R;
import com.lanvevio.master.TestSupport;
import com.lanvevio.master.fragments.task.HallJobBase;
import com.lanvevio.master.fragments.task.HallScreen;
import com.lanvevio.master.fragments.workerOrder.LookforWaitWorkerOrderCompleteFragment;
import com.lanvevio.master.fragments.workerOrder.WorkerOrderFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.TreeSet;

/** J29: a worker order from a task row of the order tab, then the worker's profile. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class WorkerOrderDetailTest extends HallJobBase {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Checks that the last screen started targets screenClass and returns its intent, so the test
     * can build that screen itself.
     */
    private static Intent next(Activity from, Class<?> screenClass) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screenClass.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void workerOrderAndWorkerProfileFromTheInServiceTab() {
        screen.main.bottomNav.setSelectedItemId(R.id.navigation_worker_order);
        ((TabLayout) screen.view(screen.fragment(WorkerOrderFragment.class), R.id.tabs)).getTabAt(1).select();
        LookforWaitWorkerOrderCompleteFragment tab = screen.fragment(LookforWaitWorkerOrderCompleteFragment.class);
        // Task t1005's row holds its own nested list of employed workers.
        RecyclerView employed = HallScreen.row(tab, R.id.listWorkerOrder, "t1005").findViewById(R.id.listMasterItem);
        TestSupport.await("employed worker", () -> employed.getChildCount() == 1);
        employed.getChildAt(0).performClick();
        Intent intent = next(screen.main, WorkerOrderDetailActivity.class);
        assertEquals("wo5001", intent.getStringExtra("id"));

        // Built from the intent, the screen reads the order id wo5001.
        WorkerOrderDetailActivity order = Robolectric.buildActivity(WorkerOrderDetailActivity.class, intent).setup().get();
        TestSupport.await("worker order", () -> "wo5001".equals(text(order, R.id.tvId)));
        // The four fields are joined with spaces, so one assertion shows all of them.
        assertEquals("李师傅 门套安装 300.00 待完成", text(order, R.id.tvWorkerNick) + " " + text(order, R.id.tvWorkerConstruction)
                + " " + text(order, R.id.tvWorkerLabourCost) + " " + text(order, R.id.tvWorkerStatus));
        // The bottom action bar stays hidden for this order.
        assertEquals(View.GONE, order.findViewById(R.id.layoutBottom).getVisibility());

        order.findViewById(R.id.layoutWorkerDetail).performClick();
        intent = next(order, MasterDetailActivity.class);
        assertEquals("w1", intent.getStringExtra("workerId"));
        MasterDetailActivity master = Robolectric.buildActivity(MasterDetailActivity.class, intent).setup().get();
        RecyclerView certs = master.findViewById(R.id.listCert);
        RecyclerView images = master.findViewById(R.id.listWorkerImgs);
        TestSupport.await("profile", () -> "李师傅".equals(text(master, R.id.tvNick)));
        // The pictures list may have no adapter until its reply arrives, so it is checked for null
        // before its count.
        TestSupport.await("certificates and pictures", () -> certs.getAdapter().getItemCount() == 1
                && images.getAdapter() != null && images.getAdapter().getItemCount() == 1);
        // The phone number is shown masked.
        assertEquals("139****0003 张师傅安装队 4.8", text(master, R.id.tvTel) + " " + text(master, R.id.tvGroupName)
                + " " + text(master, R.id.tvAttitude));
        // Two skill views are added to layoutSkill.
        assertEquals(2, ((ViewGroup) master.findViewById(R.id.layoutSkill)).getChildCount());
        // Opened from a worker order, the select button shows; opened from the team screen it is
        // hidden.
        assertEquals(View.VISIBLE, master.findViewById(R.id.btnSelect).getVisibility());
    }

    @Test
    public void unknownOrderOrWorkerShowsTheError() {
        // wo0 and nobody are ids the stub does not know; each screen reports its own error.
        Robolectric.buildActivity(WorkerOrderDetailActivity.class,
                new Intent(screen.main, WorkerOrderDetailActivity.class).putExtra("id", "wo0")).setup();
        Robolectric.buildActivity(MasterDetailActivity.class,
                new Intent(screen.main, MasterDetailActivity.class).putExtra("workerId", "nobody")).setup();
        // The two replies can arrive in either order, so the messages go into a TreeSet, which
        // sorts them before the comparison.
        TestSupport.await("messages", () -> TestSupport.messages().size() == 2);
        assertEquals("[用户不存在, 获取工单详情错误]", new TreeSet<>(TestSupport.messages()).toString());
    }

    @Test
    public void emptyProfileReplyLeavesTheCertificates() {
        // Only the profile request gets the empty answer; the certificates come from their own
        // request and still fill, while the nickname stays empty.
        server.StubServer.answerEmptyOnce("/api/master");
        MasterDetailActivity master = Robolectric.buildActivity(MasterDetailActivity.class,
                new Intent(screen.main, MasterDetailActivity.class).putExtra("workerId", "w1")).setup().get();
        RecyclerView certs = master.findViewById(R.id.listCert);
        TestSupport.await("certificates", () -> certs.getAdapter().getItemCount() == 1);
        assertEquals("", text(master, R.id.tvNick));
    }
}
