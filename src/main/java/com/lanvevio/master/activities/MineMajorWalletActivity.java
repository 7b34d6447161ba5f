/*
 * Wallet home screen: fetches the wallet summary, shows balance, frozen amount and earnest money,
 * and routes to the cash-out, earnest-money, account-detail and cash-out-record screens. onCreate
 * wires the click listeners, creates the handler that stores the parsed WalletMinModel and
 * refreshes the views, then sends the first wallet request. Each navigation listener disables its
 * view to block repeat taps, and onResume re-enables all four on return. Cash-out and
 * earnest-money screens are started for a result with request code 172; a RESULT_OK reply carrying
 * data triggers a fresh wallet request.
 */
package com.lanvevio.master.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.alibaba.fastjson.JSON;
import com.lanvevio.master.R;
import com.lanvevio.master.common.HandlerManager;
import com.lanvevio.master.common.MyAppCompatActivity;
import com.lanvevio.master.models.Result;
import com.lanvevio.master.models.account.WalletMinModel;

import api.AccountManager;
import ui.MessageAlert;
import util.DateTextUtils;

/**
 * 主页-我-钱包
 *
 */
public class MineMajorWalletActivity extends MyAppCompatActivity {

    public ImageButton backButton;
    public TextView balanceText;//账户余额
    public TextView frozenMoneyText;//账户冻结
    public TextView earnestMoneyText;//保证金
    public ViewGroup cashOutButton;//提现按钮
    public ViewGroup payButton;//去支付
    public ViewGroup detailButton;//明细
    public ViewGroup recordButton;//提现记录
    public ImageView attentionIcon;//说明图标

    /**
     * Null until the first successful wallet response; the listeners that read wallet fields check
     * it first.
     */
    public WalletMinModel walletModel;
    public Handler handler;

    /**
     * 进行网络请求 请求钱包信息
     */
    public final void requestWalletMin(){
        // A new AccountManager is built per call and handed the current handler, so the response
        // arrives on the handler created in onCreate.
        AccountManager manager = new AccountManager(this);
        manager.setHandler(handler);
        manager.requestWallet();
    }

    public final void bindViews(){
        this.backButton = this.findViewById(R.id.btnBack);
        this.cashOutButton = this.findViewById(R.id.btnCashOut);
        this.recordButton = this.findViewById(R.id.layoutRecord);
        this.detailButton = this.findViewById(R.id.layoutDetail);
        this.balanceText = this.findViewById(R.id.tvBalance);
        this.earnestMoneyText = this.findViewById(R.id.tvEarnestMoney);
        this.payButton = this.findViewById(R.id.btnToPay);
        this.frozenMoneyText = this.findViewById(R.id.tvFrozenMoney);
        this.attentionIcon = this.findViewById(R.id.ivAttention);
    }


    /**
     * 刷新视图
     */
    public final void updateViews(){
        // Runs only with a signed-in account; amounts are divided by 100 and shown with two
        // decimals, e.g. a balance of 12345 shows as 123.45.
        if(AccountManager.accountModel!=null){

            //账户余额
            this.balanceText.setText(String.format("%.2f", walletModel.getBalance()/100.0f));
            //冻结金额
            this.frozenMoneyText.setText(String.format("%.2f", walletModel.getFrozen()/100.0f));
            //保证金
            if (walletModel.getEarnestMoney() == 0){
                // The pay button appears only while earnest money is zero and is hidden for any
                // other value.
                this.earnestMoneyText.setText(String.format("%.2f", walletModel.getEarnestMoney()/100.0f));
                this.payButton.setVisibility(View.VISIBLE);
            }else {
                this.earnestMoneyText.setText(String.format("%.2f", walletModel.getEarnestMoney()/100.0f));
                this.payButton.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a reply that carries an Intent is considered, so a RESULT_OK without data does not
        // refresh.
        if(data!=null){
            if(requestCode == 172){
                if(resultCode == RESULT_OK){
                    //跳转到提现那边 有提现信息返回的话
                    if(AccountManager.accountModel!=null){
                        // Requests the wallet summary again so the shown amounts are reloaded
                        // after the launched screen reports RESULT_OK.
                        this.requestWalletMin();
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_mine_major_wallet);
        this.bindViews();

        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //提现
        this.cashOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Checked before the view is disabled, so with no wallet loaded the button stays
                // usable.
                if (walletModel == null){
                    MessageAlert.showResourceMessage(MineMajorWalletActivity.this, R.string.no_model, 2000);
                    return;
                }
                v.setEnabled(false);
                //如果余额不足
                if (walletModel.getBalance() == 0.0F){
                    v.setEnabled(true);
                    MessageAlert.showResourceMessage(MineMajorWalletActivity.this,R.string.no_cash_out,800);
                    return;
                }
                //未绑定支付宝
                if(AccountManager.accountModel.getThirdAccount() ==null ||
                        DateTextUtils.isBlank(AccountManager.accountModel.getThirdAccount().getAlipay())){
                    MessageAlert.showResourceMessage(MineMajorWalletActivity.this,R.string.please_binding_alipay,800);
                    return;
                }
                //跳转到提现那边
                Intent in = new Intent();
                in.setClass(MineMajorWalletActivity.this, MineMajorWalletCashOutActivity.class);
                // The wallet id and balance travel as extras, and the reply comes back through
                // onActivityResult under request code 172.
                in.putExtra("walletId", walletModel.getId());
                in.putExtra("balance", walletModel.getBalance());
                startActivityForResult(in, 172);
            }
        });

        this.payButton.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               // Disables first and re-enables only on the null-wallet path; otherwise onResume
               // re-enables it after return.
               v.setEnabled(false);
               if (walletModel == null){
                   v.setEnabled(true);
                   MessageAlert.showResourceMessage(MineMajorWalletActivity.this, R.string.no_model, 2000);
                   return;
               }

                //跳转到保证金那边
               Intent in = new Intent();
               in.setClass(MineMajorWalletActivity.this, MineMenuEarnestMoneyDetailActivity.class);
               // Uses the same extras and request code as cash-out, so a RESULT_OK reply from the
               // earnest-money screen also refreshes the wallet.
               in.putExtra("walletId", walletModel.getId());
               in.putExtra("balance", walletModel.getBalance());
               startActivityForResult(in, 172);
           }
        });

        //账户明细
        this.detailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (walletModel == null){
                    MessageAlert.showResourceMessage(MineMajorWalletActivity.this, R.string.no_model, 2000);
                    return;
                }
                v.setEnabled(false);

                Intent in = new Intent();
                in.setClass(MineMajorWalletActivity.this, MineMajorWalletAccountDetailActivity.class);
                // The value "detail" makes the detail screen show income rows, which also needs
                // the wallet id.
                in.putExtra("name","detail");
                in.putExtra("walletId",walletModel.getId());

                startActivity(in);
            }
        });

        //提现记录
        this.recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setEnabled(false);

                // Neither a "name" nor a "walletId" extra is set, so the detail screen falls back
                // to cash-out records; this listener does not read walletModel.
                Intent in = new Intent();
                in.setClass(MineMajorWalletActivity.this, MineMajorWalletAccountDetailActivity.class);

                startActivity(in);
            }
        });
        //说明图标
        this.attentionIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on every tap, and its button only dismisses it.
                final SweetAlertDialog confirmDialog = new SweetAlertDialog(MineMajorWalletActivity.this,SweetAlertDialog.WARNING_TYPE);
                confirmDialog.setContentText("师傅接单后，所获收益金额会暂时存储在“待入账收益”中，待成功完成该单之后会自动转入“余额”中。");
                confirmDialog.setConfirmButton("我已了解", new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog dialog) {
                        confirmDialog.dismiss();
                    }
                });
                confirmDialog.show();
            }
        });

        //消息handler
        if (this.handler == null) {
            this.handler = new Handler(){
                @Override
                public void handleMessage(@NonNull Message msg) {
                    super.handleMessage(msg);
                    // Only the ACCOUNT_WALLET_MIN code is handled: a success replaces walletModel
                    // and redraws, and a failure shows the server message for 800 ms.
                    if(msg.what == HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.ACCOUNT_WALLET_MIN)){
                        Result result = (Result)msg.obj;
                        if(result!=null && result.getStatus() == 1){
                            walletModel = JSON.parseObject(result.getData(), WalletMinModel.class);
                            updateViews();
                        }else if (result != null){
                            MessageAlert.showMessageFor(MineMajorWalletActivity.this, result.getMessage(),800);
                        }
                    }
                }
            };
        }

        this.requestWalletMin();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Removes queued messages and callbacks so no wallet response is handled after the
        // activity is gone, then drops the handler reference.
        if(this.handler != null){
            this.handler.removeCallbacksAndMessages(null);
            this.handler = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-enables the four navigation views that were disabled on click, so they work again
        // after returning from a launched screen.
        this.payButton.setEnabled(true);
        this.cashOutButton.setEnabled(true);
        this.detailButton.setEnabled(true);
        this.recordButton.setEnabled(true);

    }
}
