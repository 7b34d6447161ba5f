/*
 * Checks the conversations list from start to end. NewsScreen opens the main screen with the
 * message poll running, and the test waits for the seeded customer's conversation row. It opens
 * that conversation, which clears the row's unread badge, and then uses the row's long-press menu
 * to mark it unread and to delete it. The deletion is checked both in the list and in
 * AccountManager.statusCache. Each test gets a new NewsScreen in open and releases it in close.
 */
package com.lanvevio.master.fragments.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.lanvevio.master.R;
import com.lanvevio.master.TestSupport;
import com.lanvevio.master.activities.NewsMessageDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import api.AccountManager;

/** J31: the conversations the poll stored, opened (unread cleared), marked unread and deleted from the long-press menu. */
@RunWith(RobolectricTestRunner.class)
public class NewsListTest {
    /**
     * Built new before each test and closed after it, so the poll service and the screens opened
     * from it do not carry over into the next test.
     */
    private NewsScreen screen;

    @Before
    public void open() {
        screen = NewsScreen.open();
    }

    @After
    public void close() {
        // Destroys the poll service, then the activities opened from the screen, then the main
        // screen.
        screen.close();
    }

    private static TextView badge(View row) {
        return row.findViewById(R.id.NewNumber);
    }

    /**
     * The long click shows a PopupMenu, and the latest one Robolectric recorded is taken. Its
     * click listener is then called with the item of this id, because the popup is never drawn for
     * a real tap.
     */
    private static void menu(View row, int item) {
        row.performLongClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
    }

    @Test
    public void conversationsOpenMarkUnreadAndDelete() {
        NewsFragment news = screen.news();
        // row waits until the poll has brought this conversation into the list.
        View row = NewsScreen.row(news, "王女士");
        assertEquals("师傅您好，明天上午能上门吗？", ((TextView) row.findViewById(R.id.tvText)).getText().toString());
        assertEquals(View.VISIBLE, badge(row).getVisibility());

        row.performClick();
        NewsMessageDetailActivity chat = screen.next(screen.hall.main, NewsMessageDetailActivity.class);
        assertEquals("王女士", chat.tvNick.getText().toString());
        // find scans the list's current children on each check, so it sees whatever view now shows
        // this nick instead of the row held from earlier.
        TestSupport.await("badge cleared", () -> badge(NewsScreen.find(news, "王女士")).getVisibility() == View.GONE);
        chat.btnBack.performClick();

        menu(NewsScreen.find(news, "王女士"), R.id.unread);
        // Marking a read conversation unread sets its count to 1.
        assertEquals("1", badge(NewsScreen.find(news, "王女士")).getText().toString());

        // The group id is read before the delete, because afterwards findGroup returns null and
        // the history could no longer be reached through it.
        long id = AccountManager.statusCache.findGroup("u1", "A").getId();
        menu(NewsScreen.find(news, "王女士"), R.id.del);
        TestSupport.await("row removed", () -> NewsScreen.find(news, "王女士") == null);
        assertNull(AccountManager.statusCache.findGroup("u1", "A"));
        // The deleted conversation's history is gone together with its group.
        assertNull(AccountManager.statusCache.queryHistory(id, 0));
    }
}
