/*
 * Tests logging out from the Mine tab of a MainActivity started with m1's seeded token. Logout
 * asks for confirmation in a SweetAlertDialog; once confirmed it ends the server session, clears
 * the saved token and AccountManager and resets the tab. While the master is on duty the button
 * shows an alert instead and keeps session and token.
 */
package com.lanvevio.master.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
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

/** J9 log out from the Mine tab, after the app renewed the saved session at start. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest extends AccountJobBase {
    private MineFragment mine;

    @Before
    public void setUp() {
        // With a saved token the app renews the session instead of showing the login screen.
        startMain("seed-token-m1");
        mine = mine();
        // The logout button is shown only once the account has loaded.
        TestSupport.await("Mine tab shows the account", () -> mine.logoutButton.getVisibility() == View.VISIBLE);
    }

    @Test
    public void logoutEndsSessionAndForgetsAccount() {
        mine.logoutButton.performClick();
        assertEquals(app.getString(R.string.confirm_logout), ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getContentText());
        TestSupport.confirmSweetAlert();
        TestSupport.await("logged out", () -> AccountManager.accountModel == null);
        assertNull(savedToken());
        // The server no longer has a session for the old token.
        assertNull(session("seed-token-m1"));
        TestSupport.await("Mine tab logged out", () -> mine.logoutButton.getVisibility() == View.GONE);
        assertEquals(app.getString(R.string.click_login), mine.nickText.getText().toString());
    }

    @Test
    public void onDutyBlocksLogout() {
        // GPS is enabled first, so the duty toggle can turn on.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        mine.onServiceText.performClick();
        TestSupport.await("on duty", () -> AccountManager.accountModel.isOnService());
        assertEquals(app.getString(R.string.working), mine.onServiceText.getText().toString());
        mine.logoutButton.performClick();
        assertEquals(app.getString(R.string.please_quit_working), alert());
        // No confirmation dialog appears, and the session and the saved token stay as they were.
        assertFalse(ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        assertEquals("m1", session("seed-token-m1"));
        assertEquals("seed-token-m1", savedToken());
    }
}
