/*
 * Walks the help centre from the Mine tab and the problem feedback form, checking both the screen
 * and the feedback records on the stub server. openProblem opens a help page, checking it gets
 * style "help2", then opens the feedback form from the same help screen. A photo slot is filled by
 * tapping it with storage allowed and picking a photo. The slot's tag is set once the upload
 * finishes, and that tag is what the sent record lists. While one photo is uploading, tapping
 * another slot starts no picker.
 */
package com.lanvevio.master.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.lanvevio.master.R;
import com.lanvevio.master.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.StubServer;

/** J58 help centre: its pages, and problem feedback with a photo. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class HelpFeedbackTest extends MineJobBase {

    private MineMenuHelpProblemActivity openProblem() {
        MineMenuHelpActivity help = open(main, mine().helpLayout, MineMenuHelpActivity.class);
        MineMenuCommonWebActivity page = open(help, help.findViewById(R.id.layoutHelp2), MineMenuCommonWebActivity.class);
        assertEquals("help2", page.getIntent().getStringExtra("style"));
        return open(help, help.findViewById(R.id.layoutProblem), MineMenuHelpProblemActivity.class);
    }

    @Test
    public void feedbackWithPhotoIsSent() throws Exception {
        openMine();
        MineMenuHelpProblemActivity problem = openProblem();
        allowStorage();
        View photo = problem.findViewById(R.id.ivPhoto1);
        photo.performClick();
        pickPhoto(problem);
        TestSupport.await("photo uploaded", () -> photo.getTag() != null);
        type(problem, R.id.editProblem, "抢单后列表没有刷新");
        type(problem, R.id.editContact, "13800000001");
        problem.findViewById(R.id.btnSubmit).performClick();
        // A disabled submit button marks that the send has been answered.
        TestSupport.await("sent", () -> !problem.findViewById(R.id.btnSubmit).isEnabled());
        assertEquals("感谢您的反馈", alert());
        JSONObject f = TestSupport.serverRecord("feedbacks", "accountId", "m1");
        assertEquals("抢单后列表没有刷新", f.getString("content"));
        // The record's imgs field wraps the uploaded tag: for a tag T it is "@T@|".
        assertEquals("@" + photo.getTag() + "@|", f.getString("imgs"));
        assertEquals("13800000001", f.getString("contact"));
    }

    @Test
    public void emptyProblemOrContactIsRefused() {
        openMine();
        MineMenuHelpProblemActivity problem = openProblem();
        problem.findViewById(R.id.btnSubmit).performClick();
        // The problem text is checked first and the contact second; each refusal comes before
        // anything is sent.
        assertEquals(app.getString(R.string.please_enter_problem), alert());
        type(problem, R.id.editProblem, "闪退");
        problem.findViewById(R.id.btnSubmit).performClick();
        assertEquals(app.getString(R.string.please_enter_information), alert());
        // Neither refusal leaves a feedback record for m1 on the server.
        assertNull(TestSupport.serverRecord("feedbacks", "accountId", "m1"));
    }

    @Test
    public void loggedOutFeedbackAsksToLogIn() {
        openLogin();
        MineMenuHelpProblemActivity problem = openProblem();
        type(problem, R.id.editProblem, "闪退");
        type(problem, R.id.editContact, "13800000001");
        problem.findViewById(R.id.btnSubmit).performClick();
        assertEquals(app.getString(R.string.please_login), alert());
        // Logged out, the server's feedback list stays empty even with both fields filled.
        assertEquals(0, StubServer.state().getJSONArray("feedbacks").size());
    }

    @Test
    public void otherPhotoWaitsForTheUploadUnderWay() throws Exception {
        openMine();
        MineMenuHelpProblemActivity problem = openProblem();
        allowStorage();
        View first = problem.findViewById(R.id.ivPhoto1), second = problem.findViewById(R.id.ivPhoto2);
        first.performClick();
        pickPhoto(problem);
        second.performClick();
        // The second slot's tap starts no picker while the first upload is under way.
        assertNull(shadowOf(problem).getNextStartedActivity());
        TestSupport.await("first photo uploaded", () -> first.getTag() != null);
        // Once the first upload is done its slot is enabled, and the second slot can now pick a
        // photo.
        assertEquals(true, first.isEnabled());
        second.performClick();
        pickPhoto(problem);
        TestSupport.await("second photo uploaded", () -> second.getTag() != null);
    }
}
