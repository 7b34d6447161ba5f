/*
 * Displays one of two local HTML pages from the app's assets, chosen by the "name" extra that
 * MineMenuAboutActivity sends. The title keeps its layout text for the privacy page and is
 * replaced only for "useAccess".
 */
package com.lanvevio.master.activities;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lanvevio.master.R;

public class MineMenuAboutPrivacyActivity extends AppCompatActivity {
    public WebView webView ;
    public ImageButton backButton ;
    public TextView titleText ;
    public final void bindViews(){
        webView = findViewById(R.id.webView);
        backButton = findViewById(R.id.btnBack);
        titleText = findViewById(R.id.tvTitle);
    }
    public String pageName ;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_menu_about_privacy);
        bindViews();
        pageName = getIntent().getStringExtra("name") ;
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        webView.setWebViewClient(new WebViewClient());
        //打开本地assets中的页面
            if (pageName!= null && pageName.equals("privacy")) {
            webView.loadUrl("file:///android_asset/privacy.html");
        }else if(pageName != null && pageName.equals("useAccess")){
                webView.loadUrl("file:///android_asset/useAccess.html");
                titleText.setText(getResources().getText(R.string.use_access));
        }else{
                // Any other or missing name returns here, so nothing loads and the remaining setup
                // below is skipped.
                return;
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
