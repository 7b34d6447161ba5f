/*
 * Tests binding and unbinding Alipay and WeChat on the account safety screen, which is reached
 * from the Mine tab. Helpers open that screen with a token, unbind a row through its long-press
 * menu, and read the stub server's third-party account fields, where an empty string means
 * unbound. Apps are installed with a signature that is not the payment company's. As a result, an
 * Alipay binding does not authorise and no WeChat request is started. The WeChat test then plays
 * WeChat's answer through wechatAnswers. Other tests cover an account with nothing bound and no
 * apps installed, and a refused Alipay code sent straight through AccountManager.
 */
package com.lanvevio.master.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lanvevio.master.R;
import com.lanvevio.master.TestSupport;
import com.lanvevio.master.common.HandlerManager;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import api.AccountManager;
import server.StubServer;

/** J53 bind / unbind Alipay, J54 bind / unbind WeChat (the test plays WeChat): Mine ▸ 账号安全 → MineMenuSafeActivity. */
@RunWith(RobolectricTestRunner.class)
public class PaymentBindingTest extends PaymentJobBase {
    /**
     * Package names put on the shadow package manager by installApp; with neither one installed,
     * clicking a row toasts the matching no-app message.
     */
    private static final String ALIPAY = "com.eg.android.AlipayGphone", WECHAT = "com.tencent.mm";

    private MineMenuSafeActivity safe;

    /**
     * Starts the main screen logged in with this token, taps the Mine tab's safety row and keeps
     * the activity it starts in safe.
     */
    private void openSafe(String token) {
        startMain(token);
        mine().safeLayout.performClick();
        safe = follow(main, MineMenuSafeActivity.class);
    }

    /** Long-presses the row and picks 解除绑定 in its menu. */
    private void unbind(View row) {
        // The long press opens an AlertDialog list; item 0 of that list is the unbind entry, and
        // it is clicked through the list view.
        row.performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
    }

    /**
     * Reads a field of the first account's thirdAccount object in the stub server state.
     */
    private String third(String key) {
        return StubServer.state().getJSONArray("accounts").getJSONObject(0).getJSONObject("thirdAccount").getString(key);
    }

    private static String label(TextView t) {
        return t.getText().toString();
    }

    @Test
    public void unbindAndBindAlipay() {
        installApp(ALIPAY);
        openSafe("seed-token-m1");
        // The seed-token-m1 account starts bound to Alipay, so the row shows the bound label and a
        // click only shows the already-bound alert.
        assertEquals(app.getString(R.string.binding), label(safe.alipayText));
        safe.alipayLayout.performClick();
        assertEquals(app.getString(R.string.ready_alipay), alert());

        unbind(safe.alipayLayout);
        TestSupport.await("unbound", () -> app.getString(R.string.un_binding).equals(label(safe.alipayText)));
        assertEquals("解绑成功", ShadowToast.getTextOfLatestToast());
        assertEquals("", third("alipay"));

        // binding asks the server for the sign-in order, then Alipay, which does not authorise here
        safe.alipayLayout.performClick();
        // The wait ends when a toast other than the unbind one appears, which is Alipay's reply to
        // the binding attempt; the label and the server stay unbound.
        TestSupport.await("Alipay answered", () -> !"解绑成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(app.getString(R.string.un_binding), label(safe.alipayText));
        assertEquals("", third("alipay"));
    }

    @Test
    public void unbindAndBindWeChat() {
        // Stores a WeChat auth with code a on the server first, so the account starts bound to
        // WeChat.
        TestSupport.serverPut("/api/account/WxAuth", "token=seed-token-m1&code=wx-code-a&appType=1");
        installApp(WECHAT);
        openSafe("seed-token-m1");
        assertEquals(app.getString(R.string.binding), label(safe.wechatText));
        safe.wechatLayout.performClick();
        assertEquals(app.getString(R.string.ready_wechat), alert());

        unbind(safe.wechatLayout);
        TestSupport.await("unbound", () -> app.getString(R.string.un_binding).equals(label(safe.wechatText)));
        assertEquals("", third("wx"));

        // binding hands a sign-in request to WeChat, which here is an app of another signer: nothing is sent
        safe.wechatLayout.performClick();
        // No activity is started, so no request reaches WeChat and nothing changes.
        assertNull(shadowOf(safe).getNextStartedActivity());
        assertEquals(app.getString(R.string.un_binding), label(safe.wechatText));
        assertEquals("", third("wx"));

        // Answers as WeChat with state binding, code b and ERR_OK. Per the asserts below, this
        // binds openid oWx-openid-b on the server and in the local account model.
        wechatAnswers("binding", "wx-code-b", BaseResp.ErrCode.ERR_OK);
        TestSupport.await("bound", () -> app.getString(R.string.binding).equals(label(safe.wechatText)));
        assertEquals(app.getString(R.string.wechat_binding_success), ShadowToast.getTextOfLatestToast());
        assertEquals("oWx-openid-b", third("wx"));
        assertEquals("oWx-openid-b", AccountManager.accountModel.getThirdAccount().getWx());
    }

    @Test
    public void nothingToUnbindAndNoAppsToBindWith() {
        // master02 has nothing bound and no apps are installed, so clicks only toast the no-app
        // messages and unbinding alerts the user to bind first.
        openSafe(TestSupport.serverLogin("master02", "123456"));
        safe.alipayLayout.performClick();
        assertEquals(app.getString(R.string.no_alipay), ShadowToast.getTextOfLatestToast());
        safe.wechatLayout.performClick();
        assertEquals(app.getString(R.string.no_wechat), ShadowToast.getTextOfLatestToast());
        unbind(safe.alipayLayout);
        assertEquals(app.getString(R.string.please_binding_alipay), alert());
        unbind(safe.wechatLayout);
        assertEquals(app.getString(R.string.please_binding_wechat), alert());
    }

    @Test
    public void failedAlipayBindingLeavesItUnbound() {
        // Unbinds Alipay on the server before the screen opens, so the account starts unbound.
        TestSupport.serverPut("/api/account/unbind", "token=seed-token-m1&type=ALI&appType=1");
        openSafe("seed-token-m1");
        // Alipay's part: the auth code it gave reaches the server as AlipayAuthHelper sends it
        AccountManager bind = new AccountManager(safe);
        // Replies from the bind calls go to the safety screen's handler, under the message code
        // for Alipay user info.
        bind.setHandler(MineMenuSafeActivity.getHandler());
        int what = HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.ACCOUNT_ALI_USER_INFO);
        // The first bind gets one empty reply and must change nothing; awaitReplies lets that
        // reply land before the second call.
        StubServer.answerEmptyOnce("/api/account/AliUser");
        bind.bindCode("ali-code-a", what);
        TestSupport.awaitReplies();
        // The second call sends an empty code, and the server's refusal shows as a toast while
        // everything stays unbound.
        bind.bindCode("", what); // a code the server refuses
        TestSupport.await("refused", () -> "授权码不能为空".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(app.getString(R.string.un_binding), label(safe.alipayText));
        assertEquals("", AccountManager.accountModel.getThirdAccount().getAlipay());
        assertEquals("", third("alipay"));
    }
}
