/*
 * Covers setting the username of account master02, which starts without one. Before each test the
 * account logs in, Mine's head row opens the profile screen, and the unset-name prompt is checked.
 * openNameScreen passes the one-time warning and follows to the name screen. One test saves a name
 * and checks the server record, AccountManager and the profile row, which then no longer reacts.
 * The other shows blank and taken names being refused, with nothing changed on the server.
 */
package com.lanvevio.master.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.lanvevio.master.R;
import com.lanvevio.master.TestSupport;
import com.lanvevio.master.fragments.mine.MineFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import api.AccountManager;
import cn.pedant.SweetAlert.SweetAlertDialog;

/** J38 the username, set once from the profile screen (master02 has none yet). */
@RunWith(RobolectricTestRunner.class)
public class UserNameTest extends AccountJobBase {
    /**
     * Opened fresh before each test; both tests reach the name screen from it.
     */
    private MasterRealNamePerfectActivity profile;

    @Before
    public void openProfile() {
        // serverLogin signs in to the stub server and returns the token the main screen starts
        // with.
        startMain(TestSupport.serverLogin("master02", "123456"));
        MineFragment mine = mine();
        // The logout button showing means Mine has loaded the account, which the head row needs.
        TestSupport.await("account shown", () -> mine.logoutButton.getVisibility() == View.VISIBLE);
        mine.headLayout.performClick();
        profile = follow(main, MasterRealNamePerfectActivity.class);
        assertEquals(app.getString(R.string.click_set_user_name), profile.userNameText.getText().toString());
    }

    @Test
    public void usernameSetOnce() {
        MasterRealNameInfoNameActivity name = openNameScreen();
        // The surrounding spaces are trimmed on save, as the server record then holds "liu02".
        type(name, R.id.editUserName, " liu02 ");
        click(name, R.id.tvSave);
        TestSupport.await("username saved", name::isFinishing);
        assertEquals("liu02", TestSupport.serverRecord("accounts", "id", "m2").getString("name"));
        // isUnamed reads true once the name is set; blankOrTakenNameRefused sees it false when
        // nothing was saved.
        assertTrue(AccountManager.accountModel.isUnamed());
        // The name screen's result is handed to the profile by hand, so the profile refreshes its
        // row as it would on return.
        shadowOf(profile).receiveResult(name.getIntent(), shadowOf(name).getResultCode(), null);
        assertEquals("liu02", profile.userNameText.getText().toString());
        assertEquals(View.GONE, profile.userNameIcon.getVisibility());

        // Counting the shown dialogs before and after the tap proves that the named row neither
        // asks again nor opens a screen.
        int dialogs = ShadowDialog.getShownDialogs().size();
        profile.userNameLayout.performClick();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertNull(shadowOf(profile).getNextStartedActivity());
    }

    @Test
    public void blankOrTakenNameRefused() {
        MasterRealNameInfoNameActivity name = openNameScreen();
        // Only spaces: refused at once with name_not_null, with no wait, so no request is
        // involved.
        type(name, R.id.editUserName, "   ");
        click(name, R.id.tvSave);
        assertEquals(app.getString(R.string.name_not_null), alert());
        // master01 already exists on the stub, so the server refuses it; the wait is for that
        // reply.
        type(name, R.id.editUserName, "master01");
        click(name, R.id.tvSave);
        TestSupport.await("refused", () -> "用户名已存在".equals(alert()));
        // After the refusal the screen stays open, the account stays unnamed and the server keeps
        // "master02".
        assertFalse(name.isFinishing());
        assertFalse(AccountManager.accountModel.isUnamed());
        assertEquals("master02", TestSupport.serverRecord("accounts", "id", "m2").getString("name"));
    }

    /** The row asks first (the name can be set only once), then opens the username screen. */
    private MasterRealNameInfoNameActivity openNameScreen() {
        profile.userNameLayout.performClick();
        // The warning that the name can be set once must show before anything opens.
        assertEquals(app.getString(R.string.username_only_change), ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getContentText());
        TestSupport.confirmSweetAlert();
        return follow(profile, MasterRealNameInfoNameActivity.class);
    }
}
