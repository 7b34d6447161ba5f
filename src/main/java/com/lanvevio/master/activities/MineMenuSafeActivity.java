/*
 * Runs the account security screen. It shows whether Alipay and WeChat are bound, based on the
 * third-party record of AccountManager.accountModel, and offers a password change, binding by tap,
 * unbinding by long press and account deletion. Bind and unbind requests go through AccountManager
 * with the static messageHandler, and their results update the labels and the shared account
 * model. Alipay binding passes through that handler twice: an auth answer goes to AlipayAuthHelper
 * together with this handler and a second message code. accountModel must be non-null before the
 * screen opens, since onCreate, onResume and the listeners dereference it without a check.
 */
package com.lanvevio.master.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.lanvevio.master.R;
import com.lanvevio.master.common.HandlerManager;
import com.lanvevio.master.common.MyAppCompatActivity;
import com.lanvevio.master.models.Result;
import com.lanvevio.master.models.account.ThirdAccountModel;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.List;

import api.AccountManager;

import app.config.AppConfig;

import ui.MessageAlert;

import util.AlipayAuthHelper;
import util.DateTextUtils;
import util.ToastUtils;

public class MineMenuSafeActivity extends MyAppCompatActivity {

    //私有控件
    ImageView backButton;
    TextView alipayText;
    TextView wechatText;
    ViewGroup modifyPwdLayout;
    ViewGroup alipayLayout;
    ViewGroup wechatLayout;
    ViewGroup delAccountLayout;

    /**
     * Created on each WeChat tap just before sendWxAuthRequest, which relies on it being set.
     */
    private IWXAPI wxApi;

    //公共消息处理器
    private static Handler messageHandler ; //处理消息
    /**
     * Returns null before onCreate has built the handler and after onDestroy has cleared it.
     */
    public static Handler getHandler() {
        return messageHandler;
    }

    //安装的APP服务
    protected boolean isAlipayInstalled(){

        // Scans every installed package and returns true at the first name that starts with the
        // Alipay prefix; an empty list yields false. Because the match is on a prefix, any package
        // whose name begins with it also counts.
        final PackageManager packageManager = getPackageManager();//获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);//获取所有已安装程序的包信息
        boolean result = false;
        for (PackageInfo info:pinfo) {
            if (info.packageName.startsWith("com.eg.android.AlipayGphone")) {
                result = true;
                break;
            }
        }
        return result;
    }
    /**
     * Same scan as the Alipay check, with the WeChat prefix; each tap that needs it runs a full
     * package query on the UI thread.
     */
    protected boolean isWeChatInstalled(){

        final PackageManager packageManager = getPackageManager();//获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);//获取所有已安装程序的包信息
        boolean result = false;
        for (PackageInfo info:pinfo) {
            if (info.packageName.startsWith("com.tencent.mm")) {
                result = true;
                break;
            }
        }
        return result;
    }
    /**
     * onCreate calls this right after setContentView, before anything reads these fields.
     */
    private void initViews() {

        backButton=findViewById(R.id.btnBack);
        alipayText=findViewById(R.id.tvAlipay);
        wechatText=findViewById(R.id.tvWeChat);

        modifyPwdLayout=findViewById(R.id.layoutModifyPwd);
        alipayLayout=findViewById(R.id.layoutAlipay);
        wechatLayout=findViewById(R.id.layoutWeChat);
        delAccountLayout=findViewById(R.id.layoutDelAccount);
    }

    /**
     * Request code 8 is the one used below to start the deletion screen. When that screen returns
     * result code 160, this screen closes too; any other code, including the cancelled result of a
     * plain back press, keeps it open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode==8&&resultCode==160) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_menu_safe);

        initViews();

        // The label reads "binding" only when a third-party record exists and its Alipay value is
        // non-blank; a missing record counts as unbound. onResume repeats this check.
        if(AccountManager.accountModel.getThirdAccount()!=null&&!DateTextUtils.isBlank(AccountManager.accountModel.getThirdAccount().getAlipay())){
            alipayText.setText(R.string.binding);
        }
        else {
            alipayText.setText(R.string.un_binding);
        }
        if(AccountManager.accountModel.getThirdAccount()!=null&&!DateTextUtils.isBlank(AccountManager.accountModel.getThirdAccount().getWx())){
            wechatText.setText(R.string.binding);
        }
        else {
            wechatText.setText(R.string.un_binding);
        }
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        modifyPwdLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled so a double tap cannot open the password screen twice; onResume enables
                // it again when the user returns.
                view.setEnabled(false);
                Intent intent=new Intent();
                intent.setClass(MineMenuSafeActivity.this, MineMenuSafeModifyPwdActivity.class);
                startActivity(intent);
            }
        });

        alipayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The row stays disabled only on the path that sends a request, and the
                // ACCOUNT_ALI_AUTH result re-enables it; the already-bound and not-installed paths
                // re-enable it at once.
                view.setEnabled(false);

                //判断是否绑定了支付宝
                if(AccountManager.accountModel.getThirdAccount()!=null&&!DateTextUtils.isBlank(AccountManager.accountModel.getThirdAccount().getAlipay())){
                    MessageAlert.showResourceMessage(MineMenuSafeActivity.this,R.string.ready_alipay,800);
                    view.setEnabled(true);
                }else{
                    //判断手机是否安装支付宝
                    if (!isAlipayInstalled()) {
                        ToastUtils.showResToast(MineMenuSafeActivity.this, R.string.no_alipay);
                        view.setEnabled(true);
                    }else {
                        //执行绑定支付宝
                        AccountManager accountManager=new AccountManager(MineMenuSafeActivity.this);
                        // messageHandler is read at tap time, so this picks up the handler built
                        // later in onCreate.
                        accountManager.setHandler(messageHandler);
                        accountManager.aliAuth();
                    }
                }
            }
        });
        wechatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //判断是否绑定了微信
                if(AccountManager.accountModel.getThirdAccount()!=null&&!DateTextUtils.isBlank(AccountManager.accountModel.getThirdAccount().getWx())){
                    MessageAlert.showResourceMessage(MineMenuSafeActivity.this,R.string.ready_wechat,800);
                }else{
                    //判断手机中是否有微信
                    if (!isWeChatInstalled()) {
                        ToastUtils.showResToast(MineMenuSafeActivity.this, R.string.no_wechat);
                    }else {
                        // A new IWXAPI is created with signature checking on and registered under
                        // the app id before the auth request goes out. This screen handles the
                        // outcome under ACCOUNT_WECHAT_AUTH.
                        wxApi= WXAPIFactory.createWXAPI(MineMenuSafeActivity.this, AppConfig.getWxAppId(),true);
                        wxApi.registerApp(AppConfig.getWxAppId());
                        sendWxAuthRequest();
                    }
                }
            }
        });

        alipayLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Item 0 unbinds and item 1 only dismisses. Returning true consumes the long
                // press, so the tap listener does not also fire.
                String[] menus={getString(R.string.cancel_binding),getString(R.string.cancel)};
                AlertDialog.Builder builder=new AlertDialog.Builder(MineMenuSafeActivity.this);
                builder.setItems(menus, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(which==0){
                            //判断是否绑定了支付宝
                            if(AccountManager.accountModel.getThirdAccount()==null||DateTextUtils.isBlank(AccountManager.accountModel.getThirdAccount().getAlipay())){
                                MessageAlert.showResourceMessage(MineMenuSafeActivity.this,R.string.please_binding_alipay,800);
                            }else{
                                //判断手机是否安装支付宝
                                if (!isAlipayInstalled()) {
                                    ToastUtils.showResToast(MineMenuSafeActivity.this, R.string.no_alipay);
                                }else {
                                    AccountManager accountManager=new AccountManager(MineMenuSafeActivity.this);
                                    accountManager.setHandler(messageHandler);
                                    accountManager.unbindThirdParty("ALI","1");
                                }
                            }
                        }else {
                            dialog.dismiss();
                        }
                    }
                });

                AlertDialog alertDialog=builder.create();
                alertDialog.show();
                return true;
            }
        });
        wechatLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Mirrors the Alipay menu, using the WeChat value, the "WX" type and the
                // ACCOUNT_UNBIND_WECHAT result.
                String[] menus={getString(R.string.cancel_binding),getString(R.string.cancel)};
                AlertDialog.Builder builder=new AlertDialog.Builder(MineMenuSafeActivity.this);
                builder.setItems(menus, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(which==0){
                            //判断是否绑定了微信
                            if(AccountManager.accountModel.getThirdAccount()==null||DateTextUtils.isBlank(AccountManager.accountModel.getThirdAccount().getWx())){
                                MessageAlert.showResourceMessage(MineMenuSafeActivity.this,R.string.please_binding_wechat,800);
                            }else{
                                //判断手机中是否有微信
                                if (!isWeChatInstalled()) {
                                    ToastUtils.showResToast(MineMenuSafeActivity.this, R.string.no_wechat);
                                }else {
                                    AccountManager accountManager=new AccountManager(MineMenuSafeActivity.this);
                                    accountManager.setHandler(messageHandler);
                                    accountManager.unbindThirdParty("WX","1");
                                }
                            }
                        }else {
                            dialog.dismiss();
                        }
                    }
                });

                AlertDialog alertDialog=builder.create();
                alertDialog.show();
                return true;
            }
        });

        delAccountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A warning dialog asks for confirmation first. Only confirm starts the deletion
                // screen, with request code 8 so that onActivityResult can recognise its result.
                SweetAlertDialog alert=new SweetAlertDialog(MineMenuSafeActivity.this, SweetAlertDialog.WARNING_TYPE);
                alert.setContentText(getString(R.string.account_cancellation));
                alert.setCancelText(getString(R.string.cancel));
                alert.setConfirmButton(getString(R.string.confirm), new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        Intent intent=new Intent();
                        intent.setClass(MineMenuSafeActivity.this,MineMenuSafeDelAccountActivity.class);
                        startActivityForResult(intent,8);
                        sweetAlertDialog.dismissWithAnimation();
                    }
                });

                alert.show();
            }
        });

        // Built after the listeners, but they read the static field only when tapped, so they see
        // this handler. The null check keeps a handler that still exists from being replaced.
        if (messageHandler==null) {
            messageHandler =new Handler(){
                @Override
                public void handleMessage(@NonNull Message msg) {
                    super.handleMessage(msg);
                    if (msg.what == HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.ACCOUNT_ALI_AUTH)) {
                        Result result= (Result) msg.obj;
                        // Re-enabled first, so the row is usable again whatever the result,
                        // including null or failure.
                        alipayLayout.setEnabled(true);

                        // Continues only on status 1 with a non-blank message. result.getData() is
                        // then passed to AlipayAuthHelper.authorize along with this same handler
                        // and the ACCOUNT_ALI_USER_INFO code, which the next branch handles.
                        if (result!=null&&result.getStatus()==1&&!DateTextUtils.isBlank(result.getMessage())) {
                            //执行授权
                            AlipayAuthHelper alipayAuthHelper=new AlipayAuthHelper(MineMenuSafeActivity.this);
                            alipayAuthHelper.authorize(result.getData(), getHandler(), HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.ACCOUNT_ALI_USER_INFO));
                        }
                    }else if (msg.what == HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.ACCOUNT_ALI_USER_INFO)) {
                        Result result= (Result) msg.obj;
                        // Only a successful binding is kept. Creates the third-party record on
                        // first binding, so the setter below has a target.
                        if (result!=null&&result.getStatus()==1) {
                            if(AccountManager.accountModel.getThirdAccount()==null) {
                                AccountManager.accountModel.setThirdAccount(new ThirdAccountModel());
                            }
                            AccountManager.accountModel.getThirdAccount().setAlipay(result.getData());
                            alipayText.setText(R.string.binding);
                        }
                        // Any non-null result's message is toasted, success or not.
                        if (result!=null) ToastUtils.showToast(MineMenuSafeActivity.this,result.getMessage());
                    }else if (msg.what == HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.ACCOUNT_WECHAT_AUTH)) {
                        // msg.obj must be a Boolean, because the cast unboxes it and a null would
                        // throw a NullPointerException. On false, the label and the row state stay
                        // as they were.
                        boolean wxBindSuccess= (boolean) msg.obj;
                        if(wxBindSuccess){
                            wechatText.setText(R.string.binding);
                            wechatLayout.setEnabled(true);
                            ToastUtils.showResToast(MineMenuSafeActivity.this,R.string.wechat_binding_success);
                        }else {
                            ToastUtils.showResToast(MineMenuSafeActivity.this,R.string.wechat_binding_failed);
                        }
                    }else if (msg.what == HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.ACCOUNT_UNBIND_ALIPAY)) {
                        //解绑支付宝
                        Result result = (Result) msg.obj;

                        // The toast shows for any non-null result; the label and the model change
                        // only on status 1.
                        if (result != null) ToastUtils.showToastWithDuration(MineMenuSafeActivity.this, result.getMessage(), 2000);
                        if (result != null && result.getStatus() == 1) {
                            alipayText.setText(R.string.un_binding);
                            // The record is known to exist because the unbind request is only sent
                            // when it does. onResume derives the label from this stored value, so
                            // after the next resume the row reads unbound only if the returned
                            // data is blank.
                            AccountManager.accountModel.getThirdAccount().setAlipay(result.getData());
                        }
                    }else if (msg.what == HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.ACCOUNT_UNBIND_WECHAT)) {
                        //解绑微信
                        Result result = (Result) msg.obj;

                        if (result != null) ToastUtils.showToastWithDuration(MineMenuSafeActivity.this, result.getMessage(), 2000);
                        if (result != null && result.getStatus() == 1) {
                            wechatText.setText(R.string.un_binding);
                            // Same as the Alipay case, applied to the WeChat value and label.
                            AccountManager.accountModel.getThirdAccount().setWx(result.getData());
                        }
                    }
                }
            };
        }
    }

    /**
     * Drops pending messages and clears the static reference. No later message then reaches this
     * destroyed activity's views, and the next onCreate builds a fresh handler.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(messageHandler !=null){
            messageHandler.removeCallbacksAndMessages(null);
            messageHandler =null;
        }
    }

    /**
     * Runs after onCreate and again on each return from another screen. It re-enables the password
     * row and recomputes both labels from the model, so bindings changed elsewhere are shown.
     */
    @Override
    protected void onResume() {
        super.onResume();

        modifyPwdLayout.setEnabled(true);

        if(AccountManager.accountModel.getThirdAccount()!=null&&!DateTextUtils.isBlank(AccountManager.accountModel.getThirdAccount().getAlipay())){
            alipayText.setText(R.string.binding);
        }
        else {
            alipayText.setText(R.string.un_binding);
        }
        if(AccountManager.accountModel.getThirdAccount()!=null&&!DateTextUtils.isBlank(AccountManager.accountModel.getThirdAccount().getWx())){
            wechatText.setText(R.string.binding);
        }
        else {
            wechatText.setText(R.string.un_binding);
        }
    }

    /**
     * Requires wxApi to be set, as the WeChat tap does just before calling this. Scope
     * snsapi_userinfo asks for user-info authorization, and WeChat returns state "binding" with
     * the response, so the receiver can tell this request apart.
     */
    private void sendWxAuthRequest() {
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "binding";
        wxApi.sendReq(req);
    }
}
