package com.lanvevio.master.fragments.news;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvevio.master.R;
import com.lanvevio.master.TestSupport;
import com.lanvevio.master.fragments.task.HallScreen;
import com.lanvevio.master.services.MessageService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

/**
 * MainActivity logged in as m1 with the message poll it starts (MessageService) running, as the tests of the
 * message jobs start: the seed message of customer u1 (王女士) has arrived. Screens opened from it are closed with it.
 */
public final class NewsScreen {
    public final HallScreen hall;
    public final ServiceController<MessageService> poll;
    public final List<ActivityController<?>> started = new ArrayList<>();

    private NewsScreen(HallScreen hall) {
        this.hall = hall;
        // Robolectric records a started service without running it, so the poll is built from the
        // intent MainActivity sent.
        Intent service = shadowOf(hall.main.getApplication()).getNextStartedService();
        assertEquals(MessageService.class.getName(), service.getComponent().getClassName());
        poll = Robolectric.buildService(MessageService.class, service).create();
    }

    public static NewsScreen open() {
        TestSupport.startServer();
        // Before the hall opens, since open waits for the hall's rows.
        warmUp();
        return new NewsScreen(HallScreen.open("seed-token-m1"));
    }

    /**
     * One read-only request first: in a fresh JVM the stand-in server's first answers can outlast the app's 5 s read
     * timeout, and the hall would then stay empty until its next refresh a minute later.
     */
    private static void warmUp() {
        try {
            java.net.URL url = new java.net.URL(app.config.ApiUrls.buildUrl("/api/media/category?category=Msg&token=seed-token-m1"));
            // The body is read to its end so the whole reply is served.
            try (java.io.InputStream in = url.openStream()) {
                in.readAllBytes();
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The conversations tab. */
    public NewsFragment news() {
        hall.main.bottomNav.setSelectedItemId(R.id.navigation_news);
        return hall.fragment(NewsFragment.class);
    }

    /** The conversation row of this nick, once the poll has brought it. */
    public static View row(NewsFragment f, String nick) {
        // A one-element array lets the lambda hand back the row it found.
        View[] found = new View[1];
        TestSupport.await("conversation " + nick, () -> (found[0] = find(f, nick)) != null);
        return found[0];
    }

    public static View find(NewsFragment f, String nick) {
        RecyclerView list = f.getView().findViewById(R.id.listMessage);
        // Only attached children are searched; a row scrolled out of view counts as absent and
        // gives null.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (nick.equals(((TextView) row.findViewById(R.id.tvNick)).getText().toString())) return row;
        }
        return null;
    }

    /** The screen `from` started last, checked to be of this class and set up as the host would. */
    public <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume; kept in started so close()
        // tears it down.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        started.add(c);
        return c.get();
    }

    /** The chat with u1, opened from its conversation row. */
    public com.lanvevio.master.activities.NewsMessageDetailActivity chat() {
        row(news(), "王女士").performClick();
        return next(hall.main, com.lanvevio.master.activities.NewsMessageDetailActivity.class);
    }

    public void close() {
        // Order: the poll first, then the screens opened from the hall, then the hall itself.
        poll.destroy();
        TestSupport.closeAll(started);
        hall.close();
    }
}
