/*
 * Checks that tapping the task hall's search bar disables the bar and starts SearchActivity, and
 * that the new screen opens with its search field expanded and closes on back. The hall and main
 * activity come from HallJobBase's screen.
 */
package com.lanvevio.master.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.appcompat.widget.SearchView;

import com.lanvevio.master.R;
import com.lanvevio.master.fragments.task.HallJobBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J27 search: the hall's search bar opens SearchActivity, ready for typing (the screen sends no request). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class SearchTest extends HallJobBase {

    @Test
    public void searchBarOpensSearchScreen() {
        screen.view(screen.hall(), R.id.layoutSearch).performClick();
        // The bar disables itself on the tap; the test looks it up again from the hall to check.
        assertFalse(screen.view(screen.hall(), R.id.layoutSearch).isEnabled());
        Intent intent = shadowOf(screen.main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        // Built from the captured intent, so the activity receives exactly the extras that main
        // sent.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        SearchView view = search.findViewById(R.id.svSearch);
        // Not iconified means the field is already expanded for typing, with no further tap
        // needed.
        assertFalse(view.isIconified());
        search.findViewById(R.id.btnBack).performClick();
        assertTrue(search.isFinishing());
    }
}
