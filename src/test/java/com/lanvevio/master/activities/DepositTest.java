/*
 * Exercises the deposit screen reached from the Mine tab against the stub server, checking both
 * the screen and the server wallet after each step. openDeposit starts the main screen, taps the
 * deposit entry, follows the started activity and waits until the shown deposit matches the
 * expected text. payWith taps pay, waits for a new bottom sheet and taps one payment way. Server
 * amounts are in hundredths, so a deposit of 50000 shows as "500.00", and m1's balance of 150000
 * drops to 100000 after paying from balance. Some tests first change the server with direct calls
 * or one-shot empty replies.
 */
package com.lanvevio.master.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.lanvevio.master.R;
import com.lanvevio.master.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** J43 pay the deposit (balance, WeChat, Alipay), J44 ask for it back: Mine ▸ 保证金 → MineMenuEarnestMoneyDetailActivity. */
@RunWith(RobolectricTestRunner.class)
public class DepositTest extends PaymentJobBase {

    /**
     * The deposit activity opened last; it is reassigned whenever the screen is reopened, so
     * text() reads the current one.
     */
    private MineMenuEarnestMoneyDetailActivity deposit;

    private TextView text(int id) {
        return deposit.findViewById(id);
    }

    /** The deposit screen from the Mine tab, once it shows the wallet's deposit. */
    private void openDeposit(String token, String shown) {
        startMain(token);
        mine().bondLayout.performClick();
        deposit = follow(main, MineMenuEarnestMoneyDetailActivity.class);
        // The explanation must be non-empty as well as the amount matching, so the wait ends only
        // when both views have been filled.
        TestSupport.await("deposit shown", () -> shown.equals(text(R.id.tvEarnestMoneyNumber).getText().toString())
                && text(R.id.tvPayExplain).length() > 0);
    }

    /** Taps 缴纳保证金: the amount comes from the server, then the bottom sheet of payment ways opens; taps one of them. */
    private void payWith(int way) {
        // The dialog already showing is remembered so the wait below ends only on a newly opened
        // sheet; weChatAndAlipayDoNotPay calls this twice and would otherwise match the first
        // sheet again.
        Dialog before = ShadowDialog.getLatestDialog();
        deposit.findViewById(R.id.btnPay).performClick();
        TestSupport.await("payment ways", () -> ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog().findViewById(R.id.amountValue) != null);
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The sheet shows the server's amount, 500.00, which is the same 50000 the deposit gains
        // on payment.
        assertEquals("500.00", ((TextView) sheet.findViewById(R.id.amountValue)).getText().toString());
        sheet.findViewById(way).performClick();
    }

    @Test
    public void payDepositFromBalance() {
        openDeposit("seed-token-m1", "0.00");
        assertEquals(app.getString(R.string.earnest_no_pay), text(R.id.tvPayExplain).getText().toString());
        payWith(R.id.recommendPay);
        TestSupport.await("paid", () -> deposit.findViewById(R.id.btnToBack).getVisibility() == View.VISIBLE);
        assertEquals("500.00", text(R.id.tvEarnestMoneyNumber).getText().toString());
        assertEquals(app.getString(R.string.earnest_paid), text(R.id.tvPayExplain).getText().toString());
        assertTrue(TestSupport.messages().contains("保证金缴纳成功"));
        // 150000 - 50000 = 100000 left in balance, with the 50000 moved into the deposit.
        assertEquals(100000, StubServer.wallet("m1").getLongValue("balance"));
        assertEquals(50000, StubServer.wallet("m1").getLongValue("earnestMoney"));
    }

    @Test
    public void weChatAndAlipayDoNotPay() {
        openDeposit("seed-token-m1", "0.00");
        payWith(R.id.weChatPay);
        TestSupport.await("WeChat missing", () -> app.getString(R.string.no_wechat).equals(ShadowToast.getTextOfLatestToast()));
        payWith(R.id.btnAlipay);
        TestSupport.await("Alipay answered", () -> !app.getString(R.string.no_wechat).equals(ShadowToast.getTextOfLatestToast()));
        assertNotEquals("支付成功", ShadowToast.getTextOfLatestToast());
        // Two pay orders exist after the two attempts, and the Alipay one stays unpaid.
        assertEquals(2, StubServer.state().getJSONArray("payOrders").size());
        assertEquals("WAIT_PAY", TestSupport.serverRecord("payOrders", "mode", "ALI").getString("status"));
        // Neither way moves money: the deposit stays 0 and the balance stays 150000.
        assertEquals(0, StubServer.wallet("m1").getLongValue("earnestMoney"));
        assertEquals(150000, StubServer.wallet("m1").getLongValue("balance"));
    }

    @Test
    public void askForTheDepositBack() {
        // Pays the 50000 deposit from balance directly on the server, so the screen opens already
        // showing 500.00 and offers the refund button.
        TestSupport.serverPut("/api/pay/PaymentSD", "token=seed-token-m1&walletId=w1&amount=50000&mode=YUE&appType=1");
        openDeposit("seed-token-m1", "500.00");
        deposit.findViewById(R.id.btnToBack).performClick();
        TestSupport.confirmSweetAlert();
        TestSupport.await("refunded", () -> deposit.findViewById(R.id.btnPay).getVisibility() == View.VISIBLE);
        assertEquals("0.00", text(R.id.tvEarnestMoneyNumber).getText().toString());
        assertTrue(TestSupport.messages().contains("保证金已退回余额"));
        assertEquals(0, StubServer.wallet("m1").getLongValue("earnestMoney"));
        // The refund returns the 50000, giving 100000 + 50000 = 150000 again.
        assertEquals(150000, StubServer.wallet("m1").getLongValue("balance"));
    }

    @Test
    public void emptyBalanceCannotPayTheDeposit() {
        // A fresh login as master02 uses wallet m2, whose balance cannot cover the deposit.
        openDeposit(TestSupport.serverLogin("master02", "123456"), "0.00");
        payWith(R.id.recommendPay);
        TestSupport.await("refused", () -> TestSupport.messages().contains("余额不足"));
        assertEquals(View.VISIBLE, deposit.findViewById(R.id.btnPay).getVisibility());
        assertEquals(0, StubServer.wallet("m2").getLongValue("earnestMoney"));
    }

    @Test
    public void emptyRepliesChangeNothing() {
        openDeposit("seed-token-m1", "0.00");
        // The next pay request gets an empty reply; the pay button staying visible shows the
        // payment was not treated as done.
        StubServer.answerEmptyOnce("/api/pay/PaymentSD");
        payWith(R.id.recommendPay);
        TestSupport.awaitReplies();
        assertEquals(View.VISIBLE, deposit.findViewById(R.id.btnPay).getVisibility());

        TestSupport.serverPut("/api/pay/PaymentSD", "token=seed-token-m1&walletId=w1&amount=50000&mode=YUE&appType=1");
        // The first reopening gets an empty wallet reply and is left once its replies settle. The
        // screen is then opened again so the real amount, 500.00 from the server payment above,
        // can be awaited.
        StubServer.answerEmptyOnce("/api/master/wallet");
        mine().bondLayout.performClick();
        follow(main, MineMenuEarnestMoneyDetailActivity.class);
        TestSupport.awaitReplies();
        mine().bondLayout.performClick();
        deposit = follow(main, MineMenuEarnestMoneyDetailActivity.class);
        TestSupport.await("deposit shown", () -> "500.00".equals(text(R.id.tvEarnestMoneyNumber).getText().toString()));
        // With the refund answered empty, the server keeps the 50000 deposit.
        StubServer.answerEmptyOnce("/api/pay/RefundSD");
        deposit.findViewById(R.id.btnToBack).performClick();
        TestSupport.confirmSweetAlert();
        TestSupport.awaitReplies();
        assertEquals(50000, StubServer.wallet("m1").getLongValue("earnestMoney"));
    }
}
