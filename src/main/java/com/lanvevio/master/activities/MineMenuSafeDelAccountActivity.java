/*
 * Lets the signed-in user delete their account in two steps. The get-code button asks
 * AccountManager for a verification code. The confirm button needs a non-blank code and a
 * confirmed warning dialog, then asks AccountManager to delete the account with that code.
 * AccountManager reports back through the shared handler: a successful code reply starts a
 * 60-second countdown that locks the code button, a failed reply shows the server's message, and a
 * successful deletion clears the static account state, deletes the account file, tells
 * MineFragment to refresh and finishes. The finish override returns resultCode to the caller.
 */
package com.lanvevio.master.activities;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.lanvevio.master.R;
import com.lanvevio.master.common.HandlerManager;
import com.lanvevio.master.common.MyAppCompatActivity;
import com.lanvevio.master.fragments.mine.MineFragment;
import com.lanvevio.master.models.Result;

import java.util.Timer;
import java.util.TimerTask;

import api.AccountManager;

import ui.MessageAlert;

import util.DateTextUtils;

public class MineMenuSafeDelAccountActivity extends MyAppCompatActivity {

    public ImageView backButton;
    public Button verifyCodeButton,confirmButton;
    public EditText verifyCodeInput;
    /**
     * Seconds left before another code can be requested; it is reset to 60 on each successful code
     * reply and shown on the button while above zero.
     */
    public int countdownSeconds = 60;
    public Handler handler;
    /**
     * Non-null only while a countdown runs, so a second successful code reply resets the counter
     * instead of starting a second Timer.
     */
    public Timer countdownTimer;
    /**
     * Starts as RESULT_CANCELED, and finish() sends whatever value this holds, so only the
     * successful deletion path changes what the caller receives.
     */
    public int resultCode = RESULT_CANCELED;

    @Override
    public void finish() {
        // Set here rather than at each exit, so every call to finish, from the back button or from
        // the deletion success path, reports the same field.
        setResult(resultCode);
        super.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_menu_safe_del_account);
        // Must follow setContentView, because the lookups search the layout just inflated and the
        // listeners below dereference these fields.
        bindViews();

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        verifyCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountManager accountManager=new AccountManager(MineMenuSafeDelAccountActivity.this);
                // The listener reads the handler field at click time, so it gets the handler built
                // at the end of onCreate even though this listener is registered first.
                accountManager.setHandler(handler);
                // Called with null here, while the confirm dialog passes the typed code.
                accountManager.deleteAccount(null);
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String code= verifyCodeInput.getText().toString();
                // Only blankness is checked here; the code is passed to deleteAccount as typed,
                // without trimming.
                if(DateTextUtils.isBlank(code)){
                    MessageAlert.showResourceMessage(MineMenuSafeDelAccountActivity.this, R.string.code_not_null,2000);
                    return;
                }
                SweetAlertDialog dialog=new SweetAlertDialog(MineMenuSafeDelAccountActivity.this,SweetAlertDialog.WARNING_TYPE);
                dialog.setContentText(getString(R.string.del_account_or_not));
                dialog.setCancelText(getResources().getString(R.string.cancel));
                // Deletion is requested only from this confirm callback, so dismissing the dialog
                // any other way sends nothing.
                dialog.setConfirmButton(R.string.confirm, new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        AccountManager accountManager=new AccountManager(MineMenuSafeDelAccountActivity.this);
                        accountManager.setHandler(handler);
                        accountManager.deleteAccount(code);
                        sweetAlertDialog.dismissWithAnimation();
                    }
                });
                dialog.show();
            }
        });

        // Created on the main thread in onCreate with no Looper argument, so handleMessage and the
        // runnables posted from the Timer run on the UI thread and may touch views.
        if(handler==null){
            handler=new Handler(){
                @Override
                public void handleMessage(@NonNull Message msg) {
                    super.handleMessage(msg);
                    if(msg.what==HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.ACCOUNT_DELETE_CODE)){
                        final Result result=(Result)msg.obj;
                        if(result!=null){
                            if(result.getStatus()==1){
                                // The code button stays disabled until the countdown reaches zero;
                                // if a Timer is already running, resetting countdownSeconds just
                                // restarts its count from 60.
                                setVerifyButtonEnabled(false);
                                countdownSeconds = 60;
                                if(countdownTimer==null){
                                    countdownTimer=new Timer();
                                    // With delay 0 and period 1000 ms the first tick comes at
                                    // once, so the button shows 59 秒 immediately; on the 60th
                                    // tick, about 59 seconds later, the counter reaches 0 and the
                                    // button is re-enabled.
                                    countdownTimer.schedule(new TimerTask() {
                                        @Override
                                        public void run() {
                                            // Timer ticks run on a background thread, so UI
                                            // changes are posted to the handler. onDestroy cancels
                                            // the Timer; the null check skips a tick already under
                                            // way.
                                            if(handler!=null){
                                                handler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        countdownSeconds--;
                                                        if (countdownSeconds <= 0) {
                                                            // 倒计时结束
                                                            countdownTimer.cancel();
                                                            countdownTimer = null;
                                                            setVerifyButtonEnabled(true);
                                                            verifyCodeButton.setText(R.string.get_verify_code);
                                                        } else {
                                                            // 更新按钮文本为倒计时
                                                            verifyCodeButton.setText(countdownSeconds + " 秒");
                                                        }
                                                    }
                                                });
                                            }
                                        }
                                    },0,1000);
                                }
                            }else{
                                // Shows the server's message for 2000 ms and leaves the button
                                // enabled, so the user can ask again.
                                MessageAlert.showMessageFor(MineMenuSafeDelAccountActivity.this,result.getMessage(),2000);
                            }
                        }
                    }else if(msg.what==HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.ACCOUNT_DELETE)){
                        final Result result=(Result)msg.obj;
                        // Local account state is cleared only when the server reports status 1.
                        if(result!=null && result.getStatus()==1){
                            // Both static account fields are cleared and the stored account file
                            // is deleted before REFRESH is queued on MineFragment's handler.
                            AccountManager.accountModel=null;
                            AccountManager.localAccount=null;
                            AccountManager accountManager=new AccountManager(MineMenuSafeDelAccountActivity.this);
                            accountManager.deleteAccountFile();
                            MineFragment.getHandlerInstance().sendEmptyMessage(HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.REFRESH));
                            // result code telling the caller the account was deleted
                            resultCode=160;
                            finish();
                        }else if(result!=null){
                            MessageAlert.showMessageFor(MineMenuSafeDelAccountActivity.this,result.getMessage(),2000);
                        }
                    }
                }
            };
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any queued messages and posted countdown runnables, nulls the handler so a
        // pending timer tick stops touching views, and stops the countdown timer.
        if(handler!=null){
            handler.removeCallbacksAndMessages(null);
            handler=null;
        }
        if(countdownTimer!=null){
            countdownTimer.cancel();
            countdownTimer=null;
        }
    }

    public final void bindViews(){
        backButton=findViewById(R.id.btnBack);
        confirmButton=findViewById(R.id.btnConfirm);
        verifyCodeButton=findViewById(R.id.btnGetVerify);
        verifyCodeInput=findViewById(R.id.editVerify);
    }

    /**
     * The tint and the enabled flag always change together: grey9 and disabled during a countdown,
     * colorPrimaryDark and enabled once it ends.
     */
    public final void setVerifyButtonEnabled(boolean enabled) {
        if (enabled) {
            verifyCodeButton.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimaryDark)));
            verifyCodeButton.setEnabled(true);
        } else {
            verifyCodeButton.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.grey9)));
            verifyCodeButton.setEnabled(false);
        }
    }
}
