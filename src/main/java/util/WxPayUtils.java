package util;

import android.content.Context;

import com.lanvevio.master.R;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.config.AppConfig;

public class WxPayUtils {

    /**
     * Hands the order to WeChat Pay. Without WeChat installed the user is told so and nothing is
     * sent.
     */
    public static void sendPay(Context context, PayReq req) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, AppConfig.getWxAppId(), true);
        // Registered before the install check and the request, which go out under this app id.
        api.registerApp(AppConfig.getWxAppId());
        // Checked before sendReq, so nothing is handed over without WeChat.
        if (!api.isWXAppInstalled()) {
            ToastUtils.showResToast(context, R.string.no_wechat);
            return;
        }
        api.sendReq(req);
    }
}
