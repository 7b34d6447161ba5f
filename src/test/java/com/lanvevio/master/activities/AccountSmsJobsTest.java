/*
 * Runs the SMS-code account flows through the real screens against StubServer: forgotten password,
 * registration, password change and account deletion, each with a test of its input checks. Codes
 * are never guessed: awaitCode waits for the button countdown and then reads the code StubServer
 * issued for that phone. Results are checked both on screen (alerts, toasts, finishing) and in
 * StubServer's state. The last test makes StubServer answer empty once, and checks the screens
 * stay open and cancel their countdown timer when destroyed.
 */
package com.lanvevio.master.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.lanvevio.master.R;
import com.lanvevio.master.TestSupport;
import com.lanvevio.master.fragments.mine.MineFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Timer;
import java.util.TimerTask;

import api.AccountManager;
import cn.pedant.SweetAlert.SweetAlertDialog;
import server.StubServer;

/** J5 forgotten password, J6 register (from the login screen), J52 change password and J55 delete account (Mine ▸ safety). */
@RunWith(RobolectricTestRunner.class)
public class AccountSmsJobsTest extends AccountJobBase {

    /**
     * Looks the account up by phone in StubServer's "accounts" list; null means the server no
     * longer holds it, which the deletion test relies on.
     */
    private static JSONObject account(String tel) {
        return TestSupport.serverRecord("accounts", "tel", tel);
    }

    /**
     * Ticks cbConfirm before clicking, as every login here does; callers wait for the screen to
     * finish to know the login succeeded.
     */
    private static void logIn(MasterLoginPwdPageActivity login, String name, String pwd) {
        login.etUser.setText(name);
        login.etPwd.setText(pwd);
        login.cbConfirm.setChecked(true);
        login.btnLogin.performClick();
    }

    /**
     * Needs main set by startMain or openLogin first, because mine() switches main to tab 4.
     */
    private MineMenuSafeActivity openSafety() {
        MineFragment mine = mine();
        mine.safeLayout.performClick();
        return follow(main, MineMenuSafeActivity.class);
    }

    @Test
    public void forgottenPasswordIsResetBySms() {
        MasterLoginPwdPageActivity login = openLogin();
        login.tvForgetPwd.performClick();
        MasterForgetPwdPageActivity forget = follow(login, MasterForgetPwdPageActivity.class);
        type(forget, R.id.editTel, "13800000001");
        type(forget, R.id.editPasswd, "654321");
        click(forget, R.id.btnGetVerify);
        // awaitCode returns only after the countdown starts, so the code typed here is the one
        // StubServer issued for this phone.
        type(forget, R.id.editCode, awaitCode(forget.findViewById(R.id.btnGetVerify), "13800000001"));
        click(forget, R.id.btnConfirm);
        TestSupport.await("reset", forget::isFinishing);
        assertEquals("密码已重置，请重新登录", alert());
        // The login screen launched before the forget screen is still alive and is reused here.
        logIn(login, "master01", "654321");
        TestSupport.await("login with the new password", login::isFinishing);
        // Logging in as master01 with the new password gives account m1, so the reset hit the
        // account of the phone that got the code.
        assertEquals("m1", AccountManager.accountModel.getId());
    }

    @Test
    public void forgetPasswordChecks() {
        MasterLoginPwdPageActivity login = openLogin();
        login.tvForgetPwd.performClick();
        MasterForgetPwdPageActivity forget = follow(login, MasterForgetPwdPageActivity.class);
        // Getting a code checks the phone first, then the new password: with only the phone
        // filled, the password message shows.
        click(forget, R.id.btnGetVerify);
        assertEquals(app.getString(R.string.tel_not_null), alert());
        type(forget, R.id.editTel, "13800000001");
        click(forget, R.id.btnGetVerify);
        assertEquals(app.getString(R.string.pwd_not_null), alert());
        // Confirming checks, in order, empty phone, phone format (seven digits here), code, then
        // password; each message appears at once, before any request.
        type(forget, R.id.editTel, "");
        click(forget, R.id.btnConfirm);
        assertEquals(app.getString(R.string.please_enter_tel), alert());
        type(forget, R.id.editTel, "1380000");
        click(forget, R.id.btnConfirm);
        assertEquals(app.getString(R.string.tel_format_error), alert());
        type(forget, R.id.editTel, "13800000001");
        click(forget, R.id.btnConfirm);
        assertEquals(app.getString(R.string.code_not_null), alert());
        type(forget, R.id.editCode, "000000");
        click(forget, R.id.btnConfirm);
        assertEquals(app.getString(R.string.pwd_not_null), alert());
        type(forget, R.id.editPasswd, "654321");
        click(forget, R.id.btnConfirm);
        // A code StubServer never issued is refused, and the screen stays open.
        TestSupport.await("server answer", () -> "验证码错误或已过期".equals(alert()));
        assertFalse(forget.isFinishing());
        // a refused or empty code request gives the button back
        View verify = forget.findViewById(R.id.btnGetVerify);
        type(forget, R.id.editTel, "13900000009");
        click(forget, R.id.btnGetVerify);
        // An unregistered phone gets its code request refused, and the button must be usable
        // again.
        TestSupport.await("refused", () -> "该手机号未注册".equals(alert()));
        assertTrue(verify.isEnabled());
        // The next reply on this path is empty: the button is disabled while the request runs and
        // must come back once the empty reply is handled.
        server.StubServer.answerEmptyOnce("/api/master/forgetpwd");
        click(forget, R.id.btnGetVerify);
        assertFalse(verify.isEnabled());
        TestSupport.await("empty reply", verify::isEnabled);
    }

    @Test
    public void registerBySmsThenLogIn() {
        MasterLoginPwdPageActivity login = openLogin();
        login.tvRegister.performClick();
        // The register link finishes the login screen, so after registering, the register screen
        // starts a new login screen (followed below).
        assertTrue(login.isFinishing());
        MasterRegisterPageActivity register = follow(login, MasterRegisterPageActivity.class);
        type(register, R.id.editTel, "13800000009");
        click(register, R.id.btnGetVerify);
        type(register, R.id.editCode, awaitCode(register.findViewById(R.id.btnGetVerify), "13800000009"));
        type(register, R.id.editPasswd, "abc123");
        click(register, R.id.btnRegister);
        TestSupport.await("registered", register::isFinishing);
        assertEquals("注册成功", alert());
        assertNotNull(account("13800000009"));
        MasterLoginPwdPageActivity again = follow(register, MasterLoginPwdPageActivity.class);
        logIn(again, "13800000009", "abc123");
        TestSupport.await("login as the new account", again::isFinishing);
        // The phone number works as the login name of the new account.
        assertEquals("13800000009", AccountManager.accountModel.getTel());
    }

    @Test
    public void registerChecks() {
        MasterLoginPwdPageActivity login = openLogin();
        login.tvRegister.performClick();
        MasterRegisterPageActivity register = follow(login, MasterRegisterPageActivity.class);
        click(register, R.id.btnGetVerify);
        assertEquals(app.getString(R.string.tel_not_null), alert());
        click(register, R.id.btnRegister);
        assertEquals(app.getString(R.string.please_enter_tel), alert());
        // Eleven digits but starting with 2, so it fails the format check rather than the empty
        // check.
        type(register, R.id.editTel, "23800000009");
        click(register, R.id.btnRegister);
        assertEquals(app.getString(R.string.tel_format_error), alert());
        type(register, R.id.editTel, "13800000009");
        click(register, R.id.btnRegister);
        assertEquals(app.getString(R.string.code_not_null), alert());
        type(register, R.id.editCode, "000000");
        click(register, R.id.btnRegister);
        assertEquals(app.getString(R.string.pwd_not_null), alert());
        // An already registered phone is refused by StubServer, and the button is enabled again.
        type(register, R.id.editTel, "13800000001");
        click(register, R.id.btnGetVerify);
        TestSupport.await("server answer", () -> "该手机号已注册".equals(alert()));
        assertTrue(register.findViewById(R.id.btnGetVerify).isEnabled());
    }

    @Test
    public void passwordIsChangedBySms() {
        // startMain waits until the saved token's session is renewed, so accountModel holds
        // account m1 before the Mine tab is used.
        startMain("seed-token-m1");
        MineMenuSafeActivity safety = openSafety();
        click(safety, R.id.layoutModifyPwd);
        MineMenuSafeModifyPwdActivity modify = follow(safety, MineMenuSafeModifyPwdActivity.class);
        modify.verifyCodeButton.performClick();
        modify.codeInput.setText(awaitCode(modify.verifyCodeButton, "13800000001"));
        modify.newPwdInput.setText("abcdef");
        modify.confirmButton.performClick();
        TestSupport.await("changed", modify::isFinishing);
        // Success shows as a toast, not an alert, and StubServer's record now holds the new
        // password.
        assertEquals(app.getString(R.string.pwd_change_success), ShadowToast.getTextOfLatestToast());
        assertEquals("abcdef", account("13800000001").getString("pwd"));
    }

    @Test
    public void changePasswordChecks() {
        startMain("seed-token-m1");
        MineMenuSafeActivity safety = openSafety();
        click(safety, R.id.layoutModifyPwd);
        MineMenuSafeModifyPwdActivity modify = follow(safety, MineMenuSafeModifyPwdActivity.class);
        modify.confirmButton.performClick();
        assertEquals(app.getString(R.string.code_not_null), alert());
        modify.codeInput.setText("000000");
        modify.confirmButton.performClick();
        assertEquals(app.getString(R.string.new_pwd_not_null), alert());
        modify.newPwdInput.setText("abcdef");
        modify.confirmButton.performClick();
        TestSupport.await("server answer", () -> "验证码错误或已过期".equals(alert()));
        // A refused code leaves the seeded password untouched.
        assertEquals("123456", account("13800000001").getString("pwd"));
        // Without a logged-in account, the code button refuses at once with no request, so the
        // alert is read without waiting.
        AccountManager.accountModel = null;
        modify.verifyCodeButton.performClick();
        assertEquals(app.getString(R.string.account_abnormal), alert());
    }

    @Test
    public void accountIsDeletedBySms() {
        startMain("seed-token-m1");
        // The Mine fragment is kept so its name text can be checked after the account is gone.
        MineFragment mine = mine();
        MineMenuSafeActivity safety = openSafety();
        click(safety, R.id.layoutDelAccount);
        // The delete row asks first in a SweetAlertDialog; only confirming starts the delete
        // screen.
        TestSupport.confirmSweetAlert();
        MineMenuSafeDelAccountActivity delete = follow(safety, MineMenuSafeDelAccountActivity.class);
        delete.verifyCodeButton.performClick();
        delete.verifyCodeInput.setText(awaitCode(delete.verifyCodeButton, "13800000001"));
        delete.confirmButton.performClick();
        // Confirming on the delete screen asks again; the request is sent only when this second
        // dialog is confirmed.
        assertEquals(app.getString(R.string.del_account_or_not), ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getContentText());
        TestSupport.confirmSweetAlert();
        TestSupport.await("deleted", delete::isFinishing);
        assertNull(AccountManager.accountModel);
        assertNull(savedToken());
        assertNull(account("13800000001"));
        // The delete screen finishes with result code 160; passing that code to the safety
        // screen's result handling must finish it too.
        assertEquals(160, shadowOf(delete).getResultCode());
        shadowOf(safety).receiveResult(delete.getIntent(), 160, null);
        assertTrue(safety.isFinishing());
        // The Mine tab shows the click_login text once it has noticed the logout.
        TestSupport.await("Mine tab logged out", () -> app.getString(R.string.click_login).equals(mine.nickText.getText().toString()));
        // the deleted account can no longer log in
        mine.headLayout.performClick();
        MasterLoginPwdPageActivity login = follow(main, MasterLoginPwdPageActivity.class);
        logIn(login, "master01", "123456");
        TestSupport.await("server answer", () -> "账号不存在".equals(alert()));
    }

    @Test
    public void deleteAccountChecks() {
        startMain("seed-token-m1");
        MineMenuSafeActivity safety = openSafety();
        click(safety, R.id.layoutDelAccount);
        TestSupport.confirmSweetAlert();
        MineMenuSafeDelAccountActivity delete = follow(safety, MineMenuSafeDelAccountActivity.class);
        delete.confirmButton.performClick();
        assertEquals(app.getString(R.string.code_not_null), alert());
        delete.verifyCodeInput.setText("000000");
        delete.confirmButton.performClick();
        TestSupport.confirmSweetAlert();
        TestSupport.await("server answer", () -> "验证码错误或已过期".equals(alert()));
        assertFalse(delete.isFinishing());
        assertNotNull(account("13800000001"));
        // A refused deletion keeps both the account and its session: the saved token still maps to
        // m1 on StubServer.
        assertEquals("m1", session(savedToken()));
    }

    /** Whether the timer was stopped: a stopped one takes no more tasks. */
    private static void assertStopped(Timer timer) {
        // Timer.schedule throws IllegalStateException once the timer is cancelled; on a live timer
        // the no-op task is accepted and the assertion fails.
        assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 0));
    }

    @Test
    public void emptyRepliesAreSurvivedAndLeavingStopsTheCountdown() {
        startMain("seed-token-m1");
        MineMenuSafeActivity safety = openSafety();
        click(safety, R.id.layoutModifyPwd);
        // Built here rather than with launch, so the test can destroy it midway; it is not in the
        // started list, so closeAll does not destroy it a second time.
        ActivityController<MineMenuSafeModifyPwdActivity> modify = Robolectric.buildActivity(MineMenuSafeModifyPwdActivity.class, shadowOf(safety).getNextStartedActivity()).setup();
        modify.get().verifyCodeButton.performClick();
        modify.get().codeInput.setText(awaitCode(modify.get().verifyCodeButton, "13800000001"));
        modify.get().newPwdInput.setText("abcdef");
        // Only the next reply on the password path is empty; the code request above already got a
        // real reply.
        StubServer.answerEmptyOnce("/api/master/passwd");
        modify.get().confirmButton.performClick();
        // awaitReplies waits until no request has run for three checks in a row, so the empty
        // reply has been handled before the screen is checked.
        TestSupport.awaitReplies();
        assertFalse(modify.get().isFinishing());
        // The timer is taken before destroy, because destroying the screen is what must cancel it.
        Timer timer = modify.get().countdownTimer;
        modify.pause().stop().destroy();
        assertStopped(timer);

        click(safety, R.id.layoutDelAccount);
        TestSupport.confirmSweetAlert();
        ActivityController<MineMenuSafeDelAccountActivity> delete = Robolectric.buildActivity(MineMenuSafeDelAccountActivity.class, shadowOf(safety).getNextStartedActivity()).setup();
        delete.get().verifyCodeButton.performClick();
        delete.get().verifyCodeInput.setText(awaitCode(delete.get().verifyCodeButton, "13800000001"));
        delete.get().confirmButton.performClick();
        // Set after the first confirm click but before the dialog confirm, which sends the delete
        // request.
        StubServer.answerEmptyOnce("/api/account");
        TestSupport.confirmSweetAlert();
        TestSupport.awaitReplies();
        assertFalse(delete.get().isFinishing());
        // After the empty reply the account still exists on StubServer, and the screen stays open.
        assertNotNull(account("13800000001"));
        timer = delete.get().countdownTimer;
        delete.pause().stop().destroy();
        assertStopped(timer);
    }
}
