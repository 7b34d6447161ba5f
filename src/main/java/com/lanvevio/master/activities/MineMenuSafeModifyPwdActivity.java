/*
 * Changes the signed-in user's password using a verification code. The get-code button works only
 * when AccountManager.accountModel is set, and asks AccountManager for a code. The confirm button
 * sends the trimmed code and new password once both are non-blank. Replies come back through the
 * shared handler: a successful code reply starts a 60-second countdown that locks the code button,
 * a successful password change sets RESULT_OK, shows a toast and finishes, and any other non-null
 * reply shows the server's message. The eye icon toggles whether the new password is shown in
 * plain text.
 */
package com.lanvevio.master.activities;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.lanvevio.master.R;
import com.lanvevio.master.common.HandlerManager;
import com.lanvevio.master.common.MyAppCompatActivity;
import com.lanvevio.master.models.Result;

import java.util.Timer;
import java.util.TimerTask;

import api.AccountManager;

import ui.MessageAlert;

import util.DateTextUtils;
import util.ToastUtils;

public class MineMenuSafeModifyPwdActivity extends MyAppCompatActivity {

    /**
     * Starts false, the masked state; each tap on the eye icon flips it and passes the new value
     * to refreshPasswordVisibility.
     */
    public boolean passwordVisible = false;
    public ImageButton backButton;
    public Button verifyCodeButton,confirmButton;
    public EditText codeInput,newPwdInput;
    public ImageView passwordToggleIcon;
    /**
     * Seconds left before a new code may be requested; it is reset to 60 on each successful code
     * reply.
     */
    public int countdownSeconds = 60;
    public Handler handler;
    /**
     * Non-null only while counting down, which keeps a repeated code reply from scheduling a
     * second Timer.
     */
    public Timer countdownTimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_menu_safe_modify_pwd);
        // Views must be bound after setContentView and before the listeners below use them.
        bindViews();

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        passwordToggleIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordVisible = !passwordVisible;
                refreshPasswordVisibility(passwordVisible);
            }
        });

        verifyCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No code is requested when no account model is loaded; the user sees the
                // account_abnormal message instead.
                if(AccountManager.accountModel==null){
                    MessageAlert.showResourceMessage(MineMenuSafeModifyPwdActivity.this,R.string.account_abnormal,2000);
                    return;
                }
                AccountManager accountManager=new AccountManager(MineMenuSafeModifyPwdActivity.this);
                accountManager.setHandler(handler);
                // Both arguments are null here, while the confirm button passes the code and the
                // new password; the listener reads the handler field at click time, so it gets the
                // handler built later in onCreate.
                accountManager.modifyPassword(null,null);
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both inputs are trimmed, so surrounding spaces are never sent and a
                // whitespace-only entry becomes empty and fails the blank check.
                final String code=codeInput.getText().toString().trim();
                final String newPwd=newPwdInput.getText().toString().trim();
                if(DateTextUtils.isBlank(code)){
                    MessageAlert.showResourceMessage(MineMenuSafeModifyPwdActivity.this,R.string.code_not_null,2000);
                    return;
                }
                if(DateTextUtils.isBlank(newPwd)){
                    MessageAlert.showResourceMessage(MineMenuSafeModifyPwdActivity.this,R.string.new_pwd_not_null,2000);
                    return;
                }
                AccountManager accountManager=new AccountManager(MineMenuSafeModifyPwdActivity.this);
                accountManager.setHandler(handler);
                // Sent without a confirmation dialog; on success the handler, not this listener,
                // closes the screen.
                accountManager.modifyPassword(code,newPwd);
            }
        });

        if(handler==null){
            // Built on the main thread without a Looper argument, so both reply branches and the
            // countdown runnables run on the UI thread.
            handler=new Handler(){
                @Override
                public void handleMessage(@NonNull Message msg) {
                    super.handleMessage(msg);
                    if(msg.what==HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.ACCOUNT_MODIFY_PASSWD)){
                        final Result result=(Result)msg.obj;
                        if(result!=null&&result.getStatus()==1){
                            // RESULT_OK is set before finish so the caller receives it; a failed
                            // change leaves the default result and keeps the screen open.
                            setResult(Activity.RESULT_OK);
                            ToastUtils.showResToast(MineMenuSafeModifyPwdActivity.this,R.string.pwd_change_success);
                            finish();
                        }else if(result!=null){
                            MessageAlert.showMessageFor(MineMenuSafeModifyPwdActivity.this,result.getMessage(),2000);
                        }
                    }else if(msg.what==HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.ACCOUNT_MODIFY_PASSWD_CODE)){
                        final Result result=(Result)msg.obj;
                        if(result!=null&&result.getStatus()==1){
                            setVerifyButtonEnabled(false);
                            // If a countdown is already running, only the counter is reset, so the
                            // existing Timer counts down again from 60 and no second Timer is
                            // made.
                            countdownSeconds = 60;
                            if(countdownTimer==null){
                                countdownTimer=new Timer();
                                // The first tick comes at once and then every 1000 ms, so the
                                // button reads 59 秒 immediately and is re-enabled on the 60th
                                // tick, about 59 seconds later.
                                countdownTimer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        // onDestroy cancels the timer; a tick already under way
                                        // finds a null handler and does nothing.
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
                        }else if(result!=null){
                            MessageAlert.showMessageFor(MineMenuSafeModifyPwdActivity.this,result.getMessage(),2000);
                        }
                    }
                }
            };
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing pending messages and runnables and nulling the handler keeps later replies and
        // countdown ticks from reaching views after destruction; the Timer is stopped after that.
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
        verifyCodeButton=findViewById(R.id.btnGetVerify);
        confirmButton=findViewById(R.id.btnConfirm);
        codeInput=findViewById(R.id.editCode);
        newPwdInput=findViewById(R.id.editNewPwd);
        passwordToggleIcon=findViewById(R.id.ivShow);
    }

    /**
     * Plain text uses HideReturnsTransformationMethod and masked text uses
     * PasswordTransformationMethod, with the eye drawable switching to match. Moving the selection
     * to the text's length keeps the cursor at the end after the switch.
     */
    public final void refreshPasswordVisibility(boolean show) {
        if (show) {
            passwordToggleIcon.setImageDrawable(getDrawable(R.drawable.ic_login_passwd_show_128px));
            newPwdInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            passwordToggleIcon.setImageDrawable(getDrawable(R.drawable.ic_login_passwd_show_not_128px));
            newPwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        newPwdInput.setSelection(newPwdInput.getText().length());
    }

    /**
     * Tinted grey9 and disabled while counting down; colorPrimaryDark and enabled once the
     * countdown ends.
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
