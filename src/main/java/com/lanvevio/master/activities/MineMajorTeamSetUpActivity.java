/*
 * Team-creation screen whose confirm button shows a success dialog saying the team was created; no
 * request is made here. The back button and the dialog's confirm button both finish the activity,
 * returning to the screen that started it.
 */
package com.lanvevio.master.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.lanvevio.master.R;
import com.lanvevio.master.common.MyAppCompatActivity;

/**
 * 主页-我-大师团队-创建团队
 *
 */
public class MineMajorTeamSetUpActivity extends MyAppCompatActivity {

    public ImageButton backButton;
    public Button confirmButton;

    public final void bindViews(){
        this.backButton = this.findViewById(R.id.btnBack);
        this.confirmButton = this.findViewById(R.id.btnConfirm);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_mine_major_team_set_up);

        bindViews();

        //返回
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //确认按钮
        this.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final SweetAlertDialog alert = new SweetAlertDialog(MineMajorTeamSetUpActivity.this,SweetAlertDialog.SUCCESS_TYPE);
                alert.setContentText("创建成功");
                // Confirming finishes the whole activity, not just the dialog, so the user lands
                // back on the team list.
                alert.setConfirmButton(R.string.confirm, new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog dialog) {
                        finish();
                    }
                });
                alert.show();
            }
        });
    }
}
