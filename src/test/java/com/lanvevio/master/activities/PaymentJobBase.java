package com.lanvevio.master.activities;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.lanvevio.master.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import app.config.AppConfig;




/** Shared set-up of the wallet, deposit and payment-binding tests: apps on the phone. */
public abstract class PaymentJobBase extends AccountJobBase {

    /** Puts an app with this package name on the phone; its signature is not the payment company's. */
    protected void installApp(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // A one-byte signature, so it can never match the payment company's.
        info.signatures = new Signature[]{new Signature(new byte[]{1})};
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** WeChat's part: it answers the app's sign-in request of this state with a code (errCode: what the user did). */
    protected WXEntryActivity wechatAnswers(String state, String code, int errCode) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        resp.state = state;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        // The response is addressed to this app's WeChat app id.
        args.content = "weixin://sendresp?appid=" + AppConfig.getWxAppId();
        args.bundle = bundle;
        MMessageActV2.send(app, args);
        // The intent the send started gets WeChat's token extra, then it is delivered to
        // WXEntryActivity as WeChat's answer.
        Intent answer = shadowOf(app).getNextStartedActivity().putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        return launch(WXEntryActivity.class, answer);
    }
}
