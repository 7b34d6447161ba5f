package com.lanvevio.master.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebViewClient;

import com.lanvevio.master.R;
import com.lanvevio.master.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** J62 the Alipay H5 pay page: nothing in the app starts H5PayDemoActivity; opened with extra "url" it shows that page. */
@RunWith(RobolectricTestRunner.class)
public class H5PayTest {
    private static final String PAGE = "http://api.server.example:8080/GoodsContents?id=gd1";

    @Before
    public void startServer() {
        TestSupport.startServer();
    }

    private static H5PayDemoActivity open(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), H5PayDemoActivity.class);
        // A null url leaves the extra out entirely, the first case noUsableUrlClosesThePage
        // checks.
        if (url != null) {
            intent.putExtra("url", url);
        }
        return Robolectric.buildActivity(H5PayDemoActivity.class, intent).setup().get();
    }

    @Test
    public void showsThePageAndFollowsItsLinks() {
        H5PayDemoActivity page = open(PAGE);
        assertEquals(PAGE, shadowOf(page.webView).getLastLoadedUrl());
        assertTrue(page.webView.getSettings().getJavaScriptEnabled());

        WebViewClient client = shadowOf(page.webView).getWebViewClient();
        String next = "http://api.server.example:8080/GoodsContents?id=gd2";
        // true means the client takes the link itself, and it loads the link in the same view.
        assertTrue(client.shouldOverrideUrlLoading(page.webView, next));
        assertEquals(next, shadowOf(page.webView).getLastLoadedUrl());
        // Also claimed, but the last loaded url stays next, so this scheme is not loaded in the
        // view.
        assertTrue(client.shouldOverrideUrlLoading(page.webView, "weixin://wap/pay?x=1"));
        assertEquals(next, shadowOf(page.webView).getLastLoadedUrl());
    }

    @Test
    public void noUsableUrlClosesThePage() {
        // With no url extra the activity finishes during setup.
        assertTrue(open(null).isFinishing());

        H5PayDemoActivity page = open("ftp://example/pay");
        assertNull(shadowOf(page.webView).getLastLoadedUrl());
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(page.getString(R.string.error_missing_h5_pay_url), shadowOf(error).getMessage().toString());
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click's effects are run by idling the main looper before isFinishing is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
    }
}
