/*
 * Checks that both login screens, the password one and the SMS one, lead to the same help and
 * agreement pages. checkHelp opens the help list from a login screen, then each of its four rows,
 * and finally the contact alert. Row i must load asset help(i+1).html with its own title.
 * checkAgreements opens the notice and privacy pages and checks which asset each loads. The SMS
 * screen is reached through the switch link on the password screen.
 */
package com.lanvevio.master.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.lanvevio.master.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.pedant.SweetAlert.SweetAlertDialog;

/** J10 login help pages and J2 agreement pages, from both login screens. */
@RunWith(RobolectricTestRunner.class)
public class HelpPagesTest extends AccountJobBase {

    private void checkHelp(Activity login, View helpLink) {
        helpLink.performClick();
        MineMenuHelpLoginActivity help = follow(login, MineMenuHelpLoginActivity.class);
        // rows and titles are parallel arrays: row i opens help(i + 1).html titled titles[i], so
        // the first row loads help1.html.
        int[] rows = {R.id.layoutHelp1, R.id.layoutHelp2, R.id.layoutHelp3, R.id.layoutHelp4};
        String[] titles = {"忘记密码了，无法进入APP", "如何更换密码", "忘记实名认证了怎么办", "有哪几种登录方式"};
        for (int i = 0; i < 4; i++) {
            click(help, rows[i]);
            MineMenuCommonWebActivity page = follow(help, MineMenuCommonWebActivity.class);
            assertEquals("file:///android_asset/help" + (i + 1) + ".html", shadowOf(page.webView).getLastLoadedUrl());
            assertEquals(titles[i], page.titleText.getText().toString());
        }
        click(help, R.id.tvContact);
        // Contact opens a SweetAlert dialog, not a new screen, so its title is read from the
        // latest dialog.
        assertEquals(app.getString(R.string.contact_us), ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getTitleText());
    }

    private void checkAgreements(Activity login, View notice, View privacy) {
        notice.performClick();
        GeneralAgreementActivity page = follow(login, GeneralAgreementActivity.class);
        assertEquals("file:///android_asset/useAccess.html", shadowOf(page.webView).getLastLoadedUrl());
        assertEquals(app.getString(R.string.use_access), page.titleView.getText().toString());
        privacy.performClick();
        // Both links open the same activity class; page is reassigned to the one started by the
        // privacy tap.
        page = follow(login, GeneralAgreementActivity.class);
        assertEquals("file:///android_asset/privacy.html", shadowOf(page.webView).getLastLoadedUrl());
    }

    @Test
    public void helpPagesFromBothLoginScreens() {
        MasterLoginPwdPageActivity login = openLogin();
        checkHelp(login, login.tvHelp);
        login.tvSmsLogin.performClick();
        // The SMS screen is started by the password screen, so it is followed from login.
        MasterLoginSmsPageActivity sms = follow(login, MasterLoginSmsPageActivity.class);
        checkHelp(sms, sms.helpView);
    }

    @Test
    public void agreementPagesFromBothLoginScreens() {
        MasterLoginPwdPageActivity login = openLogin();
        checkAgreements(login, login.tvNotice, login.tvPrivacy);
        login.tvSmsLogin.performClick();
        MasterLoginSmsPageActivity sms = follow(login, MasterLoginSmsPageActivity.class);
        checkAgreements(sms, sms.noticeView, sms.privacyView);
        // J6: register is also reached from the SMS login screen
        sms.registerView.performClick();
        follow(sms, MasterRegisterPageActivity.class);
    }
}
