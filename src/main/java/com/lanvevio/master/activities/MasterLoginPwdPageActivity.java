/*
 * Shows the password login screen and, in onCreate, binds the views, attaches a listener to each
 * control and builds the reply handler. Links to help, agreements, registration, SMS login and
 * password reset disable themselves when tapped and are enabled again in onResume. A password
 * login reply with status 1 is saved through saveLogin, the task and waiting-order lists are
 * requested and the screen closes; status 0 with a "tel:" number can send the user to SMS login.
 * WeChat sign-in sends an authorization request and relies on onResume to close the screen once an
 * account exists.
 */
package com.lanvevio.master.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import api.AccountManager;
import api.TaskRequest;
import api.WorkerOrderRequest;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.alibaba.fastjson.JSON;
import com.lanvevio.master.R;
import com.lanvevio.master.common.HandlerManager;
import com.lanvevio.master.common.MyAppCompatActivity;
import com.lanvevio.master.fragments.mine.MineFragment;
import com.lanvevio.master.fragments.task.TaskFragment;
import com.lanvevio.master.fragments.workerOrder.LookforWaitCompleteFragment;
import com.lanvevio.master.models.Result;
import com.lanvevio.master.models.account.AccountModel;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.config.AppConfig;

import java.util.List;

import ui.MessageAlert;

import util.ActivityChecker;
import util.ToastUtils;

/**
 * Password login screen. Login runs through LoginClickListener and its location helpers, which
 * reach this activity's fields directly; the reply comes back to the
 * handler built in onCreate.
 */
public class MasterLoginPwdPageActivity extends MyAppCompatActivity {
    public EditText etUser;
    public EditText etPwd;
    public TextView tvHelp;
    public TextView tvCancel;
    public ImageView ivShowPwd;
    public ImageView ivWechat;
    public TextView tvForgetPwd;
    public TextView tvSmsLogin;
    public TextView tvRegister;
    public Button btnLogin;
    /**
     * LoginClickListener hands this to AccountManager for login replies, and LocationRunnable
     * posts the location login to it.
     */
    public Handler handler;
    public CheckBox cbConfirm;
    /**
     * Set by LoginLocationCallback to the thread that waits to post a location login; a later
     * login replaces the reference.
     */
    public Thread loginThread;
    /**
     * Whether the password shows as plain text; starts false and is flipped by the eye icon before
     * applyPwdVisibility applies it.
     */
    public boolean pwdVisible;
    public TextView tvNotice;
    public TextView tvPrivacy;
    public IWXAPI wxApi;
    /**
     * Set when a WeChat sign-in request is sent; onResume uses it with the stored account to close
     * this screen after WeChat returns.
     */
    public boolean wechatLoginPending = false;

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_master_login_pwd_page);

        ActivityChecker.check(this);
        // Must run before the listeners below are attached, since every view field is null until
        // bindViews assigns it.
        bindViews();

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tvHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the link stops a second tap from opening the screen twice; onResume
                // enables it again when the user comes back.
                v.setEnabled(false);
                Intent intent = new Intent();
                intent.setClass(MasterLoginPwdPageActivity.this, MineMenuHelpLoginActivity.class);
                startActivity(intent);
            }
        });

        btnLogin.setOnClickListener(new LoginClickListener(this));

        tvRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setEnabled(false);
                Intent intent = new Intent();
                // The register screen gets an empty "pwd" extra, and finish() right after the
                // launch leaves the register screen in place of this one.
                intent.putExtra("pwd", "");
                intent.setClass(MasterLoginPwdPageActivity.this, MasterRegisterPageActivity.class);
                startActivityForResult(intent, 0);
                finish();
            }
        });

        ivShowPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pwdVisible = !pwdVisible;

                applyPwdVisibility(pwdVisible);
            }
        });

        ivWechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // WeChat sign-in needs the same agreement tick as the password login, with the
                // same 800 ms message.
                if (!cbConfirm.isChecked()) {
                    MessageAlert.showMessageFor(MasterLoginPwdPageActivity.this, getString(R.string.please_read), 800L);
                    return;
                }

                if (!isWechatInstalled()) {
                    ToastUtils.showResToast(MasterLoginPwdPageActivity.this, R.string.no_wechat);
                    return;
                }

                wechatLoginPending = true;
                sendWechatAuth();
            }
        });

        tvSmsLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setEnabled(false);
                Intent intent = new Intent();
                intent.setClass(MasterLoginPwdPageActivity.this, MasterLoginSmsPageActivity.class);
                startActivityForResult(intent, 1);
                // Like register, SMS login replaces this screen; password reset below does not
                // finish, so the user returns here afterwards.
                finish();
            }
        });

        tvForgetPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setEnabled(false);
                Intent intent = new Intent();
                intent.setClass(MasterLoginPwdPageActivity.this, MasterForgetPwdPageActivity.class);
                startActivityForResult(intent, 2);
            }
        });

        tvNotice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setEnabled(false);
                Intent intent = new Intent();
                intent.setClass(MasterLoginPwdPageActivity.this, GeneralAgreementActivity.class);
                // The "name" extra chooses which agreement GeneralAgreementActivity shows:
                // "useAccess" here, "privacy" for the privacy link.
                intent.putExtra("name", "useAccess");
                startActivity(intent);
            }
        });

        tvPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setEnabled(false);
                Intent intent = new Intent();
                intent.setClass(MasterLoginPwdPageActivity.this, GeneralAgreementActivity.class);
                intent.putExtra("name", "privacy");
                startActivity(intent);
            }
        });

        // The handler is created only once, and onDestroy clears it. Until it exists, the login
        // helpers find it null.
        if (handler == null) {
            handler = new Handler() {
                @Override
                public void handleMessage(@NonNull Message msg) {
                    super.handleMessage(msg);
                    // Only ACCOUNT_LOGIN replies are handled; any other message code does nothing
                    // beyond the base Handler.
                    if (msg.what == HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.ACCOUNT_LOGIN)) {
                        // Re-enabled before any result check, so a null or empty reply still lets
                        // the user try again.
                        btnLogin.setClickable(true);
                        final Result result = (Result) msg.obj;
                        if (null == result || result.isEmpty()) {
                            return;
                        }
                        // Status 1 is a successful login, status 0 may carry a redirect to SMS
                        // login, and any other status just shows the server message for two
                        // seconds.
                        int status = result.getStatus();
                        if (status == 1) {
                            // The account must be saved before the list requests below, since
                            // refreshTaskList and refreshWaitOrders skip their work while
                            // accountModel is null.
                            saveLogin(MasterLoginPwdPageActivity.this, result);

                            //加载系统任务
                            refreshTaskList();
                            //加载等待接单
                            refreshWaitOrders();

                            finish();
                        } else if (status == 0) {
                            final String data = result.getData();
                            // Data such as "tel:13800000000" gives "13800000000" to the SMS
                            // login screen; without data only the message is shown.
                            if (data != null && data.startsWith("tel:")) {
                                SweetAlertDialog sDialog = new SweetAlertDialog(MasterLoginPwdPageActivity.this);
                                sDialog.setContentText(result.getMessage());
                                sDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        Intent intent = new Intent();
                                        String tel = data.substring(4);//去掉 "tel:" 前缀
                                        intent.setClass(MasterLoginPwdPageActivity.this, MasterLoginSmsPageActivity.class);
                                        intent.putExtra("tel", tel);
                                        startActivity(intent);
                                        // Finishing here replaces this screen with the SMS login
                                        // screen, which receives the number as the "tel" extra.
                                        finish();

                                    }
                                });
                                sDialog.show();
                            } else {
                                MessageAlert.showMessageFor(MasterLoginPwdPageActivity.this, result.getMessage(), 2000L);
                            }
                        } else {
                            MessageAlert.showMessageFor(MasterLoginPwdPageActivity.this, result.getMessage(), 2000L);
                        }
                    }
                }
            };
        }

        // isWechatInstalled and sendWechatAuth use wxApi, which this call creates and registers.
        initWxApi();
    }

    /**
     * Saves the account of a successful login reply, then tells the Mine tab and every screen
     * that listens for a login. The WeChat login (wxapi.WXEntryActivity) saves its account here
     * too.
     */
    public static void saveLogin(Context context, Result result) {
        // The reply data must be JSON for AccountModel; parsing fills the static accountModel,
        // which refreshTaskList, refreshWaitOrders and onResume test for null, and localAccount is
        // derived from it before saveAccount stores it.
        AccountManager.accountModel = JSON.parseObject(result.getData(), AccountModel.class);
        AccountManager.localAccount = AccountManager.accountModel.toLocal();
        AccountManager accountManager = new AccountManager(context);
        accountManager.saveAccount();

        // The personalize flag is copied to MainActivity's static field and to the default shared
        // preferences; commit() writes it synchronously, before the broadcast below.
        MainActivity.personalize = AccountManager.accountModel.isPersonalize();
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        settings.edit()
                .putBoolean("personalize", AccountManager.accountModel.isPersonalize())
                .commit();

        // The Mine tab's handler may not exist yet, so it is told to refresh only when present.
        if (MineFragment.getHandlerInstance() != null) {
            MineFragment.getHandlerInstance().sendEmptyMessage(HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.REFRESH));
        }

        Intent intent = new Intent("COM.BOBO.MASTER.LOGIN.REFRESH");
        context.sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Drops any queued login replies, which would otherwise touch views after the screen
            // is gone. The login helpers then find the handler null.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A pending WeChat sign-in counts as finished once any account is stored, for example by
        // WXEntryActivity through saveLogin; the screen then closes instead of showing the form
        // again.
        if (wechatLoginPending && AccountManager.accountModel != null) {
            finish();
        }
        // Re-enables every link that disabled itself when tapped.
        tvHelp.setEnabled(true);
        tvRegister.setEnabled(true);
        tvSmsLogin.setEnabled(true);
        tvForgetPwd.setEnabled(true);
        tvPrivacy.setEnabled(true);
        tvNotice.setEnabled(true);
    }

    public boolean isWechatInstalled() {
        // The SDK check comes first; if it says no, the installed package list is scanned and any
        // package name beginning with "com.tencent.mm" counts as WeChat, so "com.tencent.mm"
        // itself returns true.
        boolean isInstalled = wxApi.isWXAppInstalled();
        if (isInstalled) {
            return isInstalled;
        }

        List<PackageInfo> packages = getPackageManager().getInstalledPackages(0);
        for (int i = 0; i < packages.size(); i++) {
            PackageInfo info = packages.get(i);
            if (info.packageName.startsWith("com.tencent.mm")) {
                return true;
            }
        }

        return false;
    }

    public final void refreshTaskList() {
        // Skipped when no account is stored; the reply goes to TaskFragment's handler, with "1"
        // and "20" passed as strings to getAirTaskList.
        if (null != AccountManager.accountModel) {
            //加载系统任务
            TaskRequest taskRequest = new TaskRequest(TaskFragment.getHandlerInstance());
            taskRequest.getAirTaskList("1", "20");
        }
    }

    public final void refreshWaitOrders() {
        // Same guard as refreshTaskList; asks for the "WaitTake" orders with "1" and "20",
        // replying to LookforWaitCompleteFragment's list handler.
        if (null != AccountManager.accountModel) {
            WorkerOrderRequest orderRequest = new WorkerOrderRequest(LookforWaitCompleteFragment.getListHandler());
            orderRequest.getWorkerOrderList("1", "20", "WaitTake");
        }
    }

    /**
     * Every view field used by the listeners and by onResume is assigned here; an id missing from
     * the layout would leave its field null.
     */
    public final void bindViews() {
        etUser = findViewById(R.id.editUser);
        etPwd = findViewById(R.id.editPwd);
        btnLogin = findViewById(R.id.btnLogin);
        tvForgetPwd = findViewById(R.id.tvForgetPwd);
        tvSmsLogin = findViewById(R.id.tvSmsLogin);
        tvRegister = findViewById(R.id.tvRegister);
        tvCancel = findViewById(R.id.tvCancel);
        tvHelp = findViewById(R.id.tvHelp);
        tvNotice = findViewById(R.id.tvNotice);
        tvPrivacy = findViewById(R.id.tvPrivacy);
        cbConfirm = findViewById(R.id.checkConfirm);
        ivShowPwd = findViewById(R.id.ivShow);
        ivWechat = findViewById(R.id.ivWechatLogin);
    }

    /**
     * The third createWXAPI argument turns on the SDK's signature check; the same AppConfig app id
     * is used for creation and registration.
     */
    public final void initWxApi() {
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        wxApi = WXAPIFactory.createWXAPI(this, AppConfig.getWxAppId(),
                true);

        // 将应用的appId注册到微信
        wxApi.registerApp(AppConfig.getWxAppId());
    }

    /**
     * True shows the password as plain text with the open-eye icon, and false masks it with the
     * closed-eye icon.
     */
    public final void applyPwdVisibility(boolean mode) {
        if (mode) {
            ivShowPwd.setImageDrawable(getDrawable(R.drawable.ic_login_passwd_show_128px));
            etPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());// 显示密码
        } else {
            ivShowPwd.setImageDrawable(getDrawable(R.drawable.ic_login_passwd_show_not_128px));
            etPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());// 隐藏密码
        }

        // Puts the cursor after the last character once the transformation changes; with "abc123"
        // typed, the selection index is 6.
        etPwd.setSelection(etPwd.getText().length());
    }

    /**
     * Asks WeChat for authorization with scope "snsapi_userinfo" and state "login"; this activity
     * does not handle the result, and onResume checks for a stored account afterwards.
     */
    public final void sendWechatAuth() {
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "login";
        wxApi.sendReq(req);
    }
}
