/*
 * Shows one skill certificate so the user can add a new one or view and delete an existing one,
 * depending on the "type" and "model" extras passed in the launching intent. A single Handler
 * receives the results of four background requests (category lookup, photo upload, add, delete)
 * and updates the screen or finishes with RESULT_OK. The photo path runs gallery pick (request
 * 254), then system crop (255), then upload. The upload returns the stored image value that the
 * save button later sends with the name, level and number. The category must arrive before an
 * upload can be tagged with it.
 */
package com.lanvevio.master.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;


import cn.pedant.SweetAlert.SweetAlertDialog;

import com.alibaba.fastjson.JSON;
import com.lanvevio.master.R;
import com.lanvevio.master.common.HandlerManager;
import com.lanvevio.master.common.MyAppCompatActivity;
import com.lanvevio.master.models.Result;
import com.lanvevio.master.models.account.MasterCertModel;
import com.lanvevio.master.models.media.MediaCenterModel;
import com.lanvevio.master.utils.FileUtil;
import com.lanvevio.master.views.ImageViewEx;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.util.List;

import app.config.ApiUrls;

import api.AccountManager;
import api.CategoryRequest;

import util.PermissionUtils;
import util.ToastUtils;
import ui.MessageAlert;

/**
 * 我的特长
 * 技艺认证 添加、查看、编辑
 */
public class MineMajorMasterSkillsCertDetailActivity extends MyAppCompatActivity {

    public ImageButton backBtn;
    public Button saveBtn;
    public TextView delView;
    public TextView titleTextView;
    public TextView verifyTextView;
    public TextView noImageTextView;
    public EditText nameEditText;
    public EditText levelEditText;
    public EditText idEditText;
    public ImageViewEx certImageView;

    public Handler handler;
    /**
     * Certificate passed in as the "model" extra; null when the screen is opened to add a new
     * certificate.
     */
    public MasterCertModel certModel;
    /**
     * Destination of the crop step; replaced on each crop request and, on Android R and above,
     * moved into the external cache once cropping succeeds.
     */
    public File cropFile = null;
    /**
     * Overwritten in onCreate by the "type" extra; only the value "add" makes the form editable
     * and shows the save button.
     */
    public String mode = "edit";

    /**
     * URI of the cropped file that was last uploaded, used to show the local copy once the upload
     * succeeds.
     */
    public Uri imageUri = null;
    /**
     * Media category returned by the category request and passed to uploadFile; stays empty until
     * that response arrives.
     */
    public String category = "";
    /**
     * Server value of the uploaded photo taken from the first upload result entry; sent with
     * addCert, and still empty if no upload has succeeded.
     */
    public String uploadedImage = "";

    /**
     * Filled by validateForm from the text fields just before addCert reads them.
     */
    public String certName;
    public String certLevel;
    public String certId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_major_master_skills_cert_detail);

        // 界面UI控件绑定
        bindViews();

        // 组织认证，认证数据
        certModel = (MasterCertModel) getIntent().getSerializableExtra("model");

        if (certModel != null) {

            // Existing certificates start read-only; the fields are enabled again below only when
            // mode is "add".
            nameEditText.setText(certModel.getName());
            levelEditText.setText(certModel.getGrading());
            idEditText.setText(certModel.getCertNum());

            // 默认显示为不能编辑
            if (certModel.getImg() == null) {
                certImageView.setVisibility(View.GONE);
                noImageTextView.setVisibility(View.VISIBLE);
            } else {
                certImageView.setVisibility(View.VISIBLE);
                noImageTextView.setVisibility(View.GONE);

                // Drops everything up to and including the first colon before the URL is built, so
                // "abc:dir/x.jpg" becomes "dir/x.jpg"; a value without a colon is used as is.
                int pos = certModel.getImg().indexOf(":");
                String imgUrl = certModel.getImg();
                if (pos >= 0) {
                    imgUrl = certModel.getImg().substring(pos + 1);
                }
                certImageView.loadImage(ApiUrls.buildFullUrl("anjia", imgUrl, "!media_center_list"), "media_center_list", R.drawable.ic_common_img_not_520px, R.drawable.ic_common_img_error_520px);
            }

            // Verify 0, 1 and 2 map to pending, approved and failed; any other value leaves the
            // text and colour from the layout.
            if (certModel.getVerify() == 0) {
                verifyTextView.setTextColor(getColor(R.color.black));
                verifyTextView.setText(R.string.approvaling); //审核中
            } else if (certModel.getVerify() == 1) {
                verifyTextView.setTextColor(getColor(R.color.anjiaColorPrimary));
                verifyTextView.setText(R.string.approval); //已认证
            } else if (certModel.getVerify() == 2) {
                verifyTextView.setTextColor(getColor(R.color.red));
                verifyTextView.setText(R.string.approval_failed); //认证失败
            }

            nameEditText.setEnabled(false);
            levelEditText.setEnabled(false);
            idEditText.setEnabled(false);
            certImageView.setEnabled(false);
        }

        // Read after the model is shown so that "add" can override the read-only state set above.
        mode = getIntent().getStringExtra("type");

        // 设置界面样式，添加为可编辑
        // 查看为不可编辑，默认不可编辑，设置可以编辑
        if (mode.equals("add")) {
            titleTextView.setText(R.string.cert_add);
            nameEditText.setEnabled(true);
            levelEditText.setEnabled(true);
            idEditText.setEnabled(true);
            certImageView.setEnabled(true);
            verifyTextView.setVisibility(View.GONE);
            delView.setVisibility(View.GONE);
        } else {
            titleTextView.setText(R.string.cert_look);
            saveBtn.setVisibility(View.GONE);
            verifyTextView.setVisibility(View.VISIBLE);
            delView.setVisibility(View.VISIBLE);
        }

        // 返回按钮
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               finish();
            }
        });

        // 点击证件照片，选择照片
        certImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGallery();
            }
        });

        // 保存
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // validateForm also copies the field texts into certName, certLevel and certId,
                // which the call below depends on.
                if (!validateForm()) {
                    return;
                }

                AccountManager accountManager = new AccountManager(MineMajorMasterSkillsCertDetailActivity.this);
                // Listeners read the handler field at click time, so they get the Handler assigned
                // further down even though they are registered first.
                accountManager.setHandler(handler);
                accountManager.addCert(certName, certLevel, certId, uploadedImage);
            }
        });

        // 删除职业技能认证
        delView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SweetAlertDialog alertDialog = new SweetAlertDialog(MineMajorMasterSkillsCertDetailActivity.this, SweetAlertDialog.WARNING_TYPE);
                alertDialog.setContentText(getString(R.string.if_delete));
                alertDialog.setConfirmText(getString(R.string.confirm));
                alertDialog.setCancelText(getString(R.string.cancel));
                alertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        AccountManager accountManager = new AccountManager(MineMajorMasterSkillsCertDetailActivity.this);
                        accountManager.setHandler(handler);
                        // The certificate is identified by its number from the passed-in model, so
                        // this path relies on a model being present.
                        accountManager.deleteCert(certModel.getCertNum());
                        alertDialog.dismiss();
                    }
                });
                alertDialog.show();
            }
        });

        // The Handler must exist before the category request below and before any upload, since
        // each request is given this reference to post its result to.
        if (handler == null) {
            handler = new Handler() {
                @Override
                public void handleMessage(@NonNull Message message) {
                    super.handleMessage(message);

                    if (message.what == HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.ACCOUNT_UPLOAD_FILE)) {
                        // 上传文件，返回结果
                        Result result = (Result)message.obj;
                        // Success needs both status 1 and a message of "1"; status 1 with another
                        // message shows that message, and a null result or other status shows a
                        // generic upload error.
                        if (result != null && result.getStatus() == 1) {
                            if (result.getMessage().equals("1")) {
                                // 使用本地保存文件地址显示图片
                                showImage(imageUri);

                                // 上传成功后，清空本地缓存目录
                                FileUtil.clearDirectory(getExternalFilesDir("head_icon").getPath());

                                List<MediaCenterModel.MediaInfo> mediaList = JSON.parseArray(result.getData(), MediaCenterModel.MediaInfo.class);
                                // Only the first entry's value is kept; an empty or null list
                                // leaves the previous uploadedImage unchanged.
                                if (mediaList != null && mediaList.size() > 0) {
                                    uploadedImage = mediaList.get(0).getValue();
                                }

                                MessageAlert.showResourceMessage(MineMajorMasterSkillsCertDetailActivity.this, R.string.add_cert_success, 2000L);

                            } else {
                                MessageAlert.showMessageFor(MineMajorMasterSkillsCertDetailActivity.this, result.getMessage(), 2000L);
                            }
                        } else {
                            MessageAlert.showMessageFor(MineMajorMasterSkillsCertDetailActivity.this, "上传证件照片错误", 2000L);
                        }


                    } else if (message.what == HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.MEDIA_GET_CATEGORY)) {
                        // 请求图片分类
                        Result result = (Result)message.obj;
                        if (result != null && result.getStatus() == 1) {
                            // Stored raw and later passed to uploadFile as the category.
                            category = result.getData();
                        } else {
                            MessageAlert.showMessageFor(MineMajorMasterSkillsCertDetailActivity.this, "请求图片分类错误", 2000L);
                        }

                    } else if (message.what == HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.MASTER_ADD_CERT)) {
                        // 添加职业技能认证
                        // 添加证书，返回结果
                        Result result = (Result)message.obj;
                        // On success the whole Result is returned to the caller in the "result"
                        // extra and the screen closes; a failure with a Result shows its message
                        // for three seconds and keeps the screen open.
                        if (result != null && result.getStatus() == 1) {
                            Intent resultIntent = new Intent();
                            resultIntent.putExtra("result", result);
                            setResult(RESULT_OK, resultIntent);


                            MineMajorMasterSkillsCertDetailActivity.this.finish();
                        } else if (result != null) {
                            ToastUtils.showToastWithDuration(MineMajorMasterSkillsCertDetailActivity.this, result.getMessage(), 3000);
                        }
                    } else if (message.what == HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.MASTER_CERT_DEL)) {
                        // 删除职业技能认证
                        Result result = (Result)message.obj;
                        // Unlike adding, the screen finishes after every delete response; only
                        // success sets RESULT_OK, and a failure message is shown for 800 ms just
                        // before closing.
                        if (result != null && result.getStatus() == 1) {

                            Intent resultIntent = new Intent();
                            resultIntent.putExtra("result", result);
                            setResult(RESULT_OK, resultIntent);

                        } else if (result != null) {
                            MessageAlert.showMessageFor(MineMajorMasterSkillsCertDetailActivity.this, result.getMessage(), 800L);
                        }

                        MineMajorMasterSkillsCertDetailActivity.this.finish();
                    }
                }
            };
        }

        // Requested only when no category is held yet and an account is signed in; otherwise
        // category stays empty for uploads.
        if (category.equals("") && AccountManager.localAccount != null) {
            // 请求图片分类
            CategoryRequest categoryRequest = new CategoryRequest(this);
            categoryRequest.setHandler(handler);
            categoryRequest.getMediaCategory("User");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Drops queued messages and clears the field so results that arrive after the screen
            // is gone are not handled through it.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 254 is the gallery pick started by openGallery; its result is forwarded at once
        // to the system crop activity, whose result returns as 255.
        if (requestCode == 254 && resultCode == RESULT_OK) { // 语句：在图库中选择图片
            Uri uri = data.getData();

                Intent intent = new Intent("com.android.camera.action.CROP");

                intent.setDataAndType(uri, "image/*");

                intent.putExtra("crop", "true");
                intent.putExtra("scale", true); // 是否保持比例
                // Width 1 to height 1.58 keeps the crop box in the shape of an ID card; the output
                // size is then fixed at 600 by 600.
                intent.putExtra("aspectX", 1);
                // 裁剪区域，宽/高比例，控制裁剪区域不变形
                intent.putExtra("aspectY", 1.58);
                // 控制图片的输出尺寸，固定输出区域，输出图片尺寸宽/高比例
                intent.putExtra("outputX", 600);
                intent.putExtra("outputY", 600);

                // 获取裁剪后图片,使用uri指定输出
                intent.putExtra("return-data", false);
                // This deletes any earlier crop file and makes a new timestamped file in the
                // external cache directory. It must run before EXTRA_OUTPUT is built from
                // cropFile.
                createImageFile();

                // On Android R and above the crop output is redirected to a millisecond-named file
                // in the public Pictures folder, replacing the cache file made just above.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

                    String picPath =  Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath();
                    cropFile = new File(picPath, ""+ (System.currentTimeMillis()) + ".jpg");
                }

                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse("file://"+cropFile));
                intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

                startActivityForResult(intent, 255); // 255 标记请求裁剪图片
        }
        else if (requestCode == 255 && resultCode == RESULT_OK) { // 语句：裁剪图片确认成功后，上传裁剪后的图片
            // Any exception in moving or uploading the file is printed and the upload is skipped,
            // with no message to the user.
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    // 移到外部缓存目录下
                    File saveFile = new File(getExternalCacheDir(), cropFile.getName());
                    File saveDir = saveFile.getParentFile();
                    if (!saveDir.exists()) {
                        saveFile.mkdirs();
                    }
                    // Removes a leftover file with the same name so the rename can take its place.
                    if (saveFile.exists()) {
                        saveFile.delete();
                    }

                    // If the rename fails, the cropped file stays in Pictures and is uploaded
                    // from there.
                    if (cropFile.renameTo(saveFile)) {
                        // After a successful rename the field points at the cache copy, which is
                        // the path uploaded and shown.
                        cropFile.delete();
                        cropFile = saveFile;
                    }
                }

                // The upload is given the plain file path from this URI and the category held at
                // this moment.
                imageUri = Uri.fromFile(cropFile);

                AccountManager accountManager = new AccountManager(this);
                accountManager.setHandler(handler);
                accountManager.uploadFile(imageUri.getPath(), category);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first requested permission and its result are checked; if it was one of the two
        // storage permissions and was granted, the gallery is opened again.
        if (permissions.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (permissions[0].equals("android.permission.WRITE_EXTERNAL_STORAGE") ||
                    permissions[0].equals("android.permission.READ_EXTERNAL_STORAGE")) {
                openGallery();
            }
        }
    }

    /**
     * Loads the URI into the certificate view, with the launcher icon as placeholder and error
     * image; load failures are printed and ignored.
     */
    public final void showImage(Uri uri) {
        try {
            Glide.with(this)//
                    .load(uri) //
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .placeholder(R.mipmap.ic_launcher_round)
                    .error(R.mipmap.ic_launcher_round)
                    .into(certImageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //选择图片，跳转到相册
    public final void openGallery() {
        // A result of -1 means the read permission is already held; any other index triggers the
        // request, and a grant comes back through onRequestPermissionsResult.
        int pos = PermissionUtils.indexOfFirstUnmetPermission(this, "android.permission.READ_EXTERNAL_STORAGE");
        if (pos != -1) {
            PermissionUtils.requestPermissions(this, "android.permission.READ_EXTERNAL_STORAGE");
        } else {
            // The picked image returns to onActivityResult with request code 254.
            Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, 254);
        }
    }

    /**
     * Deletes the previous crop file if one exists, then names a new one after the current time in
     * milliseconds in the external cache, so repeated crops do not reuse a name.
     */
    public final void createImageFile() {
        try {
            if (cropFile != null && cropFile.exists()) {
                cropFile.delete();
            }

            cropFile = new File(this.getExternalCacheDir(), ""+ (System.currentTimeMillis()) + ".jpg");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run before anything in onCreate touches the view fields, since they are all null until
     * bound here.
     */
    public final void bindViews() {
        delView= findViewById(R.id.tvDel);
        titleTextView= findViewById(R.id.tvTitle);
        verifyTextView = findViewById(R.id.tvVerify);
        noImageTextView= findViewById(R.id.tvNoImg);
        nameEditText = findViewById(R.id.editCertName);
        levelEditText = findViewById(R.id.editCertLevel);
        idEditText = findViewById(R.id.editCertId);
        saveBtn = findViewById(R.id.btnSave);
        backBtn = findViewById(R.id.btnBack);
        certImageView = findViewById(R.id.ivCertImg);
    }

    /**
     * Checks name, level and number in that order and stops at the first empty one with an 800 ms
     * message. Text is not trimmed, so a field of spaces passes. The photo is not checked.
     */
    public final boolean validateForm() {
        certName = nameEditText.getText().toString();
        certLevel = levelEditText.getText().toString();
        certId = idEditText.getText().toString();
        if (certName.isEmpty()) {
            MessageAlert.showResourceMessage(MineMajorMasterSkillsCertDetailActivity.this, R.string.cert_name_detail, 800L);
            return false;
        }

        if (certLevel.isEmpty()) {
            MessageAlert.showResourceMessage(MineMajorMasterSkillsCertDetailActivity.this, R.string.cert_level_detail, 800L);
            return false;
        }

        if (certId.isEmpty()) {
            MessageAlert.showResourceMessage(MineMajorMasterSkillsCertDetailActivity.this, R.string.cert_id_detail, 800L);
            return false;
        }

        return true;
    }
}
