/*
 * Tests the full-screen picture viewer opened from a worker's profile. Before each test, worker w1
 * saves two image ids on the stub server. openPicture builds the profile activity, waits for both
 * pictures in its list, taps one and builds the viewer from the intent the tap started. Swipes are
 * built as down, move and up events on the ViewFlipper. The tests check paging, the stop at the
 * last picture, closing on a tap, saving to the public pictures folder, a recreated viewer closing
 * at once, and per-name caching in ImageViewEx.
 */
package com.lanvevio.master.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvevio.master.R;
import com.lanvevio.master.TestSupport;
import com.lanvevio.master.fragments.task.HallJobBase;
import com.lanvevio.master.utils.HttpUtil;
import com.lanvevio.master.views.ImageViewEx;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import app.config.ApiUrls;


/** J59: a worker's pictures full screen from the worker's profile: swipe, save to the gallery, close. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class PictureViewerTest extends HallJobBase {

    /** The worker w1 shows two pictures, as the worker's own app saves them (PUT /api/master/sInfo). */
    @Before
    public void twoPictures() throws Exception {
        // The images value holds ids 9001 and 9002, each wrapped in @ signs and ended by a bar,
        // with a blank service address; status 1 is the success value checked.
        String body = "token=" + TestSupport.serverLogin("worker01", "123456") + "&images=@9001@|@9002@|&serviceAddres=";
        assertEquals(1, TestSupport.serverPut("/api/master/sInfo", body).getIntValue("status"));
    }

    /** Taps the worker's picture at this position on the profile and opens the viewer it starts. */
    private GeneralViewPictureActivity openPicture(int position) {
        // setup() takes the profile through create, start and resume, so its picture list starts
        // loading.
        MasterDetailActivity master = Robolectric.buildActivity(MasterDetailActivity.class,
                new Intent(screen.main, MasterDetailActivity.class).putExtra("workerId", "w1")).setup().get();
        RecyclerView images = master.findViewById(R.id.listWorkerImgs);
        // Both rows must be laid out before a child at a position can be clicked.
        TestSupport.await("pictures", () -> images.getChildCount() == 2);
        images.getChildAt(position).performClick();
        Intent intent = shadowOf(master).getNextStartedActivity();
        assertEquals(GeneralViewPictureActivity.class.getName(), intent.getComponent().getClassName());
        // The viewer is built from the exact intent that the profile started, so it receives what
        // the profile handed over.
        return Robolectric.buildActivity(GeneralViewPictureActivity.class, intent).setup().get();
    }

    /**
     * Three events 10 ms apart at y 400, with the move halfway between; going from x 100 to 700 is
     * a left-to-right swipe.
     */
    private static void swipe(View v, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 400, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 400, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 400, 0));
    }

    @Test
    public void recreatedViewerCloses() {
        // created a second time (e.g. turned): the pictures were handed over to the first one only
        openPicture(0);
        // Built with only a curId extra and nothing handed over, the viewer must already be
        // finishing right after setup.
        assertTrue(Robolectric.buildActivity(GeneralViewPictureActivity.class,
                new Intent(screen.main, GeneralViewPictureActivity.class).putExtra("curId", 9001L)).setup().get().isFinishing());
    }

    @Test
    public void swipeAndSaveToTheGallery() {
        GeneralViewPictureActivity viewer = openPicture(1);
        ViewFlipper flipper = viewer.findViewById(R.id.view);
        assertEquals(2, flipper.getChildCount());
        // Opening position 1 shows child 1; the left-to-right swipe from x 100 to 700 pages back
        // to child 0.
        assertEquals(1, flipper.getDisplayedChild());
        swipe(flipper, 100, 700);
        assertEquals(0, flipper.getDisplayedChild());

        ImageViewEx shown = (ImageViewEx) flipper.getCurrentView();
        // The file path is set once the shown picture has downloaded, and saving needs that file.
        TestSupport.await("picture downloaded", () -> shown.getFilePath() != null);
        viewer.findViewById(R.id.layoutDownload).performClick();
        // Saved copies go under DEMO/APP/IMG in the public pictures directory with the downloaded
        // file's name, and that path must also be passed to the media scanner.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "DEMO/APP/IMG/" + new File(shown.getFilePath()).getName());
        assertTrue(saved.isFile());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getAbsolutePath()));
        assertEquals("已添加至相册", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void oneViewLoadedTwiceCachesEachPictureUnderItsName() {
        ImageViewEx view = new ImageViewEx(screen.main);
        String first = ApiUrls.buildFullUrl("anjia", "work1.jpg", "!poster"), second = ApiUrls.buildFullUrl("anjia", "work2.png", "!poster");
        view.loadImage(first, "poster");
        // Two loads in a row on one view, with the same cache name but different files; each must
        // be cached under its own file name.
        view.loadImage(second, "poster");
        File dir = new File(screen.main.getExternalCacheDir(), "poster");
        TestSupport.await("both cached", () -> new File(dir, "work1.jpg").isFile() && new File(dir, "work2.png").isFile());
        // The cached second file must decode to the same bitmap that HttpUtil fetches for its URL.
        assertTrue(BitmapFactory.decodeFile(new File(dir, "work2.png").getPath()).sameAs(new HttpUtil().getBitmap(second)));
    }

    @Test
    public void swipeStopsAtTheLastPictureAndATapCloses() {
        GeneralViewPictureActivity viewer = openPicture(1);
        ViewFlipper flipper = viewer.findViewById(R.id.view);
        // A right-to-left swipe on the last picture keeps index 1, because there is no next
        // picture.
        swipe(flipper, 700, 100);
        assertEquals(1, flipper.getDisplayedChild());
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart form a tap, which must finish the viewer.
        flipper.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 400, 0));
        flipper.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 300, 400, 0));
        assertTrue(viewer.isFinishing());
    }
}
