package com.lanvevio.master.fragments.task;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lanvevio.master.R;
import com.lanvevio.master.TestSupport;
import com.lanvevio.master.activities.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import api.AccountManager;
import server.StubServer;

/**
 * MainActivity opened as the user finds it, and the task rows of its tabs (tests of the task jobs). On duty the hall's
 * icon blinks without end (its fade animations restart each other), so frames here follow the clock, which
 * {@link TestSupport#await} moves on, instead of each frame moving the clock (an endless idle).
 */
public final class HallScreen {
    public final ActivityController<MainActivity> controller;
    public final MainActivity main;

    private HallScreen(ActivityController<MainActivity> controller) {
        this.controller = controller;
        this.main = controller.get();
    }

    /** Opens MainActivity with this saved token (null: none saved) and, when logged in, waits for the task hall. */
    public static HallScreen open(String token) {
        Application app = RuntimeEnvironment.getApplication();
        // Paused before the activity is built, so the endless blink never drives frames.
        ShadowChoreographer.setPaused(true);
        // Reset before the account is saved, so nothing from an earlier test mixes with it.
        TestSupport.resetApp();
        if (token != null) {
            TestSupport.saveAccount(app, token);
        } else {
            TestSupport.noStartQuestions(app);
        }
        HallScreen screen = new HallScreen(Robolectric.buildActivity(MainActivity.class).setup());
        if (token != null) {
            // A logged-out hall stays empty, so only a logged-in start waits for rows.
            TestSupport.await("task hall", () -> !rows(screen.hall()).isEmpty());
        }
        return screen;
    }

    /** A second MainActivity opened over this one, as a push or a notice's back button opens it. */
    public static HallScreen another() {
        // No reset and no wait: it shares the app state of the screen already open.
        return new HallScreen(Robolectric.buildActivity(MainActivity.class).setup());
    }

    public void close() {
        TestSupport.closeAll(Collections.singletonList(controller));
    }

    public TaskFragment hall() {
        return fragment(TaskFragment.class);
    }

    /** The fragment of this type with a view, once the pagers have made it. */
    public <T extends Fragment> T fragment(Class<T> type) {
        Object[] found = new Object[1];
        // The pagers may hold several instances; the loop does not stop early, so the last one
        // with a view is taken.
        TestSupport.await(type.getSimpleName(), () -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.getView() != null) {
                    found[0] = f;
                }
            }
            return found[0] != null;
        });
        return type.cast(found[0]);
    }

    public View view(Fragment f, int id) {
        return f.getView().findViewById(id);
    }

    /** The rows the fragment's task list shows, by task id. */
    public static Map<String, View> rows(Fragment f) {
        return rows(f, R.id.listTask);
    }

    public static Map<String, View> rows(Fragment f, int listId) {
        Map<String, View> out = new LinkedHashMap<>();
        RecyclerView list = f.getView().findViewById(listId);
        // A list never measured (width 0) has no size to lay itself out with, so it is left as it
        // is.
        if (list.isLayoutRequested() && list.getWidth() > 0) {
            // a list in the pagers can wait for a frame that Robolectric's paused looper does not bring: lay it out as that frame would
            list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        }
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Keyed by the shown task id; the LinkedHashMap keeps display order, which tests
            // compare as a string.
            out.put(((TextView) row.findViewById(R.id.tvId)).getText().toString(), row);
        }
        return out;
    }

    public static View row(Fragment f, String taskId) {
        return row(f, R.id.listTask, taskId);
    }

    public static View row(Fragment f, int listId, String taskId) {
        // Rows are read again after the wait because the list may have rebound its views.
        TestSupport.await("row " + taskId, () -> rows(f, listId).containsKey(taskId));
        return rows(f, listId).get(taskId);
    }

    /**
     * The page's list shows its first page; scrolled to its end, the second page is inserted right after the first
     * (at 20); then a pull answered with an empty body leaves the rows as they are.
     */
    public void pagesThenEmptyReply(Fragment page, int listId, int refreshId, String path) {
        RecyclerView list = (RecyclerView) view(page, listId);
        // The first page holds 20 rows.
        TestSupport.await("first page", () -> list.getAdapter().getItemCount() == 20);
        TestSupport.awaitReplies(); // the refreshes the start sends, before the next page is asked for
        List<Integer> starts = TestSupport.insertStarts(list);
        // Scrolling to the last row of the first page triggers the next-page request.
        list.scrollToPosition(19);
        // laid out at once: a page the tab pager has just brought in may wait for its next layout
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        TestSupport.await("second page", () -> list.getAdapter().getItemCount() > 20);
        // Exactly one insertion, starting at 20: the second page was appended, and the first was
        // neither replaced nor inserted again.
        assertEquals("[20]", starts.toString());
        int shown = list.getAdapter().getItemCount();
        SwipeRefreshLayout pull = (SwipeRefreshLayout) view(page, refreshId);
        // Armed before the pull; the empty reply applies to the next request for this path only.
        StubServer.answerEmptyOnce(path);
        // The spinner is turned on as a real pull would show it; the wait below watches it turn
        // off when the reply is handled.
        pull.setRefreshing(true);
        pull(pull);
        TestSupport.await("reply", () -> !pull.isRefreshing());
        assertEquals(shown, list.getAdapter().getItemCount());
    }

    /** Sets the GPS on or off (the system setting LocationHelper reads). */
    public static void gps(boolean on) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
    }

    /** Switches duty on with the hall's button, GPS on. */
    public void goOnDuty() {
        gps(true);
        view(hall(), R.id.btnWorking).performClick();
        TestSupport.await("on duty", () -> AccountManager.accountModel.isOnService());
    }

    /** Pull to refresh: what SwipeRefreshLayout calls when the user pulls the list down. */
    public static void pull(SwipeRefreshLayout layout) {
        try {
            // A private field of SwipeRefreshLayout; calling its listener stands in for a drag
            // gesture, and a rename of the field in the library breaks this.
            Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
            f.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) f.get(layout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
