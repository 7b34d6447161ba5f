/*
 * Help menu screen with four help rows and a contact link. Each row opens
 * MineMenuCommonWebActivity with a "style" string extra naming that row, from "help1" to "help4".
 * The contact link opens a dialog that shows a contact string, and the back button finishes the
 * screen.
 */
package com.lanvevio.master.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.lanvevio.master.R;
import com.lanvevio.master.common.MyAppCompatActivity;

public class MineMenuHelpLoginActivity extends MyAppCompatActivity {

    private ImageButton backButton;
    private ViewGroup helpLayout1;
    private ViewGroup helpLayout2;
    private ViewGroup helpLayout3;
    private ViewGroup helpLayout4;
    private TextView contactText;

    /**
     * All six views come from activity_mine_menu_help_login, so bindViews must run after
     * setContentView and before any listener is set.
     */
    private void bindViews(){
        backButton = findViewById(R.id.btnBack);
        helpLayout1 = findViewById(R.id.layoutHelp1);
        helpLayout2 = findViewById(R.id.layoutHelp2);
        helpLayout3 = findViewById(R.id.layoutHelp3);
        helpLayout4 = findViewById(R.id.layoutHelp4);
        contactText = findViewById(R.id.tvContact);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_menu_help_login);
        bindViews();

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The four help rows differ only in their style value. Adding a row needs a matching view
        // in the layout, a field bound in bindViews and its own style value here.
        helpLayout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MineMenuHelpLoginActivity.this, MineMenuCommonWebActivity.class);
                // MineMenuCommonWebActivity learns which row was tapped only through this string
                // extra.
                intent.putExtra("style", "help1");
                startActivity(intent);
            }
        });

        helpLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MineMenuHelpLoginActivity.this, MineMenuCommonWebActivity.class);
                intent.putExtra("style", "help2");
                startActivity(intent);
            }
        });

        helpLayout3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MineMenuHelpLoginActivity.this, MineMenuCommonWebActivity.class);
                intent.putExtra("style", "help3");
                startActivity(intent);
            }
        });

        helpLayout4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MineMenuHelpLoginActivity.this, MineMenuCommonWebActivity.class);
                intent.putExtra("style", "help4");
                startActivity(intent);
            }
        });

        contactText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on each tap. The contact text is a plain TextView, set as
                // the dialog's custom view under the contact_us title, with only a confirm button.
                SweetAlertDialog contactAlertDialog = new SweetAlertDialog(MineMenuHelpLoginActivity.this);
                contactAlertDialog.setTitleText(R.string.contact_us);
                TextView contact = new TextView(MineMenuHelpLoginActivity.this);
                contact.setText(R.string.bobo_web);
                contactAlertDialog.setCustomView(contact);
                contactAlertDialog.setConfirmText(MineMenuHelpLoginActivity.this.getResources().getString(R.string.confirm));
                contactAlertDialog.show();
            }
        });
    }
}
