/*
 * Tests WeChat login from the password login page, with the test playing WeChat's side. tapWeChat
 * makes WeChat appear installed, ticks the agreement and taps the icon, leaving the page waiting
 * for WeChat. wechatAnswers then delivers a response with a code and an error code to
 * WXEntryActivity, which finishes once it has handled it. A code bound on the stub logs in. A
 * cancel, an unknown code or an unbound code each finish the entry with no account or token saved.
 */
package com.lanvevio.master.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.lanvevio.master.TestSupport;
import com.lanvevio.master.fragments.mine.MineFragment;
import com.lanvevio.master.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import api.AccountManager;

/** J7 WeChat login from the password login page's WeChat icon; the test plays WeChat, which answers WXEntryActivity. */
@RunWith(RobolectricTestRunner.class)
public class WeChatLoginTest extends PaymentJobBase {

    /** Logged out, the login page open and its agreement ticked, WeChat on the phone: tap the WeChat icon. */
    private MasterLoginPwdPageActivity tapWeChat() {
        // Marking the WeChat package installed lets the icon start the WeChat flow.
        installApp("com.tencent.mm");
        MasterLoginPwdPageActivity login = openLogin();
        login.cbConfirm.setChecked(true);
        login.ivWechat.performClick();
        // wechatLoginPending shows the page is now waiting for WeChat's answer.
        assertTrue(login.wechatLoginPending);
        return login;
    }

    @Test
    public void loginWithABoundWeChat() {
        // Binding code wx-code-a to account m1 on the stub first means the answer with that code
        // logs in as m1.
        TestSupport.serverPut("/api/account/WxAuth", "token=seed-token-m1&code=wx-code-a&appType=1");
        tapWeChat();
        // Mine is taken before the answer, so its later switch to the logged-in account can be
        // awaited.
        MineFragment mine = mine();
        WXEntryActivity entry = wechatAnswers("login", "wx-code-a", BaseResp.ErrCode.ERR_OK);
        TestSupport.await("logged in", () -> AccountManager.accountModel != null);
        assertEquals("m1", AccountManager.accountModel.getId());
        // The token saved on the device belongs to a session of m1.
        assertEquals("m1", session(savedToken()));
        TestSupport.await("closed", entry::isFinishing);
        TestSupport.await("Mine tab shows the account", () -> mine.logoutButton.getVisibility() == View.VISIBLE);
    }

    @Test
    public void cancelledRefusedAndUnboundAnswers() {
        tapWeChat();
        // A cancel finishes the entry at once, with no server round trip.
        assertTrue(wechatAnswers("login", null, BaseResp.ErrCode.ERR_USER_CANCEL).isFinishing());

        // wx-code-x is unknown to the stub, so the server refuses it and the entry shows that
        // refusal as a toast.
        WXEntryActivity refused = wechatAnswers("login", "wx-code-x", BaseResp.ErrCode.ERR_OK);
        TestSupport.await("refused", refused::isFinishing);
        assertEquals("微信授权码无效或已过期", ShadowToast.getTextOfLatestToast());

        // wx-code-b is accepted, but no account is bound to it.
        WXEntryActivity unbound = wechatAnswers("login", "wx-code-b", BaseResp.ErrCode.ERR_OK);
        TestSupport.await("no account", unbound::isFinishing);
        assertEquals("该微信尚未绑定账号，请先用密码登录并在账号安全中绑定", ShadowToast.getTextOfLatestToast());
        // None of the three answers leaves an account or a saved token.
        assertNull(AccountManager.accountModel);
        assertNull(savedToken());
    }
}
