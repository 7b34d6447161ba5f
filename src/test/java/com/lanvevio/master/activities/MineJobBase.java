package com.lanvevio.master.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvevio.master.TestSupport;
import com.lanvevio.master.fragments.mine.MineFragment;

import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.IOException;

/** Shared steps of the Mine tab job tests: m1 logged in, the tab's entries, results, the gallery. */
public abstract class MineJobBase extends AccountJobBase {
    protected MineFragment mine;
    /** The intent of the screen opened last by {@link #open}, to hand its result back. */
    protected Intent request;

    /** MainActivity with the seed master m1's saved session, on the Mine tab. */
    protected MineFragment openMine() {
        startMain("seed-token-m1");
        mine = mine();
        TestSupport.await("Mine tab shows the account", () -> mine.logoutButton.getVisibility() == View.VISIBLE);
        return mine;
    }

    /** Clicks the view and opens the screen `from` starts for it. */
    protected <T extends Activity> T open(Activity from, View tapped, Class<T> type) {
        tapped.performClick();
        request = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), request.getComponent().getClassName());
        return launch(type, request);
    }

    /** What the system does when `child` has finished: its result reaches `parent`. */
    protected static void handBack(Activity parent, Intent request, Activity child) {
        ShadowActivity s = shadowOf(child);
        assertEquals(true, child.isFinishing());
        shadowOf(parent).receiveResult(request, s.getResultCode(), s.getResultIntent());
    }

    /** The gallery answering the picker `from` opened last with a small JPEG file. */
    protected void pickPhoto(Activity from) throws IOException {
        Intent pick = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(from).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(TestSupport.jpeg(new File(app.getCacheDir(), "photo.jpg"), 8, 8))));
    }

    protected void allowStorage() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Number of rows the list shows once it has `n`. */
    protected static void awaitRows(RecyclerView list, int n) {
        TestSupport.await(n + " rows", () -> list.getChildCount() == n);
    }
}
