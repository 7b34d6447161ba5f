/*
 * Shows a share card for the signed-in account: a QR code for a download link that carries the
 * account id, the nickname, a masked phone number, the head image and a certification badge. All
 * of these are filled once in onCreate from AccountManager.accountModel, and are left as laid out
 * when it is null. Tapping the save area captures the screen, saves it as screen_shot_master.jpg,
 * hands the path to ImageSaveUtils.scanFile and shows a success toast. Below API 30 it may first
 * request write storage permission under request code 3, and a grant resumes the save by clicking
 * the save area again.
 */
package com.lanvevio.master.activities;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lanvevio.master.R;
import com.lanvevio.master.common.MyAppCompatActivity;
import com.lanvevio.master.views.ImageViewEx;

import app.config.ApiUrls;

import api.AccountManager;

import util.ImageSaveUtils;
import util.PermissionUtils;
import util.QrCodeUtils;
import util.ScreenshotUtils;
import util.ToastUtils;

public class MineMenuShareActivity extends MyAppCompatActivity {
    public ImageButton backButton;
    public ImageViewEx qrCodeImage,headIcon;
    public TextView nickText,telText;
    public ImageView certBadge;
    public ViewGroup saveLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_menu_share);
        bindViews();

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        if(AccountManager.accountModel!=null){
            String url="http://download.example:8080/Download/?id="+AccountManager.accountModel.getId()
                    +"&referee="+AccountManager.accountModel.getId()+"&type=W";
            // The account id fills both the id and the referee parameters, and the link is encoded
            // into an 800 by 800 bitmap.
            Bitmap bitmap=QrCodeUtils.createQrCode(url,800,800);
            qrCodeImage.setImageBitmap(bitmap);
            nickText.setText(AccountManager.accountModel.getNick());
            if(AccountManager.accountModel.getTel()!=null&&!AccountManager.accountModel.getTel().isEmpty()){
                // For numbers of 11 or more characters, the first 3 and everything from index 7
                // onward are kept, e.g. 13812345678 becomes 138****5678. Shorter numbers keep only
                // the first character; an empty number is not shown.
                if(AccountManager.accountModel.getTel().length()>=11){
                    telText.setText(AccountManager.accountModel.getTel().substring(0,3)+"****"+AccountManager.accountModel.getTel().substring(7));
                }else{
                    telText.setText(AccountManager.accountModel.getTel().charAt(0)+"****");
                }
            }
            final String imageUrl= ApiUrls.buildFullUrl("anjia",AccountManager.accountModel.getIcon(),"!user_head");
            // The image URL is built by ApiUrls and passed with the head_icon external files
            // directory as the local path and the default head drawable.
            headIcon.loadImage(imageUrl,getExternalFilesDir("head_icon").getPath(),R.drawable.ic_common_default_head_128px);
            // GONE rather than INVISIBLE, so the badge of an account that is not certified takes
            // no space.
            if(AccountManager.accountModel.isAuthed()){
                certBadge.setVisibility(View.VISIBLE);
            }else{
                certBadge.setVisibility(View.GONE);
            }
        }

        saveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From API 30 onward the save goes ahead without the storage permission check.
                if(Build.VERSION.SDK_INT<30){
                    if(!"screen_shot_master.jpg".startsWith(getExternalFilesDir("")+"") && PermissionUtils.indexOfFirstUnmetPermission(MineMenuShareActivity.this,Manifest.permission.WRITE_EXTERNAL_STORAGE)>-1){
                        // Returns without saving; the save is retried in
                        // onRequestPermissionsResult only if the user grants the permission.
                        PermissionUtils.requestPermissionsWithCode(MineMenuShareActivity.this,3,Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        return;
                    }
                }
                Bitmap bitmap= ScreenshotUtils.captureScreen(MineMenuShareActivity.this);
                String filePath= ImageSaveUtils.saveBitmap(MineMenuShareActivity.this,bitmap,"screen_shot_master.jpg");
                ImageSaveUtils.scanFile(MineMenuShareActivity.this,filePath);
                ToastUtils.showToast(MineMenuShareActivity.this,"保存图片成功");
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 3 matches the one used by the save listener. A grant replays the click so
        // the whole save path runs again, while a denial does nothing.
        if(requestCode==3){
            if(grantResults.length>0 && grantResults[0]==PackageManager.PERMISSION_GRANTED){
                saveLayout.performClick();
            }
        }
    }

    public final void bindViews(){
        backButton=findViewById(R.id.btnBack);
        certBadge=findViewById(R.id.ivCert);
        headIcon=findViewById(R.id.ivHeadIcon);
        qrCodeImage=findViewById(R.id.ivQRCode);
        nickText=findViewById(R.id.tvUserNick);
        telText=findViewById(R.id.tvUserTel);
        saveLayout=findViewById(R.id.layoutSave);
    }
}
