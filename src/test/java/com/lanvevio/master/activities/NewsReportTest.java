/*
 * Drives the chat-partner report flow under Robolectric. Each test opens a news screen with a
 * chat, opens the chat's report menu and follows the activity that the menu starts. The main test
 * first checks the prompt for a missing reason. It then picks a reason from the dialog, attaches a
 * photo through a faked picker result and waits for the upload tag. Finally it submits and reads
 * the report and media that the stub server stored. Other tests cover replacing a photo after
 * removing one, empty server replies to upload and report, and the login screen when no account is
 * set.
 */
package com.lanvevio.master.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import com.alibaba.fastjson.JSONObject;
import com.lanvevio.master.R;
import com.lanvevio.master.TestSupport;
import com.lanvevio.master.fragments.news.NewsScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.nio.file.Files;

import api.AccountManager;
import server.StubServer;

/** J33: report the chat partner from the chat's menu: a reason is required, a photo is uploaded, the report is stored. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class NewsReportTest {
    private NewsScreen screen;
    private NewsMessageDetailActivity chat;

    @Before
    public void open() {
        // Granted before the screen opens, so storage reading is already allowed when the report
        // screen picks a photo.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        screen = NewsScreen.open();
        chat = screen.chat();
    }

    @After
    public void close() {
        screen.close();
    }

    /**
     * Clicking the report icon shows a popup; the shadow's stored click listener is then called
     * directly with the report item, the way a tap on that entry would call it.
     */
    private void reportMenu() {
        chat.ivReport.performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.report));
    }

    @Test
    public void reportWithReasonAndPhoto() throws Exception {
        reportMenu();
        NewsMessageReportActivity report = screen.next(chat, NewsMessageReportActivity.class);
        assertEquals("举报用户", report.titleView.getText().toString());

        // Submitting before any reason is chosen must show the reason prompt.
        report.submitButton.performClick();
        assertTrue(TestSupport.messages().contains("请选择举报原因"));

        report.reasonView.performClick();
        Dialog reasons = ShadowDialog.getLatestDialog();
        ((ViewGroup) reasons.findViewById(R.id.layoutReason)).getChildAt(1).performClick();
        // Child 1 of the reason layout is the second reason row; clicking it puts that reason's
        // text on the reason view.
        assertEquals("欺诈骗钱", report.reasonView.getText().toString());
        report.describeEditText.setText("要求线下转账");

        report.addImageView.performClick();
        // The add-image click starts an activity for a result; its recorded intent is needed so
        // the result can be handed back to that same request.
        ShadowActivity.IntentForResult pick = shadowOf(report).getNextStartedActivityForResult();
        File photo = new File(report.getCacheDir(), "chat.jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        shadowOf(report).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // A slot's tag is set only once the upload reply arrives, so a non-null tag marks the
        // photo as uploaded; later asserts reuse this tag as the media id.
        TestSupport.await("uploaded", () -> report.imageViews.get(0).getTag() != null);

        report.submitButton.performClick();
        // The submit button hides on success, so its visibility tells that the report reply has
        // been handled.
        TestSupport.await("reported", () -> report.submitButton.getVisibility() == View.GONE);
        assertTrue(TestSupport.messages().contains("举报已提交，平台会尽快处理"));
        JSONObject r = (JSONObject) StubServer.state().getJSONArray("reports").get(0);
        assertEquals("m1", r.getString("accuser"));
        assertEquals("u1", r.getString("defendant"));
        assertEquals("user", r.getString("dType"));
        assertEquals("欺诈骗钱", r.getJSONObject("reason").getString("name"));
        assertEquals("要求线下转账", r.getString("desc"));
        // Images are stored as each media id wrapped in @ signs and ended by a bar: with one photo
        // whose tag is T, the string is "@T@|".
        assertEquals("@" + report.imageViews.get(0).getTag() + "@|", r.getString("images"));
        // The uploaded media must also exist on the stub server under that same id.
        assertTrue(StubServer.state().getJSONObject("media").containsKey(report.imageViews.get(0).getTag().toString()));
    }

    /** Adds a slot with the add button and picks this file for it. */
    private static void attach(NewsMessageReportActivity report, View slot, File photo) {
        // The slot may be the add button or an existing image slot; clicking either starts a
        // picker whose result fills that slot.
        slot.performClick();
        ShadowActivity.IntentForResult pick = shadowOf(report).getNextStartedActivityForResult();
        shadowOf(report).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
    }

    @Test
    public void repickTheLastPhotoAfterRemovingTheFirst() throws Exception {
        reportMenu();
        NewsMessageReportActivity report = screen.next(chat, NewsMessageReportActivity.class);
        File photo = new File(report.getCacheDir(), "chat.jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        // Two passes attach the same file twice, and each pass waits on its own slot index; slot
        // copies i because the lambda needs an effectively final variable.
        for (int i = 0; i < 2; i++) {
            attach(report, report.addImageView, photo);
            int slot = i;
            TestSupport.await("uploaded " + i, () -> report.imageViews.get(slot).getTag() != null);
        }
        // A long click on the first slot removes it, which leaves the second photo as the only
        // slot, at index 0.
        report.imageViews.get(0).performLongClick();
        TestSupport.await("first removed", () -> report.imageViews.size() == 1);
        View last = report.imageViews.get(0);
        // The old tag is kept so that the wait can recognise the new upload by a changed tag.
        Object tag = last.getTag();
        // Picking into the existing slot, rather than through the add button, replaces that slot's
        // photo.
        attach(report, last, photo);
        TestSupport.await("re-uploaded", () -> !tag.equals(last.getTag()));
    }

    @Test
    public void emptyRepliesToUploadAndReport() throws Exception {
        reportMenu();
        NewsMessageReportActivity report = screen.next(chat, NewsMessageReportActivity.class);
        report.reasonView.performClick();
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.layoutReason)).getChildAt(1).performClick();
        File photo = new File(report.getCacheDir(), "chat.jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        // The next upload gets one empty reply; the slot must become enabled again and keep a null
        // tag, so it does not count as uploaded.
        StubServer.answerEmptyOnce("/uploadfile/upload");
        attach(report, report.addImageView, photo);
        TestSupport.await("slot enabled again", () -> report.imageViews.get(0).isEnabled());
        assertNull(report.imageViews.get(0).getTag());

        // An empty reply to the report must leave the submit button visible, unlike the success
        // case, where it hides.
        StubServer.answerEmptyOnce("/api/accusation/report");
        report.submitButton.performClick();
        TestSupport.awaitReplies();
        // Idling the main looper after the replies arrive runs any posted handling before the
        // visibility is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, report.submitButton.getVisibility());
    }

    @Test
    public void notLoggedInTheMenuOpensLogin() {
        // With no account model, the report menu entry must lead to the password login screen
        // instead of the report screen.
        AccountManager.accountModel = null;
        reportMenu();
        screen.next(chat, MasterLoginPwdPageActivity.class);
    }
}
