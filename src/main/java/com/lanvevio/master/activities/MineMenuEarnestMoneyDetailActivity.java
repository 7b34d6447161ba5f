/*
 * Shows the user's earnest money (a deposit kept in cents) and lets them pay it or ask for it
 * back. onCreate wires the buttons, builds one Handler that receives every AccountManager
 * response, and ends by requesting the wallet. The wallet reply fills the wallet field and calls
 * updateEarnestView, which picks whether the pay button or the refund button is shown. Paying goes
 * through showPayDialog, sometimes after fetching the deposit amount, then requestPay with the
 * chosen payType; the handler acts on the reply according to that payType. A successful refund
 * reply starts a fresh wallet request, so the view redraws from the server's state.
 */
package com.lanvevio.master.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.alibaba.fastjson.JSON;
import com.lanvevio.master.R;
import com.lanvevio.master.common.HandlerManager;
import com.lanvevio.master.common.MyAppCompatActivity;
import com.lanvevio.master.models.Result;
import com.lanvevio.master.models.account.WalletMinModel;
import com.tencent.mm.opensdk.modelpay.PayReq;

import api.AccountManager;
import ui.MessageAlert;
import util.AlipayAuthHelper;
import util.DateTextUtils;
import util.WxPayUtils;

public class MineMenuEarnestMoneyDetailActivity extends MyAppCompatActivity {

    /**
     * One Handler is given to every AccountManager this screen creates. All four response kinds
     * arrive here and are told apart by msg.what.
     */
    private Handler messageHandler;

    private ImageButton backButton;
    private TextView payRecordText;
    private TextView earnestMoneyText;
    private TextView payExplainText;
    private ViewGroup payButton;
    private Button toBackButton;


    /**
     * Deposit amount in cents, as fetched for the pay dialog. 0 means it has not been fetched yet,
     * which makes showPayDialog fetch it first. It is sent unchanged as the payment amount.
     */
    private long earnestMoney = 0;//保证金金额
    /**
     * Null until the first successful wallet response; refund and balance payment check it before
     * they use it.
     */
    private WalletMinModel wallet;
    /**
     * Set by a pay dialog button just before requestPay and read when the payment reply arrives,
     * so it must still hold the choice made for that request.
     */
    private String payType;//支付类型
    /**
     * Recreated on each showPayDialog call that already has an amount, and dismissed only on a
     * successful payment reply.
     */
    private Dialog payDialog;

    private void bindViews(){
        backButton = findViewById(R.id.btnBack);
        payRecordText = findViewById(R.id.tvPayRecord);
        earnestMoneyText = findViewById(R.id.tvEarnestMoneyNumber);
        payExplainText = findViewById(R.id.tvPayExplain);
        payButton = findViewById(R.id.btnPay);
        toBackButton = findViewById(R.id.btnToBack);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_menu_earnest_money_detail);
        bindViews();

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPayDialog();
            }
        });

        toBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refund needs the wallet id, so until a wallet response has arrived the user only
                // gets a notice.
                if (wallet == null) {
                    MessageAlert.showResourceMessage(MineMenuEarnestMoneyDetailActivity.this,R.string.no_model,800);
                    return;
                }
                SweetAlertDialog confirmDialog = new SweetAlertDialog(MineMenuEarnestMoneyDetailActivity.this, SweetAlertDialog.WARNING_TYPE);
                confirmDialog.setContentText(MineMenuEarnestMoneyDetailActivity.this.getString(R.string.back_earnest_detail));
                confirmDialog.setConfirmText(MineMenuEarnestMoneyDetailActivity.this.getString(R.string.confirm));
                confirmDialog.setCancelText(getString(R.string.cancel));
                confirmDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        AccountManager accountManager = new AccountManager(MineMenuEarnestMoneyDetailActivity.this);
                        accountManager.setHandler(messageHandler);
                        // The refund result comes back as ACCOUNT_REFUNDSD on messageHandler; the
                        // view is not changed here.
                        accountManager.refund(wallet.getId());
                        confirmDialog.dismiss();
                    }
                });
                confirmDialog.show();
            }
        });

        // The handler must exist before requestWalletMin below passes it to AccountManager, or the
        // first wallet reply would have no receiver.
        if(messageHandler == null){
            messageHandler = new Handler(){
                @Override
                public void handleMessage(@NonNull Message msg) {
                    super.handleMessage(msg);
                    // Wallet reply: status 1 carries the wallet JSON in data. Any other status
                    // only shows the server message and leaves the current wallet and view as they
                    // were.
                    if(msg.what == HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.ACCOUNT_WALLET_MIN)){
                        Result result = (Result) msg.obj;
                        if(result!=null&&result.getStatus()==1){
                            wallet = JSON.parseObject(result.getData(),WalletMinModel.class);
                            updateEarnestView();
                        }else if(result!=null){
                            MessageAlert.showMessageFor(MineMenuEarnestMoneyDetailActivity.this,result.getMessage(),800);
                        }
                    }else if(msg.what == HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.ACCOUNT_PaymentSD)){
                        Result result = (Result) msg.obj;
                        if(result!=null&&result.getStatus()==1){
                            // "YUE" replies already carry the updated wallet. "WX" replies carry a
                            // WeChat PayReq that is handed to WxPayUtils.sendPay. "ALI" replies
                            // carry a string that is passed to AlipayAuthHelper.pay.
                            switch (payType) {
                                case "YUE":
                                    wallet = JSON.parseObject(result.getData(),WalletMinModel.class);
                                    MessageAlert.showMessageFor(MineMenuEarnestMoneyDetailActivity.this,result.getMessage(),800);
                                    break;
                                case "WX":
                                    PayReq payReq = JSON.parseObject(result.getData(),PayReq.class);
                                    WxPayUtils.sendPay(MineMenuEarnestMoneyDetailActivity.this,payReq);
                                    break;
                                case "ALI":
                                    AlipayAuthHelper alipayAuthHelper = new AlipayAuthHelper(MineMenuEarnestMoneyDetailActivity.this);
                                    alipayAuthHelper.pay(result.getData());
                                    break;
                            }
                            // Once the server accepts the payment request, the caller gets
                            // RESULT_OK with the whole Result under "result", whichever method was
                            // used.
                            Intent intent = new Intent();
                            intent.putExtra("result",result);
                            MineMenuEarnestMoneyDetailActivity.this.setResult(RESULT_OK,intent);
                            payDialog.dismiss();
                            updateEarnestView();
                        }else if(result!=null){
                            MessageAlert.showMessageFor(MineMenuEarnestMoneyDetailActivity.this,result.getMessage(),800);
                        }
                    }else if(msg.what == HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.ACCOUNT_S_DEPOSIT)){
                        Result result = (Result) msg.obj;
                        if(result!=null&&result.getStatus()==1){
                            // Deposit amount reply: data is parsed to a long in cents, and the pay
                            // dialog is opened again, which now gets past its fetch branch.
                            earnestMoney = DateTextUtils.stringToLong(result.getData());
                            showPayDialog();
                        }
                    }else if(msg.what==HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.ACCOUNT_REFUNDSD)){
                        Result result = (Result) msg.obj;
                        if(result!=null&&result.getStatus()==1){
                            // A successful refund requests the wallet again, and that reply
                            // redraws the view. The message is shown for 2 seconds on success and
                            // on failure alike.
                            requestWalletMin();
                        }
                        if(result!=null) MessageAlert.showMessageFor(MineMenuEarnestMoneyDetailActivity.this,result.getMessage(),2000);
                    }
                }
            };
        }

        requestWalletMin();
    }

    private void updateEarnestView() {
        // The amount is in cents and is shown with two decimals; for example, 5000 / 100f gives
        // 50.0, which is shown as "50.00".
        earnestMoneyText.setText(String.format("%.2f", wallet.getEarnestMoney() / 100f));
        // Zero means nothing has been paid, so paying is offered and refunding is hidden; any
        // other amount does the reverse. Both branches also update the shared
        // AccountManager.accountModel wallet.
        if (wallet.getEarnestMoney() == 0) {
            payButton.setVisibility(View.VISIBLE);
            toBackButton.setVisibility(View.GONE);
            payExplainText.setText(MineMenuEarnestMoneyDetailActivity.this.getString(R.string.earnest_no_pay));

            AccountManager.accountModel.getWallet().setEarnestMoney(0);
        } else{
            payButton.setVisibility(View.GONE);
            toBackButton.setVisibility(View.VISIBLE);
            payExplainText.setText(MineMenuEarnestMoneyDetailActivity.this.getString(R.string.earnest_paid));

            AccountManager.accountModel.getWallet().setEarnestMoney(earnestMoney);
        }
    }

    private void showPayDialog(){
        // amount not known yet: fetch it, the deposit response opens the dialog again
        if (earnestMoney <= 0) {
            AccountManager accountManager = new AccountManager(MineMenuEarnestMoneyDetailActivity.this);
            accountManager.setHandler(messageHandler);
            accountManager.fetchServiceDeposit();
            return;
        }

        payDialog = new Dialog(MineMenuEarnestMoneyDetailActivity.this);
        Window window = payDialog.getWindow();
        // The layout is inflated with no parent and set on the window. Bottom gravity, full width
        // and the slide animation make the dialog a sheet along the bottom of the screen.
        window.setContentView(LayoutInflater.from(MineMenuEarnestMoneyDetailActivity.this).inflate(R.layout.view_pay_label, null));
        window.setGravity(Gravity.BOTTOM);
        window.setBackgroundDrawableResource(R.color.white);
        window.setWindowAnimations(R.style.bottom_pop_anim);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        View btnAlipay = window.findViewById(R.id.btnAlipay);
        View btnWeChatPay = window.findViewById(R.id.weChatPay);
        View btnBankPay = window.findViewById(R.id.btnBankPay);
        View btnRecommendPay = window.findViewById(R.id.recommendPay);
        TextView amountText = window.findViewById(R.id.amountValue);

        // The bank option is hidden while WeChat and balance payment are shown; Alipay keeps the
        // visibility set in its layout.
        btnWeChatPay.setVisibility(View.VISIBLE);
        btnBankPay.setVisibility(View.GONE);
        btnRecommendPay.setVisibility(View.VISIBLE);

        // This is the same cents amount that requestPay will send, formatted for display.
        amountText.setText(DateTextUtils.formatCentsAsYuan(earnestMoney));

        btnAlipay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payType = "ALI";
                // External payments send an empty string in place of the wallet id that balance
                // payment passes.
                requestPay("");
            }
        });

        btnWeChatPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payType = "WX";
                requestPay("");
            }
        });

        btnRecommendPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Balance payment sends the wallet id, so it needs a loaded wallet. Without one,
                // the dialog stays open and shows a notice.
                if (wallet != null) {
                    payType = "YUE";
                    requestPay(wallet.getId());
                } else {
                    MessageAlert.showResourceMessage(MineMenuEarnestMoneyDetailActivity.this, R.string.no_earnest, 800);
                }
            }
        });

        payDialog.show();

    }

    /**
     * Sends the fetched deposit amount with the current payType; the reply comes back as
     * ACCOUNT_PaymentSD.
     */
    private void requestPay(String walletId) {
        AccountManager accountManager = new AccountManager(MineMenuEarnestMoneyDetailActivity.this);
        accountManager.setHandler(messageHandler);
        accountManager.payment(walletId, earnestMoney, payType);
    }

    /**
     * The reply arrives as ACCOUNT_WALLET_MIN, which sets wallet and calls updateEarnestView.
     */
    private void requestWalletMin(){
        AccountManager accountManager = new AccountManager(MineMenuEarnestMoneyDetailActivity.this);
        accountManager.setHandler(messageHandler);
        accountManager.requestWallet();
    }
}
