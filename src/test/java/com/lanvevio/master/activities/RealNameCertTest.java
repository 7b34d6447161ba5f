/*
 * Walks through the real-name certification screen reached from the Mine tab: the form's checks,
 * reading card sides through the ID-card plugin's capture screen or from the gallery, submission,
 * and the locked form of an already certified account. open logs in, waits for the account to
 * show, follows the certification row into cert and waits for the status line. capture points the
 * camera at a generated JPEG through a system property, queues the card that recognition returns,
 * runs the plugin's capture screen until it finishes, and waits until the upload leaves a non-zero
 * Long tag on that side's image view. The @After method clears both of these process-wide
 * settings, so a later test does not inherit a queued card or camera image.
 */
package com.lanvevio.master.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.huawei.hms.ml.camera.CameraManager;
import com.huawei.hms.mlsdk.card.icr.MLIcrAnalyzer;
import com.huawei.hms.mlsdk.card.icr.MLIdCard;
import com.huawei.hms.mlplugin.card.icr.cn.CaptureActivity;
import com.huawei.hms.mlplugin.card.icr.cn.MLCnIcrCapture;
import com.lanvevio.master.R;
import com.lanvevio.master.TestSupport;
import com.lanvevio.master.fragments.mine.MineFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;

import api.AccountManager;

/**
 * J39 real-name certification from the Mine tab, the ID-card sides taken with the ID-card capture plugin's camera.
 * The recognition model cannot be had: its stand-in reads the card the test names (MLIcrAnalyzer.setNextResult).
 */
@RunWith(RobolectricTestRunner.class)
public class RealNameCertTest extends AccountJobBase {
    /**
     * The certification activity followed from main, set by open or by the empty-answer test;
     * every helper reads its views from it.
     */
    private MasterRealNameCertActivity cert;

    @After
    public void noCameraImage() {
        System.clearProperty(CameraManager.IMAGE_PROPERTY);
        MLIcrAnalyzer.setNextResult(null);
    }

    @Test
    public void certifiedWithBothCardSides() throws IOException {
        // A fresh login as account m2, which is not yet certified, so the status line shows the
        // uncertified state.
        open(TestSupport.serverLogin("master02", "123456"));
        assertEquals("当前状态：未认证", text(R.id.tvStatus));
        // Reading the front side fills the name and ID-number fields from the recognised card,
        // without any typing.
        capture(R.id.ivCardFront, front("刘德福", "110101199001011234"));
        assertEquals("刘德福", text(R.id.editRealName));
        assertEquals("110101199001011234", text(R.id.editCode));
        capture(R.id.ivCardBack, back("2020.01.01-2040.01.01"));
        // The confirm radio must be checked before submitting; without it the form stops with the
        // please_read alert, as formChecksAndExpiredCard shows.
        cert.findViewById(R.id.radioConfirm).performClick();
        cert.findViewById(R.id.tvSubmit).performClick();
        // The screen closes as soon as the form is submitted; the account model shows the
        // certification later, so the next line polls isAuthed.
        assertTrue(cert.isFinishing());

        TestSupport.await("certified", () -> AccountManager.accountModel.isAuthed());
        JSONObject record = TestSupport.serverRecord("realnames", "accountId", "m2");
        // A submission with both sides leaves status "P" on the server record, and both picture
        // names end in .jpg.
        assertEquals("P", record.getString("status"));
        assertEquals("刘德福", record.getString("realName"));
        assertTrue(record.getString("front").endsWith(".jpg") && record.getString("back").endsWith(".jpg"));
        assertTrue(TestSupport.serverRecord("accounts", "id", "m2").getBooleanValue("authed"));
        // After certification the account model also carries a birth date in year/month/day form,
        // matching the date digits of the submitted ID number.
        assertEquals("1990/01/01", AccountManager.accountModel.getBirth());
    }

    @Test
    public void formChecksAndExpiredCard() throws IOException {
        open(TestSupport.serverLogin("master02", "123456"));
        View submit = cert.findViewById(R.id.tvSubmit);
        // The checks run in a fixed order and stop at the first failure: name, ID present, ID
        // length of 18, then the confirm radio; each click shows only the first rule not yet met.
        submit.performClick();
        assertEquals(app.getString(R.string.please_enter_real_name), alert());
        type(cert, R.id.editRealName, "刘德福");
        submit.performClick();
        assertEquals(app.getString(R.string.please_enter_id_card), alert());
        // This number has 17 characters, one short, so it fails the length rule.
        type(cert, R.id.editCode, "11010119900101123");
        submit.performClick();
        assertEquals(app.getString(R.string.please_error18_id_card), alert());
        type(cert, R.id.editCode, "110101199001011234");
        submit.performClick();
        assertEquals(app.getString(R.string.please_read), alert());
        // None of the failed checks closes the screen.
        assertFalse(cert.isFinishing());

        // A back side whose validity range has already ended is still uploaded, as the success
        // message shows, but a toast reports that the card is out of date.
        capture(R.id.ivCardBack, back("2000.01.01-2010.01.01"));
        assertTrue(TestSupport.messages().contains(app.getString(R.string.modify_img_success)));
        assertTrue(ShadowToast.showedToast(app.getString(R.string.id_card_out_time)));
    }

    @Test
    public void submittedWithoutRecordOrCardsIsRefused() {
        // Makes the certification endpoint answer empty once; with no card side captured either,
        // the server ends with an "F" record for m2.
        server.StubServer.answerEmptyOnce("/api/Certification/cert");
        // Same steps as open, without its final wait for the status line.
        startMain(TestSupport.serverLogin("master02", "123456"));
        MineFragment mine = mine();
        TestSupport.await("account shown", () -> mine.logoutButton.getVisibility() == View.VISIBLE);
        mine.certLayout.performClick();
        cert = follow(main, MasterRealNameCertActivity.class);
        type(cert, R.id.editRealName, "刘德福");
        type(cert, R.id.editCode, "110101199001011234");
        cert.findViewById(R.id.radioConfirm).performClick();
        cert.findViewById(R.id.tvSubmit).performClick();
        // Even this submission closes the screen; the refusal shows only as the server record's
        // "F" status.
        assertTrue(cert.isFinishing());
        TestSupport.await("reviewed", () -> TestSupport.serverRecord("realnames", "accountId", "m2") != null);
        assertEquals("F", TestSupport.serverRecord("realnames", "accountId", "m2").getString("status"));
    }

    @Test
    public void certifiedAccountSeesLockedForm() {
        // A seeded token for account m1, which is already certified, so the form opens read-only.
        open("seed-token-m1");
        TestSupport.await("state shown", () -> text(R.id.tvStatus).equals("当前状态：认证通过"));
        assertEquals("张三", text(R.id.editRealName));
        // The ID field and the card images are disabled and the submit button is gone, so nothing
        // on the form can be changed or sent.
        assertFalse(cert.findViewById(R.id.editCode).isEnabled());
        assertFalse(cert.findViewById(R.id.ivCardFront).isEnabled());
        assertEquals(View.GONE, cert.findViewById(R.id.tvSubmit).getVisibility());
    }

    @Test
    public void unreadableCardFromCameraOrGallery() throws IOException {
        open(TestSupport.serverLogin("master02", "123456"));
        // the camera stand-in shows a photo with no ID card on it
        System.setProperty(CameraManager.IMAGE_PROPERTY, TestSupport.jpeg(new File(app.getCacheDir(), "desk.jpg"), 640, 480).getPath());
        ActivityController<CaptureActivity> camera = startCamera(R.id.ivCardFront);
        CaptureActivity screen = camera.get();
        // The test calls surfaceCreated on the preview's holder itself; capture and recognition
        // run from there.
        screen.surfaceCreated(((SurfaceView) screen.findViewById(com.huawei.hms.mlplugin.card.icr.cn.R.id.IDpreview_view)).getHolder());
        // With no card queued, recognition fails, the capture screen finishes, and main shows
        // upload_error.
        TestSupport.await("recognition failed", screen::isFinishing);
        camera.pause().stop().destroy();
        assertEquals(app.getString(R.string.upload_error), ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        // The gallery path needs an external storage directory and the storage permissions before
        // the photo menu can start a pick.
        ShadowEnvironment.addExternalDir("sdcard");
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        cert.findViewById(R.id.ivCardBack).performClick();
        // Item 1 of a side's photo menu is the gallery; startCamera uses item 0, the camera.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = shadowOf(cert).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Returns the same photo with no card on it as the picked image.
        shadowOf(cert).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(app.getCacheDir(), "desk.jpg"))));
        TestSupport.await("recognition failed", () -> app.getString(R.string.upload_error).equals(ShadowToast.getTextOfLatestToast()));
        // A failed read leaves the side's tag at 0L, which capture treats as not yet uploaded.
        assertEquals(0L, cert.findViewById(R.id.ivCardBack).getTag());
    }

    @Test
    public void captureThatCannotStartCanBeTriedAgain() {
        open(TestSupport.serverLogin("master02", "123456"));
        // Calls the plugin with the application context instead of an activity, so capture cannot
        // start and upload_denied is toasted; startCamera afterwards shows that a second attempt
        // still opens the capture screen.
        MLCnIcrCapture.getInstance().capture(cert.captureCallback, app); // not an activity, no new-task flag
        assertEquals(app.getString(R.string.upload_denied), ShadowToast.getTextOfLatestToast());
        startCamera(R.id.ivCardFront).pause().stop().destroy();
    }

    /** The app from its start: logged in, Mine tab, real-name row. */
    private void open(String token) {
        startMain(token);
        MineFragment mine = mine();
        TestSupport.await("account shown", () -> mine.logoutButton.getVisibility() == View.VISIBLE);
        mine.certLayout.performClick();
        cert = follow(main, MasterRealNameCertActivity.class);
        // Waits only for the common prefix, so it passes for every certification state once the
        // status has loaded.
        TestSupport.await("state shown", () -> text(R.id.tvStatus).startsWith("当前状态"));
    }

    /** Takes a card side with the capture plugin's camera; the recognition stand-in reads the card given. */
    private void capture(int side, MLIdCard card) throws IOException {
        // A 640x480 JPEG in the cache directory becomes the camera's image through
        // CameraManager.IMAGE_PROPERTY.
        System.setProperty(CameraManager.IMAGE_PROPERTY, TestSupport.jpeg(new File(app.getCacheDir(), "card.jpg"), 640, 480).getPath());
        MLIcrAnalyzer.setNextResult(card);
        ActivityController<CaptureActivity> camera = startCamera(side);
        CaptureActivity screen = camera.get();
        screen.surfaceCreated(((SurfaceView) screen.findViewById(com.huawei.hms.mlplugin.card.icr.cn.R.id.IDpreview_view)).getHolder());
        TestSupport.await("card read", screen::isFinishing);
        camera.pause().stop().destroy();
        // The type check comes first, so the cast cannot fail while the tag is unset or holds
        // another type; the wait ends only at a non-zero Long.
        TestSupport.await("card picture uploaded", () -> cert.findViewById(side).getTag() instanceof Long
                && (Long) cert.findViewById(side).getTag() != 0L);
    }

    /** The side's photo menu ▸ camera: the plugin opens its capture screen. */
    private ActivityController<CaptureActivity> startCamera(int side) {
        // The camera permission is granted first, so the camera item can start the plugin's
        // capture screen.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        cert.findViewById(side).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent next = shadowOf(cert).getNextStartedActivity();
        // The started intent must name the plugin's CaptureActivity; the same intent is then used
        // to build and set up that activity.
        assertEquals(CaptureActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(CaptureActivity.class, next).setup();
    }

    private static MLIdCard front(String name, String idNum) {
        // Front side: name, sex and ID number, no validity range; the last argument is 1 where
        // back() passes 2.
        return new MLIdCard(name, "男", idNum, null, 1);
    }

    private static MLIdCard back(String validDate) {
        // Back side: only the validity range is set.
        return new MLIdCard(null, null, null, validDate, 2);
    }

    private String text(int id) {
        return ((TextView) cert.findViewById(id)).getText().toString();
    }
}
