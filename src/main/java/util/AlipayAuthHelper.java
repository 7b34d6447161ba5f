package util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.AuthTask;
import com.alipay.sdk.app.PayTask;

import java.util.Map;

import api.AccountManager;

/**
 * Runs the Alipay SDK's authorisation and payment, which block, on a worker thread.
 */
public class AlipayAuthHelper {

    private final Activity activity;

    public AlipayAuthHelper(Context context) {
        // The context must be an Activity: both Alipay tasks are built on it, and any other
        // context throws ClassCastException here.
        this.activity = (Activity) context;
    }

    /**
     * Asks Alipay to authorise with the server-signed authInfo. On success the auth code goes to the server
     * (AccountManager.bindCode), whose reply reaches handler as what; otherwise the user is told it failed.
     */
    public void authorize(final String authInfo, final Handler handler, final int what) {
        // authV2 blocks until the user comes back from Alipay, so it must not run on the main
        // thread.
        new Thread(() -> {
            Map<String, String> result = new AuthTask(activity).authV2(authInfo, true);
            String text = result.get("result");
            // Both the overall status "9000" and the result text's result_code "200" are needed;
            // otherwise authCode stays "" and the failure toast is shown.
            final String authCode = "9000".equals(result.get("resultStatus")) && "200".equals(field(text, "result_code"))
                    ? field(text, "auth_code") : "";
            final String memo = result.get("memo");
            // Runs on the handler's thread, so bindCode and the toast do not run on the worker
            // thread.
            handler.post(() -> {
                if (!DateTextUtils.isBlank(authCode)) {
                    AccountManager accountManager = new AccountManager(activity);
                    accountManager.setHandler(handler);
                    accountManager.bindCode(authCode, what);
                } else {
                    ToastUtils.showToast(activity, DateTextUtils.isBlank(memo) ? "支付宝授权失败" : memo);
                }
            });
        }).start();
    }

    /** Pays the server-signed order; the user is told whether it was paid. */
    public void pay(final String orderInfo) {
        // Taken before the thread starts, so the toast does not rely on the activity once Alipay
        // returns.
        final Context app = activity.getApplicationContext();
        new Thread(() -> {
            Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
            final boolean paid = "9000".equals(result.get("resultStatus"));
            final String memo = result.get("memo");
            new Handler(Looper.getMainLooper()).post(() -> ToastUtils.showToast(app,
                    paid ? "支付成功" : DateTextUtils.isBlank(memo) ? "支付失败" : memo));
        }).start();
    }

    /** Value of key in an Alipay result text such as "success=true&auth_code=X&result_code=200"; "" if absent. */
    static String field(String result, String key) {
        if (result != null) {
            for (String part : result.split("&")) {
                if (part.startsWith(key + "=")) {
                    // Skips "key=" and strips quotes: in "a=1&auth_code=\"X\"", key auth_code
                    // gives X.
                    return part.substring(key.length() + 1).replace("\"", "");
                }
            }
        }
        return "";
    }
}
