/*
 * Shows the app's version name and opens either the "privacy" or the "useAccess" page in
 * MineMenuAboutPrivacyActivity, telling it which through the "name" extra. Each row disables
 * itself when tapped so repeated taps cannot start several copies, and onResume re-enables both
 * rows when the user comes back.
 */
package com.lanvevio.master.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lanvevio.master.R;
import com.lanvevio.master.common.MyAppCompatActivity;
import com.lanvevio.master.utils.AppUpdateUtil;

public class MineMenuAboutActivity extends MyAppCompatActivity {
    public TextView  versionText;
    public ImageButton backButton ;
    public ViewGroup privacyLayout;
    public ViewGroup useAccessLayout;
    public final void bindViews(){
        backButton = findViewById(R.id.btnBack);
        privacyLayout = findViewById(R.id.layoutPrivacy) ;
        useAccessLayout = findViewById(R.id.layoutUseAccess);
        versionText = findViewById(R.id.tvVersion);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_menu_about);
        bindViews();
        //获取版本信息并显示
        AppUpdateUtil.VersionInfo version = AppUpdateUtil.getVersionInfo(this);
        // The label is "version " followed by the version name that AppUpdateUtil reads for this
        // app.
        versionText.setText("version " + version.getVersionName());

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        privacyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stays disabled until onResume, so a quick second tap before the new screen
                // appears does nothing.
                view.setEnabled(false);
                Intent intent = new Intent() ;
                intent.setClass(MineMenuAboutActivity.this, MineMenuAboutPrivacyActivity.class) ;
                // The receiving activity picks its asset page from this exact string; any other
                // value makes it load nothing.
                intent.putExtra("name", "privacy");
                startActivity(intent);
            }
        });
        useAccessLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setEnabled(false);
                Intent intent = new Intent() ;
                intent.setClass(MineMenuAboutActivity.this, MineMenuAboutPrivacyActivity.class) ;
                intent.putExtra("name", "useAccess");
                startActivity(intent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on first start as well as after returning from the page screen, undoing the disable
        // done in the click handlers.
        privacyLayout.setEnabled(true);
        useAccessLayout.setEnabled(true);
    }
}
