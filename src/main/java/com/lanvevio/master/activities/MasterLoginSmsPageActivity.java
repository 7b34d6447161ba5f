/*
 * Drives the SMS-code login screen: the user enters a phone number, requests a code, then logs in.
 * Button listeners send requests through AccountManager with this activity's handler. The handler,
 * built in onCreate, receives both the code-request result and the login result on the main
 * thread. A successful code request disables the verify button and starts a one-second timer whose
 * ticks go back through the same handler to count down until the button is re-enabled. A
 * successful login stores the account in memory, on disk and in preferences, notifies other
 * screens, queues task and order reloads, and closes the page.
 */
package com.lanvevio.master.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.lanvevio.master.R;
import com.lanvevio.master.common.HandlerManager;
import com.lanvevio.master.common.MyAppCompatActivity;
import com.lanvevio.master.fragments.mine.MineFragment;
import com.lanvevio.master.fragments.task.TaskFragment;
import com.lanvevio.master.fragments.workerOrder.LookforWaitCompleteFragment;
import com.lanvevio.master.models.Result;
import com.lanvevio.master.models.account.AccountModel;

import java.util.Timer;
import java.util.TimerTask;

import api.AccountManager;
import api.TaskRequest;
import api.WorkerOrderRequest;

import ui.MessageAlert;

import util.ActivityChecker;
import util.DateTextUtils;

public class MasterLoginSmsPageActivity extends MyAppCompatActivity {
    public EditText telInput;
    public EditText codeInput;
    public Button verifyButton;
    public Button loginButton;
    public TextView pwdLoginView;
    public TextView registerView;
    public TextView cancelView;
    public TextView helpView;
    public TextView noticeView;
    public TextView privacyView;
    public CheckBox confirmCheckBox;
    public Thread thread;
    /**
     * Every AccountManager request from this page uses this handler. It is created with the
     * no-argument constructor in onCreate, so it runs on the main thread's looper and may touch
     * views directly. It is set to null in onDestroy, and the timer task checks for that before
     * posting.
     */
    @SuppressLint("HandlerLeak") public Handler handler;
    public int countdown = 60; // seconds left before the verify button is enabled again
    public Timer timer; // ticks every second to update the verify button
    /**
     * Holds the full phone number from the "tel" intent extra, or null when none was passed. When
     * it is present, the input shows it masked and the verify listener sends this value instead.
     */
    public String tel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_master_login_sms_page);

        ActivityChecker.check(this);

        // bind views
        bindViews();

        // full phone number passed in by the caller, if any
        tel = getIntent().getStringExtra("tel");

        // listeners
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // close this page
                finish();
            }
        });

        helpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled so repeated taps cannot open several help pages; onResume re-enables it
                // on return, and the notice and privacy links below work the same way.
                v.setEnabled(false);
                Intent intent = new Intent();
                intent.setClass(MasterLoginSmsPageActivity.this, MineMenuHelpLoginActivity.class);
                startActivity(intent);
            }
        });

        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This local shadows the tel field: it holds the text currently in the input,
                // while the field keeps the unmasked extra.
                String tel = telInput.getText().toString();
                if(DateTextUtils.isBlank(tel)) {
                    MessageAlert.showResourceMessage(MasterLoginSmsPageActivity.this, R.string.please_enter_mobile, 2000L);
                    return;
                }
                // a masked number in the field means it was preset from the intent extra,
                // so the full number from the extra is sent instead
                AccountManager accountManager = new AccountManager(MasterLoginSmsPageActivity.this);
                accountManager.setHandler(handler);

                // Example: the extra "12345678901" shows as "123****8901", which contains '*', so
                // the extra is sent. If no extra was given, or the user replaced the text with a
                // number that has no '*', the typed text is sent.
                accountManager.requestLoginSms(
                        (DateTextUtils.isBlank(MasterLoginSmsPageActivity.this.tel) || !tel.contains("*"))
                                ? tel
                                : MasterLoginSmsPageActivity.this.tel
                );
            }
        });

        loginButton.setOnClickListener(new SmsLoginClickListener(this));

        registerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setEnabled(false);
                Intent intent = new Intent();
                intent.setClass(MasterLoginSmsPageActivity.this, MasterRegisterPageActivity.class);
                startActivityForResult(intent, 0);
                // Closing here leaves the register page in place of this one; the pwdLoginView
                // link below does the same.
                finish();
            }
        });

        pwdLoginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setEnabled(false);
                Intent intent = new Intent();
                intent.setClass(MasterLoginSmsPageActivity.this, MasterLoginPwdPageActivity.class);
                startActivityForResult(intent, 1);
                finish();
            }
        });

        noticeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setEnabled(false);
                Intent intent = new Intent();
                intent.setClass(MasterLoginSmsPageActivity.this, GeneralAgreementActivity.class);
                intent.putExtra("name", "useAccess");
                startActivity(intent);
            }
        });

        privacyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setEnabled(false);
                Intent intent = new Intent();
                intent.setClass(MasterLoginSmsPageActivity.this, GeneralAgreementActivity.class);
                intent.putExtra("name", "privacy");
                startActivity(intent);
            }
        });

        // The handler must exist before the auto click at the end of onCreate, because the verify
        // listener reads the handler field at click time and passes it to AccountManager.
        if (handler == null) {
            handler = new Handler() {
                @Override
                public void handleMessage(@NonNull Message msg) {
                    super.handleMessage(msg);

                    if(msg.what == HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.ACCOUNT_LOGIN_SMS)) {
                        Result result = (Result) msg.obj;
                        // Null or empty results are dropped without any message to the user.
                        if(result == null || result.isEmpty()) {
                            return; // no need to compute
                        }

                        // Status 1 is handled as success; any other status shows the server's
                        // message for 2000 ms.
                        if(result.getStatus() == 1) {
                            setVerifyButtonEnabled(false /* not clickable */);

                            // and start a timer that makes the verify button clickable again after 60s
                            countdown = 60;
                            // If a countdown is already running, only countdown is reset to 60 and
                            // the running timer keeps ticking, so no second timer is started.
                            if(timer == null) {
                                timer = new Timer();
                                // The Timer runs its task on a background thread, and posting
                                // through the handler moves the countdown and view updates onto
                                // the main thread. Trace: the first tick runs at once and lowers
                                // 60 to 59, showing "59 秒". The 60th tick reaches 0, cancels and
                                // clears the timer, and restores the button.
                                timer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        // After onDestroy the handler is null, so ticks that still
                                        // fire update nothing.
                                        if(handler != null) {
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    countdown--;
                                                    if(countdown <= 0) {
                                                        timer.cancel();
                                                        timer = null;
                                                        setVerifyButtonEnabled(true /* clickable */);

                                                        verifyButton.setText(R.string.get_verify_code);
                                                    } else {
                                                        verifyButton.setText(countdown + " 秒");
                                                    }
                                                }
                                            });
                                        }
                                    }
                                }, 0, 1000); // immediately and then once per second
                            }
                        } else {
                            MessageAlert.showMessageFor(MasterLoginSmsPageActivity.this, result.getMessage(), 2000L);
                        }
                    } else if(msg.what == HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.ACCOUNT_LOGIN)) {
                        Result result = (Result) msg.obj;
                        if(result == null || result.isEmpty()) {
                            return; // no need to compute
                        }

                        if(result.getStatus() == 1) {
                            // keep the account model in memory
                            AccountManager.localAccount = (AccountManager.accountModel = JSON.parseObject(result.getData(), AccountModel.class)).toLocal();

                            // save account to local
                            AccountManager accountManager = new AccountManager(MasterLoginSmsPageActivity.this);
                            accountManager.saveAccount();

                            // update the global personalize setting and the preferences
                            MainActivity.personalize = AccountManager.accountModel.isPersonalize();
                            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MasterLoginSmsPageActivity.this);
                            // commit() writes synchronously, so the setting is stored before the
                            // page finishes.
                            preferences.edit()
                                    .putBoolean("personalize", AccountManager.accountModel.isPersonalize())
                                    .commit();

                            // refresh account info view
                            MineFragment.getHandlerInstance().sendEmptyMessage(HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.REFRESH));

                            // send a broadcast to inform that the login state changed
                            Intent broadcast = new Intent("COM.BOBO.MASTER.LOGIN.REFRESH");
                            sendBroadcast(broadcast);

                            // refresh tasks and wait-orders for current user
                            loadTasks();
                            loadWaitOrders();

                            // shutdown activity
                            finish();
                        } else {
                            MessageAlert.showMessageFor(MasterLoginSmsPageActivity.this, result.getMessage(), 2000L);
                        }
                    }
                }
            };
        }

        if(!DateTextUtils.isBlank(tel)) {
            // preset the masked mobile, and get verify code
            telInput.setText(tel.substring(0, 3) + "****" + tel.substring(7));

            // auto click
            verifyButton.performClick();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if(handler != null) {
            // Drops pending login results and timer ticks so they do not touch a finished
            // activity.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        // Stops the timer's background thread so no more countdown ticks are scheduled once the
        // page is gone.
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-enables the links that disable themselves on click, so they work again after the user
        // returns from the page they opened.
        helpView.setEnabled(true);

        pwdLoginView.setEnabled(true);
        registerView.setEnabled(true);

        privacyView.setEnabled(true);
        noticeView.setEnabled(true);
    }

    /**
     * Sends the task list request with arguments "1" and "20" only when an account is loaded. The
     * response goes to TaskFragment's handler, not to this activity.
     */
    public final void loadTasks() {
        if (AccountManager.accountModel != null) {
            new TaskRequest(TaskFragment.getHandlerInstance()).getAirTaskList("1", "20");
        }
    }

    /**
     * Like loadTasks, but requests worker orders with "WaitTake", and the response goes to
     * LookforWaitCompleteFragment's list handler.
     */
    public final void loadWaitOrders() {
        if (AccountManager.accountModel != null) {
            new WorkerOrderRequest(LookforWaitCompleteFragment.getListHandler()).getWorkerOrderList("1", "20", "WaitTake");
        }
    }

    public final void bindViews() {
        telInput = findViewById(R.id.editTel);
        codeInput = findViewById(R.id.editCode);
        verifyButton = findViewById(R.id.btnGetVerify);
        loginButton = findViewById(R.id.btnLogin);
        pwdLoginView = findViewById(R.id.tvPwdLogin);
        registerView = findViewById(R.id.tvRegister);
        cancelView = findViewById(R.id.tvCancel);
        helpView = findViewById(R.id.tvHelp);

        noticeView = findViewById(R.id.tvNotice);
        privacyView = findViewById(R.id.tvPrivacy);

        confirmCheckBox = findViewById(R.id.checkConfirm);
    }

    /**
     * Enabled uses a colorPrimaryDark background with white text; disabled uses a greyC background
     * with colorPrimaryDark text. setEnabled(false) also makes the button ignore taps while the
     * countdown runs.
     */
    public final void setVerifyButtonEnabled(boolean enabled) {
        if(enabled) {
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
