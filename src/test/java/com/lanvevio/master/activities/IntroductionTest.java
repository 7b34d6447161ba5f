/*
 * Drives the service-introduction screen opened from the Mine tab: the tests type an introduction,
 * pick an area through the city list and add photos through the gallery picker, then check m1's
 * server record and AccountManager. The @Before step opens the screen from MainActivity and waits
 * for its loaded data, so every test starts from m1's stored introduction. Child-screen results
 * are handed back with handBack and pickPhoto, which read the activity the screen started last, so
 * clicks and picks must come in order.
 */
package com.lanvevio.master.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.lanvevio.master.R;
import com.lanvevio.master.TestSupport;
import com.lanvevio.master.views.ImageViewEx;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import api.AccountManager;
import server.StubServer;

/** J46 service introduction, area (city picker) and showcase photos. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class IntroductionTest extends MineJobBase {
    /**
     * The screen under test, opened again before each test from the Mine tab's introduction entry.
     */
    private MineMajorMasterIntroductionActivity intro;

    @Before
    public void openIntroduction() {
        openMine();
        // open clicks the entry, checks the started intent targets this class and launches it; it
        // also stores that intent in request, which handBack needs later.
        intro = open(main, mine.introductionButton, MineMajorMasterIntroductionActivity.class);
        // The loaded text must equal m1's introduction on the server; the second test compares
        // against the same string to show nothing was saved.
        assertEquals("十年木门、窗户安装经验", intro.introductionEdit.getText().toString());
        // The screen sets category after loading; waiting for it keeps the photo steps from racing
        // that load.
        TestSupport.await("media category", () -> "3".equals(intro.category));
    }

    @Test
    public void introductionAreaAndPhotoAreSaved() throws Exception {
        type(intro, R.id.editIntroduction, "木门安装十年，包安装包售后");
        LocationCityActivity cities = open(intro, intro.areaText, LocationCityActivity.class);
        // Scans allCities in order until the Shanghai entry is found; the scan assumes the entry
        // exists.
        int shanghai = 0;
        while (!"上海".equals(cities.allCities.get(shanghai).getCity())) shanghai++;
        ((ListView) cities.findViewById(R.id.list)).performItemClick(null, shanghai, shanghai);
        // The city screen finishes on the click; handBack delivers its result code and intent to
        // this screen under the request intent that open stored.
        handBack(intro, request, cities);
        assertEquals("上海", intro.areaText.getText().toString());

        // Read storage is granted before the add button is clicked.
        allowStorage();
        intro.addImageView.performClick();
        pickPhoto(intro);
        // An image view's tag is set once its upload is answered; the tag is the uploaded name
        // that the saved imgs value uses.
        TestSupport.await("photo uploaded", () -> intro.imageViews.get(0).getTag() != null);
        // Each tag is saved wrapped as @tag@| ; one photo tagged x gives "@x@|".
        String media = "@" + intro.imageViews.get(0).getTag() + "@|";

        intro.saveButton.performClick();
        // The screen finishes only after the save is answered, so the server record can be read
        // once it is finishing.
        TestSupport.await("saved", intro::isFinishing);
        JSONObject m1 = TestSupport.serverRecord("accounts", "id", "m1");
        assertEquals("木门安装十年，包安装包售后", m1.getString("serviceIntroduce"));
        assertEquals("上海", m1.getString("serviceAddr"));
        assertEquals(media, m1.getString("imgs"));
        assertEquals(media, AccountManager.accountModel.getImgs());

        // Reopening the screen checks that the saved photo is loaded into a view again and that
        // buildImageTags rebuilds the same imgs string.
        MineMajorMasterIntroductionActivity again = open(main, mine.introductionButton, MineMajorMasterIntroductionActivity.class);
        TestSupport.await("saved photo shown", () -> again.imageViews.size() == 1 && again.imageViews.get(0).getBitmap() != null);
        assertEquals(media, again.buildImageTags());
    }

    @Test
    public void emptyFieldsAreRefusedAndPhotosStopAtSix() {
        // An introduction of one space is refused like an empty one.
        type(intro, R.id.editIntroduction, " ");
        assertEquals(View.VISIBLE, intro.saveButton.getVisibility());
        intro.saveButton.performClick();
        assertEquals(app.getString(R.string.please_enter_service_introduce), alert());
        type(intro, R.id.editIntroduction, "新介绍");
        // The area is cleared directly, without the city screen, so the area check is reached
        // after the introduction check passes.
        intro.areaText.setText("");
        intro.saveButton.performClick();
        assertEquals(app.getString(R.string.please_enter_service_area), alert());
        assertFalse(intro.isFinishing());
        // Neither refused click reached the server: m1's introduction is still the stored one.
        assertEquals("十年木门、窗户安装经验", TestSupport.serverRecord("accounts", "id", "m1").getString("serviceIntroduce"));

        allowStorage();
        // The add button must be visible before each of six clicks and gone after the sixth, so
        // six is the cap.
        for (int i = 0; i < 6; i++) {
            assertEquals(View.VISIBLE, intro.addImageView.getVisibility());
            intro.addImageView.performClick();
        }
        assertEquals(View.GONE, intro.addImageView.getVisibility());
    }

    @Test
    public void photoAfterARemovedOneIsReplacedAndCancelledOrFailedPicksLeaveNoSlot() throws Exception {
        allowStorage();
        // Two photos are added one after another, waiting for each upload before the next pick
        // reads the next started intent.
        for (int i = 0; i < 2; i++) {
            intro.addImageView.performClick();
            pickPhoto(intro);
            // The lambda needs an effectively final copy of i.
            int n = i;
            TestSupport.await("photo uploaded", () -> intro.imageViews.get(n).getTag() != null);
        }
        ImageViewEx second = intro.imageViews.get(1);
        Object uploaded = second.getTag();
        // A long click removes the first photo, leaving the second view as the only entry in
        // imageViews.
        intro.imageViews.get(0).performLongClick();
        TestSupport.await("first photo removed", () -> intro.imageViews.size() == 1);
        // Clicking an existing photo opens the picker for it, and the new upload changes that
        // view's tag instead of adding a view.
        second.performClick();
        pickPhoto(intro);
        TestSupport.await("second photo replaced", () -> second.getTag() != null && !uploaded.equals(second.getTag()));

        intro.addImageView.performClick();
        Intent pick = shadowOf(intro).getNextStartedActivity();
        // A cancelled pick answers the picker with RESULT_CANCELED and no data.
        shadowOf(intro).receiveResult(pick, Activity.RESULT_CANCELED, null);
        // The next upload gets an empty answer from the stub server, so this pick fails.
        StubServer.answerEmptyOnce("/uploadfile/upload");
        intro.addImageView.performClick();
        pickPhoto(intro);
        // awaitReplies lets every pending server reply arrive before the checks.
        TestSupport.awaitReplies();
        // Neither the cancelled nor the failed pick left a slot: only the replaced photo remains,
        // as one tag and one child view.
        assertEquals("@" + second.getTag() + "@|", intro.buildImageTags());
        assertEquals(1, intro.imageLayout.getChildCount());
    }
}
