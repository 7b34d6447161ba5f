/*
 * Shows one of three bundled HTML pages in a WebView, picked by the "name" intent extra, and sets
 * the matching title. A missing or unknown name leaves the WebView empty, and the back button
 * closes the screen.
 */
package com.lanvevio.master.activities;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lanvevio.master.R;
import com.lanvevio.master.common.MyAppCompatActivity;

public class GeneralAgreementActivity extends MyAppCompatActivity{

    public ImageButton backButton;
    public WebView webView;
    public TextView titleView;

    /**
     * This must run after setContentView, since findViewById searches the current content view.
     */
    public final void initViews(){
        backButton = findViewById(R.id.btnBack);
        webView = findViewById(R.id.webView);
        titleView = findViewById(R.id.tvTitle);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ceneral_agreement);
        initViews();

        String name = getIntent().getStringExtra("name");
        // With a WebViewClient set, links clicked in the page load inside this WebView instead of
        // being handed to another app.
        webView.setWebViewClient(new WebViewClient());
        if(name != null){
            switch (name){
                case "authed":
                    webView.loadUrl("file:///android_asset/authed.html");
                    titleView.setText(getString(R.string.authed_agreement));
                    break;
                case "useAccess":
                    webView.loadUrl("file:///android_asset/useAccess.html");
                    titleView.setText(getString(R.string.use_access));
                    break;
                // The privacy case sets no title, so the title view keeps whatever text the layout
                // gives it.
                case "privacy":
                    webView.loadUrl("file:///android_asset/privacy.html");
                    break;
            }
        }
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
