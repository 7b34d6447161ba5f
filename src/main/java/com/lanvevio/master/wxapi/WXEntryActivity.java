package com.lanvevio.master.wxapi;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.lanvevio.master.activities.MasterLoginPwdPageActivity;
import com.lanvevio.master.activities.MineMenuSafeActivity;
import com.lanvevio.master.common.HandlerManager;
import com.lanvevio.master.fragments.mine.MineFragment;
import com.lanvevio.master.models.Result;
import com.lanvevio.master.models.account.ThirdAccountModel;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import api.AccountManager;
import app.config.AppConfig;
import util.LocationHelper;
import util.PermissionUtils;
import util.ToastUtils;

/**
 * WeChat hands its answer to a sign-in request (SendAuth.Resp: code and state) to this class of
 * the app. State "binding" (account security screen) binds the WeChat account; state "login"
 * (password login page) asks the open id for the code and logs in with it. A cancelled or denied
 * answer sends nothing. The screen closes once the server has answered.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private AccountManager accountManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        accountManager = new AccountManager(this);
        // Replies from AccountManager arrive here. msg.what names the request and msg.obj carries
        // its Result.
        accountManager.setHandler(new Handler() {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                handleReply(msg.what, (Result) msg.obj);
            }
        });
        // Nothing will call back for an intent WeChat does not handle, so the screen closes at
        // once.
        if (!WXAPIFactory.createWXAPI(this, AppConfig.getWxAppId(), true).handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests from WeChat are not served; the screen just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only a sign-in answer has a state. Any other answer gets null and closes below.
        String state = resp instanceof SendAuth.Resp ? ((SendAuth.Resp) resp).state : null;
        // A cancelled or denied answer closes the screen without calling the server.
        if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
            finish();
        } else if ("binding".equals(state)) {
            // This cast holds because state is non-null only for a SendAuth.Resp.
            accountManager.wechatAuth(((SendAuth.Resp) resp).code);
        } else if ("login".equals(state)) {
            accountManager.fetchWechatOpenId(((SendAuth.Resp) resp).code);
        } else {
            finish();
        }
    }

    private void handleReply(int what, Result result) {
        // A missing result, or any status other than 1, counts as a failure.
        boolean ok = result != null && result.getStatus() == 1;
        if (what == HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.ACCOUNT_WECHAT_AUTH)) {
            // The account keeps the WeChat value the server bound; the security screen reads
            // only whether it was bound.
            if (ok) {
                if (AccountManager.accountModel.getThirdAccount() == null) {
                    AccountManager.accountModel.setThirdAccount(new ThirdAccountModel());
                }
                AccountManager.accountModel.getThirdAccount().setWx(result.getData());
            }
            // Without a handler the outcome is not passed on, but the screen still closes.
            if (MineMenuSafeActivity.getHandler() != null) {
                MineMenuSafeActivity.getHandler().obtainMessage(what, ok).sendToTarget();
            }
        } else if (what == HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.ACCOUNT_WECHAT_OPENID) && ok) {
            sendThirdPartyLogin(result.getData());
            return;
        } else if (what == HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.ACCOUNT_THIRD_LOGIN) && ok) {
            // The login is saved before MineFragment is told, so the fragment receives the account
            // that was just filled.
            MasterLoginPwdPageActivity.saveLogin(this, result);
            if (MineFragment.getHandlerInstance() != null) {
                MineFragment.getHandlerInstance().obtainMessage(what, AccountManager.accountModel).sendToTarget();
            }
        } else if (result != null) {
            ToastUtils.showToast(this, result.getMessage());
        }
        // Every path except the open-id step closes the screen here.
        finish();
    }

    /** Sends the position as the password login does: the location when it may be had, else none. */
    private void sendThirdPartyLogin(final String openId) {
        // Both location permissions must be granted; -1 means that none is unmet.
        if (PermissionUtils.indexOfFirstUnmetPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == -1
                && PermissionUtils.indexOfFirstUnmetPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == -1) {
            LocationHelper.getInstance(this).requestLocation(true, new LocationHelper.LocationCallback() {
                @Override
                public void callback() {
                    // The login waits for the location callback, and the screen stays open until
                    // then.
                    accountManager.thirdPartyLogin("WX", openId, JSON.toJSONString(LocationHelper.getLocation()));
                }
            });
        } else {
            // An empty string stands for "no position".
            accountManager.thirdPartyLogin("WX", openId, "");
        }
    }
}
