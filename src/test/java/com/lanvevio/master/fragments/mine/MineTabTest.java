/*
 * Tests the Mine tab logged out and logged in, and its duty switch. Logged out, the account rows
 * are hidden, most buttons open the password login, and the equity and duty rows ask for a login.
 * Logged in, the tab shows the account's data and each button opens its screen, checked through
 * clickOpens. The duty switch needs GPS and a real-name account, and it changes the static
 * AppConfig.refreshSeconds. That value is reset after every test.
 */
package com.lanvevio.master.fragments.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;

import com.lanvevio.master.R;
import com.lanvevio.master.TestSupport;
import com.lanvevio.master.activities.*;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import api.AccountManager;
import app.config.AppConfig;

/** The Mine tab: what it shows logged out and logged in, its buttons, and the duty switch. */
@RunWith(RobolectricTestRunner.class)
public class MineTabTest extends AccountJobBase {

    /** The duty switch sets the shared refresh interval; later tests start from the app's default. */
    @After
    public void defaultRefreshSeconds() {
        // 20 is the value the duty test expects while on duty.
        AppConfig.refreshSeconds = 20;
    }

    @Test
    public void loggedOutShowsLoginAndButtonsOpenLogin() {
        openLogin();
        MineFragment mine = mine();
        assertEquals(app.getString(R.string.click_login), mine.nickText.getText().toString());
        assertEquals("-", mine.levelText.getText().toString());
        // Logged out, these account rows are hidden.
        for (View v : new View[]{mine.logoutButton, mine.certLayout, mine.bondLayout, mine.safeLayout, mine.historyLayout}) {
            assertEquals(View.GONE, v.getVisibility());
        }
        // Each of these opens the password login instead of its own screen.
        for (View v : new View[]{mine.headLayout, mine.nickText, mine.headImage, mine.walletButton, mine.publishButton,
                mine.introductionButton, mine.skillButton, mine.evaluateButton, mine.shareButton}) {
            assertEquals(MasterLoginPwdPageActivity.class.getName(), clickOpens(v).getComponent().getClassName());
        }
        // The equity and duty rows show please_login instead of opening a screen.
        mine.equityLayout.performClick();
        assertEquals(app.getString(R.string.please_login), alert());
        mine.onServiceText.performClick();
        assertEquals(app.getString(R.string.please_login), alert());
    }

    @Test
    public void loggedInShowsAccountAndButtonsOpenScreens() {
        // a deposit paid from the balance beforehand: the tab shows the deposit badge
        assertEquals(1, TestSupport.serverPut("/api/pay/PaymentSD", "token=seed-token-m1&walletId=w1&amount=50000&mode=YUE").getIntValue("status"));
        startMain("seed-token-m1");
        MineFragment mine = mine();
        TestSupport.await("account shown", () -> mine.logoutButton.getVisibility() == View.VISIBLE);
        assertEquals("张师傅", mine.nickText.getText().toString());
        assertEquals("3", mine.levelText.getText().toString());
        assertEquals(View.VISIBLE, mine.certIcon.getVisibility());
        assertEquals(View.VISIBLE, mine.earnestIcon.getVisibility());
        assertEquals("4.9", mine.attitudeText.getText().toString());
        assertEquals("5.0", mine.efficiencyText.getText().toString());

        // The nickname opens the profile with extra name "head"; the certificate row opens its own
        // screen with "cer".
        Intent head = clickOpens(mine.nickText);
        assertEquals(MasterRealNamePerfectActivity.class.getName(), head.getComponent().getClassName());
        assertEquals("head", head.getStringExtra("name"));
        Intent cert = clickOpens(mine.certLayout);
        assertEquals(MasterRealNameCertActivity.class.getName(), cert.getComponent().getClassName());
        assertEquals("cer", cert.getStringExtra("name"));
        Intent equity = clickOpens(mine.equityLayout);
        assertEquals(MineMajorEquityActivity.class.getName(), equity.getComponent().getClassName());
        // The deposit of 50000 paid above is passed to the equity screen as the "wallet" extra.
        assertEquals(50000L, equity.getLongExtra("wallet", 0));
        // Each pair is a button and the screen class it must open.
        Object[][] buttons = {{mine.walletButton, MineMajorWalletActivity.class}, {mine.publishButton, MineMajorPublishServiceListActivity.class},
                {mine.introductionButton, MineMajorMasterIntroductionActivity.class}, {mine.skillButton, MineMajorMasterSkillsActivity.class},
                {mine.evaluateButton, MineMajorEvaluateActivity.class}, {mine.shareButton, MineMenuShareActivity.class},
                {mine.historyLayout, MineMenuHistoryOrderDetailActivity.class}, {mine.safeLayout, MineMenuSafeActivity.class},
                {mine.helpLayout, MineMenuHelpActivity.class}, {mine.bondLayout, MineMenuEarnestMoneyDetailActivity.class},
                {mine.aboutLayout, MineMenuAboutActivity.class}, {mine.noPushLayout, MineMenuPushActivity.class}};
        for (Object[] b : buttons) {
            assertEquals(((Class<?>) b[1]).getName(), clickOpens((View) b[0]).getComponent().getClassName());
        }
        // The team button only shows a notice.
        mine.teamButton.performClick();
        assertEquals("敬请期待", alert());
    }

    @Test
    public void dutySwitchOnAndOff() {
        startMain("seed-token-m1");
        MineFragment mine = mine();
        TestSupport.await("account shown", () -> mine.logoutButton.getVisibility() == View.VISIBLE);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With GPS off, the duty tap only shows please_GPS.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        mine.onServiceText.performClick();
        assertTrue(TestSupport.messages().contains(app.getString(R.string.please_GPS)));
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        mine.onServiceText.performClick();
        TestSupport.await("on duty", () -> AccountManager.accountModel.isOnService());
        // On duty the refresh interval is 20 seconds; off duty it becomes 60.
        assertEquals(20, AppConfig.refreshSeconds);
        mine.onServiceText.performClick();
        TestSupport.await("off duty", () -> !AccountManager.accountModel.isOnService());
        assertEquals(app.getString(R.string.start_working), mine.onServiceText.getText().toString());
        assertEquals(60, AppConfig.refreshSeconds);
        // Going off duty is also saved in m1's server record.
        assertEquals(false, TestSupport.serverRecord("accounts", "id", "m1").getBooleanValue("onService"));
    }

    @Test
    public void dutyNeedsRealName() {
        startMain(TestSupport.serverLogin("master02", "123456"));
        MineFragment mine = mine();
        TestSupport.await("account shown", () -> mine.logoutButton.getVisibility() == View.VISIBLE);
        // master02 has no real-name certificate, so the duty tap is refused with please_authed and
        // the server record stays off duty.
        assertEquals(View.GONE, mine.certIcon.getVisibility());
        mine.onServiceText.performClick();
        assertEquals(app.getString(R.string.please_authed), alert());
        assertEquals(false, TestSupport.serverRecord("accounts", "id", "m2").getBooleanValue("onService"));
    }

    /** Clicks the view and gives the screen the Mine tab asked for. */
    private Intent clickOpens(View v) {
        v.performClick();
        // The main activity is the one the Mine tab starts screens from.
        Intent next = shadowOf((Activity) main).getNextStartedActivity();
        // A null intent means the click opened nothing, and the test fails with this message.
        assertTrue("nothing opened", next != null);
        return next;
    }
}
