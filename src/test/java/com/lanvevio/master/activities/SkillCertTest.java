/*
 * Exercises the skill certificate list and its detail screen from the Mine tab. setUp opens the
 * list and waits for its single seeded row, and openAdd opens the add form and waits for its
 * category to become "3". Adding with a photo runs picker, system crop, upload and then save. The
 * tests check the server's certs records and, after the detail screen's result is handed back to
 * the list, the number of rows.
 */
package com.lanvevio.master.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.lanvevio.master.R;
import com.lanvevio.master.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

import server.StubServer;

/** J47 skill certificates: list, add with a photo, view, delete, and the form's checks. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class SkillCertTest extends MineJobBase {
    /**
     * The certificate list screen opened in setUp; each test opens its detail screens from it.
     */
    private MineMajorMasterSkillsActivity skills;
    /**
     * The list's RecyclerView, whose row count is checked after each add or delete.
     */
    private RecyclerView certs;

    @Before
    public void openSkills() {
        openMine();
        skills = open(main, mine.skillButton, MineMajorMasterSkillsActivity.class);
        certs = skills.findViewById(R.id.listCert);
        // The list starts with one row, the certificate that certificateIsViewedThenDeleted views
        // and deletes.
        awaitRows(certs, 1);
    }

    private MineMajorMasterSkillsCertDetailActivity openAdd() {
        MineMajorMasterSkillsCertDetailActivity add = open(skills, skills.findViewById(R.id.layoutAdd), MineMajorMasterSkillsCertDetailActivity.class);
        // The form fills its category asynchronously, so the wait ends only once it reads "3".
        TestSupport.await("media category", () -> "3".equals(add.category));
        return add;
    }

    @Test
    public void certificateWithPhotoIsAddedAndListed() throws Exception {
        MineMajorMasterSkillsCertDetailActivity add = openAdd();
        // The add screen's request is saved before the photo steps start other activities, so that
        // it can be handed back after saving.
        Intent addRequest = request;
        allowStorage();
        add.certImageView.performClick();
        pickPhoto(add);
        // The crop follows the pick; the test writes an 8x8 JPEG at the crop's EXTRA_OUTPUT path
        // itself and then returns RESULT_OK.
        Intent crop = shadowOf(add).getNextStartedActivity(); // the system crop screen writes its output file
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        TestSupport.jpeg(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 8, 8);
        shadowOf(add).receiveResult(crop, Activity.RESULT_OK, new Intent());
        // uploadedImage becomes non-empty once the upload finishes; the saved record's img must
        // equal it.
        TestSupport.await("photo uploaded", () -> !add.uploadedImage.isEmpty());

        type(add, R.id.editCertName, "电工证");
        type(add, R.id.editCertLevel, "中级");
        type(add, R.id.editCertId, "D20240099");
        add.saveBtn.performClick();
        TestSupport.await("saved", add::isFinishing);
        JSONObject cert = TestSupport.serverRecord("certs", "certNum", "D20240099");
        assertEquals("电工证", cert.getString("name"));
        assertEquals(add.uploadedImage, cert.getString("img"));
        // Hands the finished screen's result back to the list, which then shows two rows.
        handBack(skills, addRequest, add);
        awaitRows(certs, 2);
    }

    @Test
    public void certificateIsViewedThenDeleted() {
        // Tapping the first row opens the detail screen in view mode: the number is filled in, the
        // field is disabled and the status reads approval.
        MineMajorMasterSkillsCertDetailActivity view = open(skills, certs.getChildAt(0), MineMajorMasterSkillsCertDetailActivity.class);
        assertEquals("C20200001", view.idEditText.getText().toString());
        assertFalse(view.idEditText.isEnabled());
        assertEquals(app.getString(R.string.approval), view.verifyTextView.getText().toString());
        view.delView.performClick();
        // Deleting asks for confirmation in a SweetAlert dialog before the record goes.
        TestSupport.confirmSweetAlert();
        TestSupport.await("deleted", view::isFinishing);
        assertNull(TestSupport.serverRecord("certs", "certNum", "C20200001"));
        handBack(skills, request, view);
        // With no rows left, the tvNone placeholder is shown.
        awaitRows(certs, 0);
        assertTrue(skills.findViewById(R.id.tvNone).isShown());
    }

    @Test
    public void blankNameLevelOrNumberIsRefused() {
        MineMajorMasterSkillsCertDetailActivity add = openAdd();
        // The checks run in the order name, level, number; each click shows only the first missing
        // field, and the form stays open.
        add.saveBtn.performClick();
        assertEquals(app.getString(R.string.cert_name_detail), alert());
        type(add, R.id.editCertName, "电工证");
        add.saveBtn.performClick();
        assertEquals(app.getString(R.string.cert_level_detail), alert());
        type(add, R.id.editCertLevel, "中级");
        add.saveBtn.performClick();
        assertEquals(app.getString(R.string.cert_id_detail), alert());
        assertFalse(add.isFinishing());
    }

    @Test
    public void emptyAddReplyKeepsTheForm() {
        MineMajorMasterSkillsCertDetailActivity add = openAdd();
        type(add, R.id.editCertName, "电工证");
        type(add, R.id.editCertLevel, "中级");
        type(add, R.id.editCertId, "D20240099");
        // The next AddCert reply is empty; after awaitReplies the form is still open and no record
        // was created.
        StubServer.answerEmptyOnce("/api/master/AddCert");
        add.saveBtn.performClick();
        TestSupport.awaitReplies();
        assertFalse(add.isFinishing());
        assertNull(TestSupport.serverRecord("certs", "certNum", "D20240099"));
    }
}
