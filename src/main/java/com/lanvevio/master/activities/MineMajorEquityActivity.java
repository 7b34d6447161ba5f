/*
 * Shows only values the caller put in the intent; nothing is loaded from the server here.
 */
package com.lanvevio.master.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanvevio.master.R;
import com.lanvevio.master.common.MyAppCompatActivity;
import com.lanvevio.master.views.ImageViewEx;

import app.config.ApiUrls;

/**
 * 我的权益：显示头像 "icon"、昵称 "nick"、等级 "level" 和保证金 "wallet"（分）。
 */
public class MineMajorEquityActivity extends MyAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_major_equity);

        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Missing string extras leave their text views empty. A missing "wallet" shows 0.00, and
        // 12345 shows 123.45 after the division by 100.
        Intent intent = getIntent();
        ImageViewEx headIcon = findViewById(R.id.ivHeadIcon);
        // The head image URL is built from the "icon" extra by ApiUrls.buildFullUrl, and
        // ImageViewEx is given the default head drawable alongside it.
        headIcon.loadImage(ApiUrls.buildFullUrl("anjia", intent.getStringExtra("icon"), "!user_head"),
                "user_head", R.drawable.ic_common_default_head_128px);
        ((TextView) findViewById(R.id.tvNick)).setText(intent.getStringExtra("nick"));
        ((TextView) findViewById(R.id.tvLevel)).setText(intent.getStringExtra("level"));
        ((TextView) findViewById(R.id.tvEarnestMoney)).setText(String.format("%.2f", intent.getLongExtra("wallet", 0) / 100f));
    }
}
