/*
 * Help page viewer: the "style" extra selects one of six bundled asset pages together with a
 * matching fixed Chinese title. A missing or unrecognised style leaves the WebView empty and the
 * title as the layout defines it.
 */
package com.lanvevio.master.activities;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lanvevio.master.R;
import com.lanvevio.master.common.MyAppCompatActivity;

//帮助说明页面
public class MineMenuCommonWebActivity extends MyAppCompatActivity {
    public ImageButton backButton;
    public WebView webView ;
    public TextView titleText;
    public final void bindViews(){
        backButton = findViewById(R.id.btnBack) ;
        webView = findViewById(R.id.webView);
        titleText = findViewById(R.id.tvTitle);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_menu_common_web);
        bindViews();
        // Set before the style is read, so the screen can be closed even when no page loads.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        String style = getIntent().getStringExtra("style");
        // A switch on a null String throws NullPointerException, so the null case is filtered out
        // first.
        if(style != null){
            switch (style){
                // help1 to help4 map to help1.html to help4.html, while "working" and "service"
                // use differently named files, workingStart.html and serviceStart.html.
                case "help1":
                    webView.loadUrl("file:///android_asset/help1.html");
                    titleText.setText("忘记密码了，无法进入APP");
                    break;
                case "help2":
                    webView.loadUrl("file:///android_asset/help2.html");
                    titleText.setText("如何更换密码");
                    break;
                case "help3":
                    webView.loadUrl("file:///android_asset/help3.html");
                    titleText.setText("忘记实名认证了怎么办");
                    break;
                case "help4":
                    webView.loadUrl("file:///android_asset/help4.html");
                    titleText.setText("有哪几种登录方式");
                    break;
                case "working":
                    webView.loadUrl("file:///android_asset/workingStart.html");
                    titleText.setText("如何开启工作状态");
                    break;
                case "service":
                    webView.loadUrl("file:///android_asset/serviceStart.html");
                    titleText.setText("如何进行正常接单");
                    break;

            }
        }
    }
}
