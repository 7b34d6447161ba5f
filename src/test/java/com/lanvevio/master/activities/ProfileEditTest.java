/*
 * Tests the profile screen opened from the Mine tab's header. Setup logs in as m1, waits until the
 * Mine tab shows the account, follows into the profile and checks the seeded nick and birth date.
 * Text fields are edited through a shared editor activity whose result the test hands back itself,
 * while sex and birth date come from dialogs. Leaving the profile saves the changes to the stub
 * server and refreshes the Mine tab. The avatar test plays both the gallery pick and the system
 * crop, then waits for the upload and the new image.
 */
package com.lanvevio.master.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.lanvevio.master.R;
import com.lanvevio.master.TestSupport;
import com.lanvevio.master.fragments.mine.MineFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;

import api.AccountManager;

/** J37 the profile screen from the Mine tab: fields edited, saved on leaving; the avatar picked, cropped, uploaded. */
@RunWith(RobolectricTestRunner.class)
public class ProfileEditTest extends AccountJobBase {
    private MineFragment mine;
    private MasterRealNamePerfectActivity profile;

    @Before
    public void openProfile() {
        startMain("seed-token-m1");
        mine = mine();
        // The logout button becomes visible once the account is shown, so the header is clicked
        // only after that.
        TestSupport.await("account shown", () -> mine.logoutButton.getVisibility() == View.VISIBLE);
        mine.headLayout.performClick();
        profile = follow(main, MasterRealNamePerfectActivity.class);
        assertEquals("张师傅", profile.nickText.getText().toString());
        assertEquals("1985年06月01日", profile.birthText.getText().toString());
    }

    @Test
    public void editedFieldsSavedOnLeaving() {
        edit(profile.nickLayout, 12, "王师傅");
        edit(profile.addrLayout, 5, "上海市浦东新区");
        edit(profile.introduceLayout, 4, "准时上门");
        profile.sexLayout.performClick();
        // Item 1 of the sex dialog shows 女, and it is stored as sex 2.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("女", profile.sexText.getText().toString());
        profile.birthLayout.performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so updateDate(1990, 4, 20) is 20 May. It shows as
        // 1990年05月20日 and is stored as 1990-05-20.
        date.updateDate(1990, 4, 20);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the handling posted by the positive button before the text
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1990年05月20日", profile.birthText.getText().toString());

        // Leaving through the back button saves the changes, so the wait polls the server until
        // the nick changes, and then every other field is checked.
        profile.backButton.performClick();
        TestSupport.await("profile saved", () -> "王师傅".equals(TestSupport.serverRecord("accounts", "id", "m1").getString("nick")));
        JSONObject m1 = TestSupport.serverRecord("accounts", "id", "m1");
        assertEquals(2, m1.getIntValue("sex"));
        assertEquals("1990-05-20", m1.getString("birth"));
        assertEquals("上海市浦东新区", m1.getString("addr"));
        assertEquals("准时上门", m1.getString("personality"));
        TestSupport.await("Mine tab refreshed", () -> "王师傅".equals(mine.nickText.getText().toString()));
    }

    @Test
    public void nickEditorRefusesBlankAndCutsAt20() {
        profile.nickLayout.performClick();
        MineMajorMasterInfoEditTextActivity editor = follow(profile, MineMajorMasterInfoEditTextActivity.class);
        EditText text = editor.findViewById(R.id.editText);
        // 22 characters are typed, but only 20 are kept.
        text.setText("一二三四五六七八九十一二三四五六七八九十多余");
        assertEquals(20, text.getText().length());
        // Text of only spaces counts as empty: saving shows the empty alert and leaves the editor
        // open.
        text.setText("  ");
        click(editor, R.id.tvSave);
        assertEquals("内容为空", alert());
        assertFalse(editor.isFinishing());
        // Going back without saving hands back a result that leaves the nick unchanged.
        click(editor, R.id.btnBack);
        back(profile, editor);
        assertEquals("张师傅", profile.nickText.getText().toString());
    }

    @Test
    public void avatarPickedCroppedUploaded() throws IOException {
        ShadowEnvironment.addExternalDir("sdcard"); // a device's shared storage
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The icon category list must be loaded before the avatar row is clicked.
        TestSupport.await("icon category", () -> !profile.iconCategory.isEmpty());
        profile.headImgLayout.performClick();
        Intent pick = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // An 800x800 JPEG is picked; the profile then starts the system crop with an output size
        // of 400.
        File picked = TestSupport.jpeg(new File(app.getCacheDir(), "picked.jpg"), 800, 800);
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        Intent crop = shadowOf(profile).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(400, crop.getIntExtra("outputX", 0));
        // the system crop screen writes its 400x400 result where it is told to
        File out = new File(((Uri) crop.getParcelableExtra("output")).getPath());
        TestSupport.jpeg(out, 400, 400);
        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, null);

        TestSupport.await("avatar uploaded", () -> TestSupport.messages().contains(app.getString(R.string.modify_head_icon_success)));
        String icon = TestSupport.serverRecord("accounts", "id", "m1").getString("icon");
        // The stored icon ends in .jpg, and the local account model holds the same value.
        assertTrue(icon, icon.endsWith(".jpg"));
        assertEquals(icon, AccountManager.accountModel.getIcon());
        TestSupport.await("Mine tab shows the new avatar from the file host", () -> mine.headImage.getBitmap() != null);
        // A width of 400 shows that the Mine tab loaded the cropped upload rather than the
        // 800-wide pick.
        assertEquals(400, mine.headImage.getBitmap().getWidth());
    }

    /** Opens the row's editor, types the text, saves, and hands the result back. */
    private void edit(View row, int requestCode, String text) {
        row.performClick();
        MineMajorMasterInfoEditTextActivity editor = follow(profile, MineMajorMasterInfoEditTextActivity.class);
        type(editor, R.id.editText, text);
        click(editor, R.id.tvSave);
        back(profile, editor);
    }

    /**
     * The callee must already be finishing; its recorded result code and data are delivered to the
     * caller against the intent that started it.
     */
    private static void back(Activity caller, Activity callee) {
        assertTrue(callee.isFinishing());
        shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
    }

}
