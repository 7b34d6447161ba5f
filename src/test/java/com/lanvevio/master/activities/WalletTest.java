/*
 * Tests the wallet screen, cash-out to Alipay, and the two paged lists of income and withdrawals,
 * all reached from Mine. openWallet starts the main screen with a token, taps the wallet button
 * and waits for the wallet reply. Both list buttons open the same detail activity, whose first
 * page holds 20 rows, and scrollToEnd makes it fetch the next page. Some tests shape the stub
 * server first, with direct requests or one-off empty answers, before the screen reads it. Money
 * is stored in cents and shown with two decimals.
 */
package com.lanvevio.master.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvevio.master.R;
import com.lanvevio.master.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import cn.pedant.SweetAlert.SweetAlertDialog;
import server.StubServer;

/** J40 the wallet, J41 withdraw to Alipay, J42 income details and withdrawal records: Mine ▸ 钱包. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class WalletTest extends PaymentJobBase {

    /**
     * Set by openWallet, or directly in detailsWaitForTheWallet, where the wallet reply is empty.
     */
    private MineMajorWalletActivity wallet;

    private void openWallet(String token) {
        startMain(token);
        mine().walletButton.performClick();
        wallet = follow(main, MineMajorWalletActivity.class);
        // walletModel turns non-null once the wallet reply has been read; the screen's buttons act
        // on it.
        TestSupport.await("wallet loaded", () -> wallet.walletModel != null);
    }

    private MineMajorWalletAccountDetailActivity openList(View button) {
        button.performClick();
        MineMajorWalletAccountDetailActivity list = follow(wallet, MineMajorWalletAccountDetailActivity.class);
        // 20 rows is one full first page.
        TestSupport.await("first page", () -> list.detailList.getAdapter().getItemCount() == 20);
        return list;
    }

    /** Scrolls to the last row, which asks for the next page; waits until the list holds this many rows. */
    private static void scrollToEnd(RecyclerView list, int rows) {
        // Showing the last row makes the list ask for the next page; rows is the total expected
        // after it.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        TestSupport.await(rows + " rows", () -> list.getAdapter().getItemCount() == rows);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void walletShowsTheAccountsMoney() {
        openWallet("seed-token-m1");
        // The balance of 1500 is shown with two decimals, "1500.00".
        assertEquals("1500.00", wallet.balanceText.getText().toString());
        assertEquals("0.00", wallet.frozenMoneyText.getText().toString());
        assertEquals("0.00", wallet.earnestMoneyText.getText().toString());
        assertEquals(View.VISIBLE, wallet.payButton.getVisibility());
    }

    @Test
    public void withdrawToAlipay() {
        openWallet("seed-token-m1");
        wallet.cashOutButton.performClick();
        MineMajorWalletCashOutActivity cash = follow(wallet, MineMajorWalletCashOutActivity.class);
        assertEquals("1500.00", cash.cashText.getText().toString());
        cash.submitButton.performClick();
        // An empty amount is refused at once with please_input_cash_out.
        assertEquals(app.getString(R.string.please_input_cash_out), alert());

        // The amount "100.5" is shown back as ¥100.50 in the success text.
        cash.amountInput.setText("100.5");
        cash.submitButton.performClick();
        TestSupport.await("answer", () -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        assertEquals("提现成功，¥100.50已转入支付宝", ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getContentText());
        TestSupport.confirmSweetAlert();
        assertTrue(cash.isFinishing());
        // The cash screen's result is passed to the wallet by hand, which makes the wallet reload.
        shadowOf(wallet).receiveResult(cash.getIntent(), Activity.RESULT_OK, shadowOf(cash).getResultIntent());
        // 1500.00 − 100.50 = 1399.50.
        TestSupport.await("wallet reloaded", () -> "1399.50".equals(wallet.balanceText.getText().toString()));
        // The server keeps the balance in cents: 1399.50 × 100 = 139950.
        assertEquals(139950, StubServer.wallet("m1").getLongValue("balance"));
    }

    @Test
    public void incomeDetailsPageOnAndOpenTheirTask() {
        // Each of the 21 copies of task t1005 is completed, so each adds an income row; with the
        // account's 2 existing rows the list reaches 23, that is 20 on the first page and 3 more.
        for (int i = 0; i < 21; i++) {
            StubServer.copyTask("t1005", "t9" + i);
            assertEquals(1, TestSupport.serverPut("/api/masterso/done", "token=seed-token-m1&id=t9" + i).getIntValue("status"));
        }
        openWallet("seed-token-m1");
        MineMajorWalletAccountDetailActivity list = openList(wallet.detailButton);
        assertEquals(app.getString(R.string.account_detail), list.titleText.getText().toString());
        scrollToEnd(list.detailList, 23);
        // Row 22, the last one, is not one of the copies: it belongs to task t1007.
        list.detailList.scrollToPosition(22);
        TestSupport.await("last row shown", () -> list.detailList.findViewHolderForAdapterPosition(22) != null);
        View row = list.detailList.findViewHolderForAdapterPosition(22).itemView;
        assertEquals("木门维修", text(row, R.id.tvOrderName));
        assertEquals("+¥ 80.00", text(row, R.id.tvAmount));
        row.performClick();
        // Tapping an income row opens the detail of that row's task.
        assertEquals("t1007", follow(list, TaskWaitCompleteDetailActivity.class).getIntent().getStringExtra("id"));
    }

    @Test
    public void withdrawalRecordsPageOn() {
        for (int i = 0; i < 21; i++) {
            // 21 withdrawals of amount 100, which is 100 cents, so each row shows ¥ 1.00; the
            // records run to 20 on the first page plus 1.
            TestSupport.serverPut("/api/pay/CashOut", "token=seed-token-m1&walletId=w1&amount=100&mode=ALI&appType=1");
        }
        openWallet("seed-token-m1");
        MineMajorWalletAccountDetailActivity list = openList(wallet.recordButton);
        assertEquals(app.getString(R.string.cash_out_record), list.titleText.getText().toString());
        TestSupport.await("rows shown", () -> list.detailList.findViewHolderForAdapterPosition(0) != null);
        View row = list.detailList.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("提现到支付宝", text(row, R.id.tvMode));
        assertEquals("¥ 1.00", text(row, R.id.tvAmount));
        assertEquals("交易成功", text(row, R.id.tvResult));
        scrollToEnd(list.detailList, 21);
    }

    @Test
    public void noBalanceNoWithdrawal() {
        // master02 has no balance, so cash-out is refused without opening a screen.
        openWallet(TestSupport.serverLogin("master02", "123456"));
        wallet.cashOutButton.performClick();
        assertEquals(app.getString(R.string.no_cash_out), alert());
        assertNull(shadowOf(wallet).getNextStartedActivity());
    }

    @Test
    public void noAlipayNoWithdrawal() {
        // Unbinding Alipay first makes cash-out ask for a binding instead.
        TestSupport.serverPut("/api/account/unbind", "token=seed-token-m1&type=ALI&appType=1");
        openWallet("seed-token-m1");
        wallet.cashOutButton.performClick();
        assertEquals(app.getString(R.string.please_binding_alipay), alert());
        assertNull(shadowOf(wallet).getNextStartedActivity());
    }

    @Test
    public void detailsWaitForTheWallet() {
        // With an empty wallet reply walletModel stays null, so openWallet's wait would never end
        // and the steps are done by hand.
        StubServer.answerEmptyOnce("/api/master/wallet");
        startMain("seed-token-m1");
        mine().walletButton.performClick();
        wallet = follow(main, MineMajorWalletActivity.class);
        TestSupport.awaitReplies();
        wallet.detailButton.performClick();
        // With no wallet loaded the details button shows no_model and opens nothing.
        assertEquals(app.getString(R.string.no_model), alert());
        assertNull(shadowOf(wallet).getNextStartedActivity());
    }

    @Test
    public void emptyListRepliesLeaveTheListsEmpty() {
        openWallet("seed-token-m1");
        // Each empty answer is set just before its own list opens, so the first request of each
        // list gets it.
        StubServer.answerEmptyOnce("/api/pay/IncomeList");
        wallet.detailButton.performClick();
        MineMajorWalletAccountDetailActivity details = follow(wallet, MineMajorWalletAccountDetailActivity.class);
        StubServer.answerEmptyOnce("/api/pay/CashOutList");
        wallet.recordButton.performClick();
        MineMajorWalletAccountDetailActivity records = follow(wallet, MineMajorWalletAccountDetailActivity.class);
        TestSupport.awaitReplies();
        // A sum of 0 means both lists stayed empty.
        assertEquals(0, details.detailList.getAdapter().getItemCount() + records.detailList.getAdapter().getItemCount());
    }
}
