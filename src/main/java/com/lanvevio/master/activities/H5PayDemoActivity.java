/*
 * Opens the network URL from the "url" extra in a WebView built in code, with JavaScript, DOM
 * storage and cookies turned on. Each navigation inside the page goes through H5PayWebViewClient,
 * which first offers the URL to the Alipay SDK's PayTask interceptor and otherwise loads it in
 * place. Back steps through the page history before closing, and onDestroy tears the WebView down.
 */
package com.lanvevio.master.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;
import com.lanvevio.master.R;

import com.alipay.sdk.util.H5PayResultModel;

public class H5PayDemoActivity extends Activity {
    public WebView webView;

    @Override
    public void finish() {

        super.finish();
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
    }

    @Override
    public void onBackPressed() {

        // Back steps through the page history, and the screen closes only when no history is left.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle;
        try {
            bundle = getIntent().getExtras();
        } catch (Exception e) {
            finish();
            return;
        }
        // Missing extras, or an error while reading them, close the screen before any view is
        // built.
        if (bundle == null) {
            finish();
            return;
        }

        String url;
        try {
            url = bundle.getString("url");
        } catch (Exception e) {
            finish();
            return;
        }
        // An empty or non-network URL shows an error dialog, but the setup below still runs. The
        // guarded load is skipped, so a blank WebView sits behind the dialog until confirm closes
        // the screen.
        if (TextUtils.isEmpty(url) || !URLUtil.isNetworkUrl(url)) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.error)
                    .setMessage(R.string.error_missing_h5_pay_url)
                    .setPositiveButton(R.string.confirm,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            }
                    ).show();
        }
        // requestWindowFeature must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout contentView = new LinearLayout(getApplicationContext());
        android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        contentView.setOrientation(LinearLayout.VERTICAL);
        setContentView(contentView, params);
        webView = new WebView(getApplicationContext());
        // The same params object is reused, and weight 1 lets the WebView fill the vertical
        // LinearLayout.
        params.weight = 1;
        webView.setVisibility(View.VISIBLE);
        contentView.addView(webView, params);

        WebSettings webSetting = webView.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        CookieManager.getInstance().setAcceptCookie(true);
        // Third-party cookies are enabled per WebView, so this call needs the WebView to exist
        // already.
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        webSetting.setDomStorageEnabled(true);
        webView.setVerticalScrollbarOverlay(true);
        webView.setWebViewClient(new H5PayWebViewClient());
        if (URLUtil.isNetworkUrl(url)) {
            webView.loadUrl(url);
        }
        // Remote debugging of the page content is turned on only when the app is built as
        // debuggable.
        if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // removeAllViews and destroy release the WebView. Errors from destroy are ignored, and the
        // field is cleared afterwards.
        if (webView != null) {
            webView.removeAllViews();
            try {
                webView.destroy();
            } catch (Throwable e) {

            }
            webView = null;
        }
    }

    public class H5PayWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, String url) {
            // Any URL not starting with "http" is consumed without loading, and that prefix also
            // covers "https".
            if (!(url.startsWith("http") || url.startsWith("https"))) {
                return true;
            }

            // payInterceptorWithUrl returns true when the SDK takes the URL over, and its result
            // callback can then send the page on to a return URL.
            if (new PayTask(H5PayDemoActivity.this).payInterceptorWithUrl(url,
                    true, new H5PayCallback() {

                        @Override
                        public void onPayResult(final H5PayResultModel result) {
                            final String url = result.getReturnUrl();
                            if (!TextUtils.isEmpty(url)) {

                                // WebView calls must run on the UI thread, so the load of the
                                // return URL is posted there.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        view.loadUrl(url);
                                    }
                                });
                            }
                        }
                    })) {
                return true;
            }

            // Otherwise the URL is loaded explicitly and true is returned, which has the same
            // effect as letting the WebView load it itself.
            view.loadUrl(url);
            return true;
        }
    }
}
