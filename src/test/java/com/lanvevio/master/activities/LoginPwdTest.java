/*
 * Exercises the password login screen that MainActivity opens when no account is saved: the form
 * checks, a successful login, a wrong password that leads on to SMS login, and the WeChat button.
 * submit sets all three inputs and clicks login in one step. A good login must save the account
 * and token, finish the screen, and refresh both the Mine tab and the task hall of the
 * MainActivity that stays open behind it.
 */
package com.lanvevio.master.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvevio.master.R;
import com.lanvevio.master.TestSupport;
import com.lanvevio.master.fragments.mine.MineFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import api.AccountManager;
import cn.pedant.SweetAlert.SweetAlertDialog;

/** J3 password login and J7 WeChat login, on the login screen MainActivity opens when no account is saved. */
@RunWith(RobolectricTestRunner.class)
public class LoginPwdTest extends AccountJobBase {
    /**
     * Opened before each test by openLogin.
     */
    private MasterLoginPwdPageActivity login;

    @Before
    public void setUp() {
        login = openLogin();
    }

    /**
     * agreed sets the agreement checkbox, which every login path checks.
     */
    private void submit(String name, String pwd, boolean agreed) {
        login.etUser.setText(name);
        login.etPwd.setText(pwd);
        login.cbConfirm.setChecked(agreed);
        login.btnLogin.performClick();
    }

    @Test
    public void passwordLoginSavesAccountAndRefreshesMineAndTaskHall() {
        // The Mine tab and hall list are taken before login, so the test sees them change in
        // place.
        MineFragment mine = mine();
        RecyclerView hall = main.findViewById(R.id.listTask);
        assertEquals(app.getString(R.string.click_login), mine.nickText.getText().toString());
        submit("master01", "123456", true);
        TestSupport.await("login", login::isFinishing);
        assertEquals("m1", AccountManager.accountModel.getId());
        // session looks up the saved token on the server and must give m1.
        assertEquals("m1", session(savedToken()));
        TestSupport.await("Mine tab", () -> "张师傅".equals(mine.nickText.getText().toString()));
        TestSupport.await("task hall", () -> hall.getAdapter().getItemCount() > 0);
        // Once logged in, the hall lists two tasks.
        assertEquals(2, hall.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, mine.logoutButton.getVisibility());
    }

    @Test
    public void wrongPasswordLeadsToSmsLoginWithThePhone() {
        submit("master01", "654321", true);
        // The server's refusal arrives as a SweetAlertDialog; confirming it finishes this screen
        // and opens SMS login.
        TestSupport.await("server answer", () -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        assertEquals("密码错误，请使用短信验证码登录", ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getContentText());
        TestSupport.confirmSweetAlert();
        assertTrue(login.isFinishing());
        MasterLoginSmsPageActivity sms = follow(login, MasterLoginSmsPageActivity.class);
        // The SMS screen shows the account's phone masked.
        assertEquals("138****0001", sms.telInput.getText().toString());
        // the code is asked for at once, for the full number
        assertEquals(6, awaitCode(sms.verifyButton, "13800000001").length());
        // This path logs no account in.
        assertNull(AccountManager.accountModel);
    }

    @Test
    public void loginChecks() {
        // Each refused submit shows an alert; the checks come in the order name, password,
        // agreement.
        submit(" ", "123456", true);
        assertEquals(app.getString(R.string.name_not_null), alert());
        submit("master01", "", true);
        assertEquals(app.getString(R.string.pwd_not_null), alert());
        submit("master01", "123456", false);
        assertEquals(app.getString(R.string.please_read), alert());
        assertTrue(login.btnLogin.isClickable());
        submit("nobody", "123456", true);
        // The button is not clickable while the request is pending and becomes clickable again
        // when the answer arrives.
        assertFalse(login.btnLogin.isClickable());
        TestSupport.await("server answer", () -> login.btnLogin.isClickable());
        assertEquals("账号不存在", alert());
        assertFalse(login.isFinishing());
        // A refused login saves no token.
        assertNull(savedToken());
    }

    @Test
    public void wechatLoginShowsWechatMissing() {
        login.ivWechat.performClick();
        // The agreement check guards the WeChat button as well.
        assertEquals(app.getString(R.string.please_read), alert());
        login.cbConfirm.setChecked(true);
        login.ivWechat.performClick();
        // With no WeChat on the device, a toast says so and no WeChat login is left pending.
        assertEquals(app.getString(R.string.no_wechat), ShadowToast.getTextOfLatestToast());
        assertFalse(login.wechatLoginPending);
        assertFalse(login.isFinishing());
    }
}
