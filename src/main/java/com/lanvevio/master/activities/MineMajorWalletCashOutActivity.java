/*
 * Lets the user move money out of the wallet whose id and balance arrive as intent extras.
 * onCreate binds the views, highlights the Alipay option, shows the balance converted from
 * hundredths to whole units, and wires the buttons. Submitting either warns about an empty amount,
 * sends a cash-out through AccountManager with messageHandler attached, or offers to open the
 * security settings screen when no Alipay account is bound. The reply comes back as a Message to
 * messageHandler, which shows a dialog and on confirm returns the Result to the caller. onDestroy
 * clears the handler's queue.
 */
package com.lanvevio.master.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.lanvevio.master.R;
import com.lanvevio.master.common.HandlerManager;
import com.lanvevio.master.common.MyAppCompatActivity;
import com.lanvevio.master.models.Result;

import api.AccountManager;
import ui.MessageAlert;
import util.DateTextUtils;

public class MineMajorWalletCashOutActivity extends MyAppCompatActivity {
    public TextView bankOption ;
    public TextView wechatOption ;
    public TextView alipayOption ;
    public EditText amountInput ;
    public TextView cashText ;
    public TextView allButton ;
    public ImageButton backButton ;
    public Button submitButton;
    public Handler messageHandler ;
    /**
     * Must run after setContentView, since each findViewById searches the layout set there; it
     * also fills the five panel fields declared below, which selectOption depends on.
     */
    public final void bindViews(){
        bankOption = findViewById(R.id.tvCashBank);
        wechatOption = findViewById(R.id.tvCashWechat);
        alipayOption = findViewById(R.id.tvCashAlipay);
        amountInput= findViewById(R.id.editAmount);
        cashText = findViewById(R.id.tvCash) ;
        allButton = findViewById(R.id.tvAll);
        backButton = findViewById(R.id.btnBack) ;
        submitButton = findViewById(R.id.btnCash) ;
        bankPanel =findViewById(R.id.layoutSelectBank);
        otherPanel = findViewById(R.id.layoutSelectOther);
        alipayOptionLayout = findViewById(R.id.layoutCashAlipay);
        wechatOptionLayout = findViewById(R.id.layoutCashWechat);
        bankOptionLayout = findViewById(R.id.layoutCashBank);

    }

    public ViewGroup alipayOptionLayout ;
    public ViewGroup wechatOptionLayout ;
    public ViewGroup bankOptionLayout ;
    public ViewGroup bankPanel;
    public ViewGroup otherPanel ;
    /**
     * Gives the chosen row the selected background and resets the other two; 0 (bank) shows the
     * bank panel, while 1 (WeChat) and 2 (Alipay) hide it and show the shared other panel. Any
     * other value changes nothing.
     */
    public final void selectOption(int selector) {
        if (selector == 0) {
            bankOptionLayout.setBackground(getDrawable(R.drawable.shape_corner_task_wait_refuse_bkg));
            wechatOptionLayout.setBackground(getDrawable(R.drawable.shape_corner_radius_login_bkg));
            alipayOptionLayout.setBackground(getDrawable(R.drawable.shape_corner_radius_login_bkg));
            bankPanel.setVisibility(View.VISIBLE);
            otherPanel.setVisibility(View.GONE);
        } else if (selector == 1) {
            wechatOptionLayout.setBackground(getDrawable(R.drawable.shape_corner_task_wait_refuse_bkg));
            bankOptionLayout.setBackground(getDrawable(R.drawable.shape_corner_radius_login_bkg));
            alipayOptionLayout.setBackground(getDrawable(R.drawable.shape_corner_radius_login_bkg));
            bankPanel.setVisibility(View.GONE);
            otherPanel.setVisibility(View.VISIBLE);
        }else if(selector == 2){
            alipayOptionLayout.setBackground(getDrawable(R.drawable.shape_corner_task_wait_refuse_bkg));
            bankOptionLayout.setBackground(getDrawable(R.drawable.shape_corner_radius_login_bkg));
            wechatOptionLayout.setBackground(getDrawable(R.drawable.shape_corner_radius_login_bkg));
            bankPanel.setVisibility(View.GONE);
            otherPanel.setVisibility(View.VISIBLE);
        }
        }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_major_wallet_cash_out);
        bindViews();
        selectOption(2);
        String walletId = getIntent().getStringExtra("walletId");
        // The balance extra is in hundredths of the currency unit, matching the ×100 conversion on
        // submit; it defaults to 0 when absent.
        long balance = getIntent().getLongExtra("balance", 0L) ;
        // For example a balance of 12345 becomes 123.45.
        double amount = DateTextUtils.toDouble("" + balance) / 100 ;
        // Two decimals with a minimum width of three, so 123.45 prints as "123.45" and a balance
        // of 5 as "0.05"; the All button copies this same string into the input.
        String cashAmount = String.format("%3.2f", amount) ;
        cashText.setText(cashAmount);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        bankOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectOption(0);
            }
        });
        wechatOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectOption(1);
            }
        });
        allButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                amountInput.setText(cashAmount);
            }
        });
        if(messageHandler == null){
            // The no-argument Handler attaches to the Looper of the thread running onCreate, the
            // main thread, so handleMessage can show dialogs directly.
            messageHandler = new Handler(){
                @Override
                public void handleMessage(@NonNull Message msg) {
                    super.handleMessage(msg);
                    // Only the cash-out reply is handled; other message codes and a null result
                    // produce no dialog.
                    if(msg.what ==  HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.ACCOUNT_CASH_OUT)){
                        Result result = (Result) msg.obj ;
                        if(result != null) {
                            SweetAlertDialog dialog = new SweetAlertDialog(MineMajorWalletCashOutActivity.this, SweetAlertDialog.WARNING_TYPE);
                            // For any status other than 1 the result's data is appended below the
                            // message after two line breaks; status 1 shows the message alone.
                            if (result.getStatus() != 1) {
                                dialog.setContentText(result.getMessage() + "\n\n" + result.getData());
                            } else {
                                dialog.setContentText(result.getMessage());
                            }
                            dialog.setConfirmText(getString(R.string.confirm));
                            dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    // Confirming hands the Result back under the "result" extra
                                    // with RESULT_OK whatever its status; putExtra accepting it
                                    // means Result is Serializable or Parcelable.
                                    Intent intent =  new Intent() ;
                                    intent.putExtra("result", result) ;
                                    setResult(RESULT_OK, intent);
                                    finish();
                                }
                            });
                            dialog.show();
                        }
                    }
                }
            };
        }
        // Three outcomes: a blank amount shows a two-second hint, a bound Alipay account sends the
        // request, otherwise a dialog offers the security settings.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String amountText = amountInput.getText().toString() ;
                if(DateTextUtils.isBlank(amountText)){
                    MessageAlert.showResourceMessage(MineMajorWalletCashOutActivity.this, R.string.please_input_cash_out, 2000L);
                }else if(AccountManager.accountModel.getThirdAccount() != null && !DateTextUtils.isBlank(AccountManager.accountModel.getThirdAccount().getAlipay())){
                    //转换为以分为单位:
                    long money = DateTextUtils.doubleToLong(DateTextUtils.toDouble(amountInput.getText().toString()) * 100);
                    // The amount goes out in hundredths, e.g. input "12.5" gives 1250, with
                    // channel code "ALI"; the reply arrives later on messageHandler rather than as
                    // a return value.
                    if(AccountManager.accountModel != null){
                        AccountManager accountManager = new AccountManager(MineMajorWalletCashOutActivity.this) ;
                        accountManager.setHandler(messageHandler);
                        accountManager.cashOut(walletId, money, "ALI");
                    }
                }else{
                    //未绑定支付宝时提示前往安全设置
                    SweetAlertDialog dialog = new SweetAlertDialog(MineMajorWalletCashOutActivity.this);
                    // Reached when the account has no third-party record or its Alipay field is
                    // blank.
                    dialog.setContentText(getString(R.string.if_no_binding_alipay));
                    dialog.setCancelText(getString(R.string.cancel));
                    dialog.setConfirmText(getString(R.string.confirm));
                    dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            Intent intent = new Intent() ;
                            // Opens the security settings screen and closes this one, so going
                            // back from there does not return to this form.
                            intent.setClass(MineMajorWalletCashOutActivity.this, MineMenuSafeActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    });
                    dialog.show();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending callback and message, so a late cash-out reply cannot
        // open a dialog on a destroyed activity.
        if(messageHandler != null){
            messageHandler.removeCallbacksAndMessages(null);
            messageHandler = null;
        }
    }
}
