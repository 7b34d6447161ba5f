/*
 * Runs sign-up as two server calls through AccountManager: an SMS code request for the typed
 * number, then registration with number, code and password. Both replies reach the shared handler,
 * which re-enables the button that sent them and shows the server message. A good SMS reply starts
 * a one-minute resend countdown, and a good registration opens the password login page. The
 * countdown Timer ticks on its own thread and posts each step to the handler, so onDestroy cancels
 * the timer and drops the handler.
 */
package com.lanvevio.master.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

/**
 * 注册：手机号获取短信验证码，再提交手机号、验证码和密码；成功后回到密码登录页。
 */
public class MasterRegisterPageActivity extends MyAppCompatActivity {

    private EditText telEdit;
    private EditText codeEdit;
    private EditText passwdEdit;
    private Button verifyButton;
    private Button registerButton;
    private TextView cancelText;
    private TextView loginText;

    /**
     * Built at the end of onCreate; the click listeners read it only when tapped, by which time it
     * is set.
     */
    private Handler handler;
    private Timer countdownTimer;
    /**
     * Seconds left before another code can be requested; changed only on the main thread through
     * handler posts.
     */
    private int countdown = 60;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_master_register_page);

        telEdit = findViewById(R.id.editTel);
        codeEdit = findViewById(R.id.editCode);
        passwdEdit = findViewById(R.id.editPasswd);
        verifyButton = findViewById(R.id.btnGetVerify);
        registerButton = findViewById(R.id.btnRegister);
        cancelText = findViewById(R.id.tvCancel);
        loginText = findViewById(R.id.tvLogin);

        // A password passed in by the caller prefills the field.
        String pwd = getIntent().getStringExtra("pwd");
        if (pwd != null) {
            passwdEdit.setText(pwd);
        }

        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        loginText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLogin();
            }
        });

        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tel = telEdit.getText().toString().trim();
                if (DateTextUtils.isBlank(tel)) {
                    MessageAlert.showResourceMessage(MasterRegisterPageActivity.this, R.string.tel_not_null, 2000);
                    return;
                }
                // Disabled until the SMS reply arrives, so a second tap cannot send another
                // request. The handler re-enables it on failure, and the countdown does when it
                // ends.
                verifyButton.setEnabled(false);
                AccountManager accountManager = new AccountManager(MasterRegisterPageActivity.this);
                accountManager.setHandler(handler);
                accountManager.requestRegisterSms(tel);
            }
        });

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tel = telEdit.getText().toString().trim();
                String code = codeEdit.getText().toString().trim();
                String passwd = passwdEdit.getText().toString().trim();
                // Checks run in order: blank number, number format, blank code, blank password.
                // The first failure shows its message and stops.
                if (DateTextUtils.isBlank(tel)) {
                    MessageAlert.showResourceMessage(MasterRegisterPageActivity.this, R.string.please_enter_tel, 2000);
                    return;
                }
                if (!PhoneUtils.isValid(tel)) {
                    MessageAlert.showResourceMessage(MasterRegisterPageActivity.this, R.string.tel_format_error, 2000);
                    return;
                }
                if (DateTextUtils.isBlank(code)) {
                    MessageAlert.showResourceMessage(MasterRegisterPageActivity.this, R.string.code_not_null, 2000);
                    return;
                }
                if (DateTextUtils.isBlank(passwd)) {
                    MessageAlert.showResourceMessage(MasterRegisterPageActivity.this, R.string.pwd_not_null, 2000);
                    return;
                }
                // Blocks repeat submits until the register reply, which always makes the button
                // clickable again.
                registerButton.setClickable(false);
                AccountManager accountManager = new AccountManager(MasterRegisterPageActivity.this);
                accountManager.setHandler(handler);
                accountManager.register(tel, code, passwd);
            }
        });

        handler = new Handler() {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                Result result = (Result) msg.obj;
                if (msg.what == HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.ACCOUNT_REGISTER_SMS_CODE)) {
                    // A missing or empty reply only re-enables the button, with no message.
                    if (result == null || result.isEmpty()) {
                        verifyButton.setEnabled(true);
                        return;
                    }
                    // Status 1 is success; any other status shows the server's message and allows
                    // a retry.
                    if (result.getStatus() == 1) {
                        startCountdown();
                    } else {
                        verifyButton.setEnabled(true);
                        MessageAlert.showMessageFor(MasterRegisterPageActivity.this, result.getMessage(), 2000);
                    }
                } else if (msg.what == HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.ACCOUNT_REGISTER)) {
                    registerButton.setClickable(true);
                    if (result == null || result.isEmpty()) return;
                    // The server message shows for success and failure alike; only status 1 moves
                    // on to login.
                    MessageAlert.showMessageFor(MasterRegisterPageActivity.this, result.getMessage(), 2000);
                    if (result.getStatus() == 1) {
                        openLogin();
                    }
                }
            }
        };
    }

    private void openLogin() {
        Intent intent = new Intent();
        intent.setClass(MasterRegisterPageActivity.this, MasterLoginPwdPageActivity.class);
        startActivity(intent);
        // Finishing here keeps the register page out of the back stack behind the login page.
        finish();
    }

    /**
     * 60 秒倒计时，结束后才能再次获取验证码。
     */
    private void startCountdown() {
        // A repeat call while counting only resets the count to 60, and the running timer keeps
        // going.
        countdown = 60;
        if (countdownTimer != null) return;
        countdownTimer = new Timer();
        countdownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Copied to a local, so a handler nulled by onDestroy makes the tick stop instead
                // of posting.
                final Handler h = handler;
                if (h == null) return;
                h.post(new Runnable() {
                    @Override
                    public void run() {
                        // The first tick fires at once, so the button reads "59 秒" straight away
                        // and is re-enabled when the count reaches 0 about 59 seconds later.
                        countdown--;
                        if (countdown <= 0) {
                            // The timer cancels itself and the field is cleared, so the next good
                            // SMS reply can start a new one.
                            countdownTimer.cancel();
                            countdownTimer = null;
                            verifyButton.setEnabled(true);
                            verifyButton.setText(R.string.get_verify_code);
                        } else {
                            verifyButton.setText(countdown + " 秒");
                        }
                    }
                });
            }
        }, 0, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the timer and clearing pending posts keeps ticks from touching the views of a
        // destroyed activity.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }
}
