/*
 * Resets an account password by phone number using an SMS code. The verify button checks phone and
 * password, disables itself and calls resetPassword without a code; the handler's
 * ACCOUNT_FORGET_PASSWD_CODE branch then either re-enables it or starts a 60-second Timer whose
 * ticks are posted back through the same handler, so the countdown text changes on the main
 * thread. The confirm button validates all three fields, blocks itself and calls resetPassword
 * with the code, and the ACCOUNT_FORGET_PASSWD branch unblocks it and closes the page on success.
 * The handler and countdownTimer fields are shared by these paths and cleared in onDestroy.
 */
package com.lanvevio.master.activities;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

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
import util.PhoneUtils;

public class MasterForgetPwdPageActivity extends MyAppCompatActivity {

    private TextView cancelText;
    private EditText telEdit;
    private ImageView showPwdView;
    private EditText passwdEdit;
    private Button verifyButton;
    private EditText codeEdit;
    private Button confirmButton;

    /**
     * Starts false; each eye tap flips it and passes it to updatePasswordView.
     */
    private boolean passwordVisible;

    private Handler handler;

    /**
     * Set when a countdown starts and set back to null when it reaches zero, which lets the next
     * success start a new Timer.
     */
    private Timer countdownTimer;
    private int countdown = 60;  // 60s倒计时，结束后才能再次获取验证码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_master_forget_pwd_page);

        bindViews();

        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 切换密码的显示与隐藏
        showPwdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordVisible = !passwordVisible;
                updatePasswordView(passwordVisible);
            }
        });

        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This path neither trims nor checks the phone format; only a blank phone or
                // password stops it.
                String tel = telEdit.getText().toString();
                String passwd = passwdEdit.getText().toString();
                if (DateTextUtils.isBlank(tel)) {
                    MessageAlert.showResourceMessage(MasterForgetPwdPageActivity.this, R.string.tel_not_null, 2000);
                    return;
                }
                if (DateTextUtils.isBlank(passwd)) {
                    MessageAlert.showResourceMessage(MasterForgetPwdPageActivity.this, R.string.pwd_not_null, 2000);
                    return;
                }

                // 获取验证码之前时间不可触发点击事件
                updateVerifyButton(false);

                // The code argument is null here, unlike the confirm path, which passes the
                // entered code.
                AccountManager accountManager = new AccountManager(MasterForgetPwdPageActivity.this);
                accountManager.setHandler(handler);
                accountManager.resetPassword(tel, passwd, null);
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tel = telEdit.getText().toString();
                // Code and password are trimmed, the phone is not; checks run in the order blank
                // phone, phone format, code, password, and the first failure shows its message for
                // 2000 ms and stops.
                String code = codeEdit.getText().toString().trim();
                String passwd = passwdEdit.getText().toString().trim();
                if (DateTextUtils.isBlank(tel)) {
                    MessageAlert.showResourceMessage(MasterForgetPwdPageActivity.this, R.string.please_enter_tel, 2000);
                    return;
                }
                if (!PhoneUtils.isValid(tel)) {
                    MessageAlert.showResourceMessage(MasterForgetPwdPageActivity.this, R.string.tel_format_error, 2000);
                    return;
                }
                if (DateTextUtils.isBlank(code)) {
                    MessageAlert.showResourceMessage(MasterForgetPwdPageActivity.this, R.string.code_not_null, 2000);
                    return;
                }
                if (DateTextUtils.isBlank(passwd)) {
                    MessageAlert.showResourceMessage(MasterForgetPwdPageActivity.this, R.string.pwd_not_null, 2000);
                    return;
                }

                // 如果没有问题，执行重置密码的接口
                confirmButton.setClickable(false);
                // Clicks stay blocked until the ACCOUNT_FORGET_PASSWD reply makes the button
                // clickable again.
                AccountManager accountManager = new AccountManager(MasterForgetPwdPageActivity.this);
                accountManager.setHandler(handler);
                accountManager.resetPassword(tel, passwd, code);
            }
        });

        if (handler == null) {
            handler = new Handler () {
                @Override
                public void handleMessage(@NonNull Message msg) {
                    super.handleMessage(msg);
                    if (msg.what == HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.ACCOUNT_FORGET_PASSWD_CODE)) {
                        Result result = (Result)msg.obj;
                        // A missing or empty result only enables the verify button again.
                        if (result == null || result.isEmpty()) {
                            updateVerifyButton(true);
                            return ;
                        }

                        // Status 1 keeps the button disabled and restarts the count at 60; a Timer
                        // that is already running is not replaced and simply counts down again
                        // from 60.
                        if (result.getStatus() == 1) {
                            // 发送短信验证码成功，执行倒计时的动作
                            updateVerifyButton(false);
                            countdown = 60;

                            if (countdownTimer == null) {
                                countdownTimer = new Timer();
                                // Runs on the Timer's own thread with no delay and a 1000 ms
                                // period, and each tick is posted to the handler so the counter
                                // and button change on the main thread; once onDestroy nulls the
                                // handler, ticks post nothing. The first tick runs at once, so 60
                                // becomes 59 and the button reads "59 秒"; after 60 ticks the count
                                // reaches 0 and the button is restored.
                                countdownTimer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        if (handler != null) {
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    countdown--;
                                                    if (countdown <= 0) {
                                                        // 倒计时结束，恢复获取验证码按钮
                                                        countdownTimer.cancel();
                                                        countdownTimer = null;

                                                        updateVerifyButton(true);
                                                        verifyButton.setText(R.string.get_verify_code);
                                                    } else {
                                                        verifyButton.setText(countdown + " 秒");
                                                    }
                                                }
                                            });
                                        }
                                    }
                                }, 0, 1000);
                            }
                        } else {
                            // Any status other than 1 unblocks the button and shows the server
                            // message.
                            updateVerifyButton(true);
                            // 发送失败，显示错误信息
                            MessageAlert.showMessageFor(MasterForgetPwdPageActivity.this, result.getMessage(), 2000);
                        }
                    }

                    // A separate if, not an else: a null or empty result here only makes the
                    // confirm button clickable again.
                    if (msg.what == HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.ACCOUNT_FORGET_PASSWD)) {
                        // 重置密码请求返回后，恢复按钮状态
                        confirmButton.setClickable(true);
                        Result result = (Result)msg.obj;
                        if (result != null && !result.isEmpty()) {
                            if (result.getStatus() == 1) {
                                // 重置成功，关闭页面
                                finish();
                            }
                            // The message is shown for 800 ms even on success, after finish has
                            // been called.
                            MessageAlert.showMessageFor(MasterForgetPwdPageActivity.this, result.getMessage(), 800);
                        }
                    }
                }
            };
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Passing this removes only pending callbacks and messages whose token or obj is this
            // activity; the field is then nulled so Timer ticks stop posting.
            handler.removeCallbacksAndMessages(this);
            handler = null;
        }
        if (countdownTimer != null) {
            // Cancelling stops further ticks; the field itself is left set.
            countdownTimer.cancel();
        }
    }

    private void bindViews() {
        telEdit = findViewById(R.id.editTel);
        passwdEdit = findViewById(R.id.editPasswd);
        codeEdit = findViewById(R.id.editCode);
        verifyButton = findViewById(R.id.btnGetVerify);
        confirmButton = findViewById(R.id.btnConfirm);
        cancelText = findViewById(R.id.tvCancel);
        showPwdView = findViewById(R.id.ivShow);

    }

    /**
     * Swaps the eye icon and the transformation: HideReturnsTransformationMethod shows plain text
     * and PasswordTransformationMethod masks it.
     */
    private void updatePasswordView(boolean isShow) {
        if (isShow) {
            showPwdView.setImageDrawable(getDrawable(R.drawable.ic_login_passwd_show_128px));
            // 显示密码
            passwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            showPwdView.setImageDrawable(getDrawable(R.drawable.ic_login_passwd_show_not_128px));
            // 隐藏密码
            passwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        // 每次切换之后，光标都跳转末尾
        passwdEdit.setSelection(passwdEdit.getText().length());
    }

    /**
     * Enabled gives a colorPrimaryDark background with white text; disabled gives a greyC
     * background with colorPrimaryDark text, and setEnabled(false) blocks clicks.
     */
    private void updateVerifyButton(boolean canClick) {
        if (canClick) {
            verifyButton.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimaryDark)));
            verifyButton.setTextColor(getColor(R.color.white));
            verifyButton.setEnabled(true);
        } else {
            verifyButton.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.greyC)));
            verifyButton.setTextColor(getColor(R.color.colorPrimaryDark));
            verifyButton.setEnabled(false);
        }

    }
}
