/*
 * Collects a user's real-name identity data (name, 18-digit ID number and photos of both card
 * sides) and submits it as a certification request. Card images come from the camera capture or
 * from a gallery pick that is run through the same recognizer; each result is written to a JPEG
 * and uploaded, and the returned media id is stored as the image view's tag. One Handler, created
 * in onCreate, receives the upload, media-category, fetched-record and submit results. The fields
 * cardSide and frontSide, set by the image click menus, decide which side the recognizer reads and
 * which view an upload lands in. On start the activity requests the media category and the
 * existing record; fillForm uses the record to prefill the form and lock or unlock it.
 */
package com.lanvevio.master.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;


import cn.pedant.SweetAlert.SweetAlertDialog;

import com.alibaba.fastjson.JSON;
import com.lanvevio.master.R;
import com.lanvevio.master.common.HandlerManager;
import com.lanvevio.master.common.MyAppCompatActivity;
import com.lanvevio.master.fragments.mine.MineFragment;
import com.lanvevio.master.models.Result;
import com.lanvevio.master.models.account.GetRealNameCertModel;
import com.lanvevio.master.models.account.NewRealNameCertModel;
import com.lanvevio.master.models.media.MediaCenterModel;
import com.lanvevio.master.utils.FileUtil;
import com.lanvevio.master.views.ImageViewEx;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.huawei.hms.mlplugin.card.icr.cn.MLCnIcrCapture;
import com.huawei.hms.mlplugin.card.icr.cn.MLCnIcrCaptureConfig;
import com.huawei.hms.mlplugin.card.icr.cn.MLCnIcrCaptureFactory;
import com.huawei.hms.mlplugin.card.icr.cn.MLCnIcrCaptureResult;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import app.config.ApiUrls;

import api.AccountManager;
import api.CategoryRequest;

import ui.MessageAlert;

import util.PermissionUtils;
import util.DateTextUtils;
import util.ToastUtils;

public class MasterRealNameCertActivity extends MyAppCompatActivity {
    /**
     * Request code for the gallery pick, matched in onActivityResult; the all-files settings
     * screen uses the literal 2 and the camera permission request uses 34.
     */
    private static final int REQUEST_CODE_PICK_PHOTO = 254;
    //身份证前面、后面图片
    private ImageViewEx frontImageView, backImageView;
    private EditText realNameEdit, idCardEdit, startDateEdit, endDateEdit;
    private TextView statusView, verifyLogView,agreementView, submitView;
    private RadioButton confirmRadio;
    private ViewGroup topLayout;
    private Button nextButton;
    private ImageButton backButton;
    /**
     * photoFile and photoUri hold only the latest capture; the upload handler shows photoUri, so
     * it must still point at the file that was uploaded when the result arrives.
     */
    private File photoFile = null;
    private Uri photoUri = null;

    /**
     * Selects which image view gets the upload result and which one setCurrentImageEnabled
     * touches; the camera menu sets it directly, while pickImage stores it only after the storage
     * permissions pass.
     */
    private int cardSide = 0;//0正面；1反面
    /**
     * Empty until the MEDIA_GET_CATEGORY reply fills it; passed to every uploadFile call.
     */
    private String mediaCategory = "";
    private NewRealNameCertModel certModel;
    /**
     * Sent as the record id on submit; stays "0" unless fillForm copies in the fetched record's
     * id.
     */
    private String certId = "0";
    private Handler handler;
    /**
     * confirmChecked is flipped on each radio click and drives the radio's state; frontSide tells
     * the recognizer which card side to read and picks the callback branch (fill fields or check
     * expiry).
     */
    private boolean confirmChecked = false,frontSide= true;

    /**
     * Shared by the camera capture and the gallery path in onActivityResult, so both end in the
     * same fill, save and upload steps.
     */
    MLCnIcrCapture.CallBack captureCallback = new MLCnIcrCapture.CallBack() {
        @Override
        public void onSuccess(MLCnIcrCaptureResult resultIcr) {
            // Front side: the recognized name and ID number overwrite whatever the user typed.
            if (frontSide) {
                realNameEdit.setText(resultIcr.name);
                idCardEdit.setText(resultIcr.idNum);
            } else {
                //判断证件是否失效
                DateFormat df = new SimpleDateFormat(getString(R.string.id_card_format));
                //当前时间
                String nowDt = df.format(new Date(System.currentTimeMillis()));
                //证件截止时间
                String endDt = resultIcr.validDate.split("-")[1];
                Date dtNow = null;
                Date dt = null;
                try {
                    dt = df.parse(endDt);
                    dtNow = df.parse(nowDt);
                    // An expired card only shows a two-second warning; the image is still saved
                    // and uploaded below.
                    if(dt.getTime()<dtNow.getTime()){
                        ToastUtils.showToastWithDuration(MasterRealNameCertActivity.this,getString(R.string.id_card_out_time),2000);
                    }
                } catch (ParseException e) {
                    // A parse failure is only logged; no warning is shown and the upload still
                    // goes ahead.
                    e.printStackTrace();
                }
            }

            Bitmap bitmap = resultIcr.cardBitmap;
            Matrix matrix = new Matrix();
            // Only the height is scaled: a 1000 x 1000 card bitmap becomes 1000 x 633, and the
            // width stays 1000.
            matrix.setScale(1, 0.633f);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            try {
                // Each capture is written to the app's own "card" directory, named by the current
                // time in milliseconds. Earlier captures are cleared first; the last one stays
                // until the handler has shown it.
                String cardDir = getExternalFilesDir("card").getPath();
                FileUtil.clearDirectory(cardDir);
                photoFile = new File(cardDir, System.currentTimeMillis() + ".jpg");
                FileOutputStream outStream = new FileOutputStream(photoFile);
                // JPEG at quality 100, so the upload keeps the full detail of the scaled bitmap.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                photoUri = Uri.fromFile(photoFile);

                // Each upload gets a new AccountManager wired to the activity handler; the
                // handler's ACCOUNT_UPLOAD_FILE branch consumes the reply.
                AccountManager accountManager = new AccountManager(MasterRealNameCertActivity.this);
                accountManager.setHandler(handler);
                accountManager.uploadFile(photoFile.getPath(), mediaCategory);
            } catch (FileNotFoundException e) {
                // If the file can't be opened, nothing is uploaded and the user sees no message.
                e.printStackTrace();
            }
        }

        @Override
        public void onCanceled() {

        }

        @Override
        public void onFailure(int retCode, Bitmap bitmap) {
            // The failed bitmap is ignored; only a toast is shown.
            ToastUtils.showToast(MasterRealNameCertActivity.this,getString(R.string.upload_error));
        }

        @Override
        public void onDenied() {
            ToastUtils.showToast(MasterRealNameCertActivity.this,getString(R.string.upload_denied));
        }
    };
    /**
     * Loads the local file into the view with the launcher icon as placeholder and error image,
     * then tells MineFragment's handler to refresh; any exception, including from that static
     * handler, is only logged.
     */
    private void loadImage(Uri imagePath,ImageViewEx imgView) {
        try {
            Glide.with(this).load(imagePath)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .placeholder(R.mipmap.ic_launcher_round)
                    .error(R.mipmap.ic_launcher_round)
                    .into(imgView);
            //通知刷新
            MineFragment.getHandlerInstance().sendEmptyMessage(HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.REFRESH));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * 调用系统库选择图片
     */
    private void pickImage(int cardSide) {
        //先判断权限
        if (PermissionUtils.indexOfFirstUnmetPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != -1) {
            PermissionUtils.requestPermissions(this,Manifest.permission.READ_EXTERNAL_STORAGE);
        } else if (PermissionUtils.indexOfFirstUnmetPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != -1) {
            PermissionUtils.requestPermissions(this,Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else {
            this.cardSide = cardSide;
            // On API 30 and above without all-files access, the dialog sends the user to the
            // system setting with request code 2, and onActivityResult re-enters pickImage once
            // access is granted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !PermissionUtils.isStorageManagerGranted()) {
                //安卓11及以上系统
                new SweetAlertDialog(MasterRealNameCertActivity.this)
                        .setContentText("安卓11及以上系统需要文件管理权限，请先允许开通")
                        .setConfirmButton(getString(R.string.confirm), new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                Intent iManageStorage = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                                startActivityForResult(iManageStorage, 2);
                                sweetAlertDialog.dismiss();
                            }
                        })
                        .setCancelText(getString(R.string.cancel))
                        .show();
            } else {
                //打开系统相册选择图片
                Intent intentPick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // The chosen image comes back under REQUEST_CODE_PICK_PHOTO and goes through the
                // recognizer there.
                startActivityForResult(intentPick, REQUEST_CODE_PICK_PHOTO);
            }
        }
    }
    /**
     * Turns "19831212" into "1983/12/12"; a blank input or any length other than 8 returns the
     * birth already stored in the account model.
     */
    private String formatBirth(String  birth){
        if(DateTextUtils.isBlank(birth) || birth.length()!=8){
            return AccountManager.accountModel.getBirth();
        }
        return birth.substring(0, 4) + "/" +birth.substring(4,6) + "/" +birth.substring(6,8);
    }

    /**
     * Must run after setContentView and before any listener is attached, because every field here
     * is read by the later setup code.
     */
    private void bindViews(){
        submitView = findViewById(R.id.tvSubmit);
        nextButton = findViewById(R.id.btnNext);
        backButton = findViewById(R.id.btnBack);
        realNameEdit = findViewById(R.id.editRealName);
        idCardEdit = findViewById(R.id.editCode);
        startDateEdit = findViewById(R.id.editStart);
        endDateEdit = findViewById(R.id.editEnd);
        confirmRadio = findViewById(R.id.radioConfirm);
        frontImageView = findViewById(R.id.ivCardFront);
        backImageView = findViewById(R.id.ivCardBack);
        topLayout = findViewById(R.id.layoutTop);
        statusView = findViewById(R.id.tvStatus);
        agreementView = findViewById(R.id.tvRead);
        verifyLogView = findViewById(R.id.tvVerifyLog);
        // Underlines the submit text so it reads as a link.
        submitView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    }

    /**
     * Builds the submit payload from the form. An image view's Long tag is 0L from fillForm or a
     * media id from an upload; a view without a tag (no record loaded, nothing uploaded) sends 0.
     */
    private NewRealNameCertModel buildCertModel() {
        // A fresh model is built on each call; the start and end date fields are not read, and
        // expiry and authorization always go out empty.
        NewRealNameCertModel certModel = new NewRealNameCertModel();
        certModel.setToken(AccountManager.accountModel.getToken());
        certModel.setId(certId);
        certModel.setCardNum(idCardEdit.getText().toString());
        certModel.setRealName(realNameEdit.getText().toString());
        certModel.setExpStart("");
        certModel.setExpEnd("");
        certModel.setFront("" + (frontImageView.getTag() == null ? 0L : ((Long) frontImageView.getTag()).longValue()));
        certModel.setBack("" + (backImageView.getTag() == null ? 0L : ((Long) backImageView.getTag()).longValue()));
        //截取生日(8位数)，如：19831212
        if (idCardEdit.getText().toString().length() == 18) {
            // For an 18-character number such as xxxxxx19831212xxxx, substring(6, 14) gives
            // "19831212"; the shared account model's birth is updated before the request is even
            // sent.
            AccountManager.accountModel.setBirth(formatBirth(certModel.getCardNum().substring(6, 14)));
        }
        certModel.setAuthorization("");
        return certModel;
    }

    /**
     * Prefills the form from a fetched record; called only from the ACCOUNT_CERT_GET branch when
     * the reply parses to a non-null model.
     */
    private void fillForm(GetRealNameCertModel model) {
        realNameEdit.setText(model.getRealName());
        idCardEdit.setText(model.getCardNum());
        certId = model.getId();
        // Tags are reset to 0L, so images the user doesn't re-upload are submitted as 0 rather
        // than as the stored media.
        frontImageView.setTag(0L);
        backImageView.setTag(0L);

        // The stored front and back values are turned into full URLs with the "!media_center_list"
        // suffix and loaded with the not-found and error drawables.
        frontImageView.loadImage(ApiUrls.buildFullUrl("anjia",model.getFront(),"!media_center_list"),"media_center_list",R.drawable.ic_common_img_not_520px,R.drawable.ic_common_img_error_520px);
        backImageView.loadImage(ApiUrls.buildFullUrl("anjia",model.getBack(),"!media_center_list"),"media_center_list",R.drawable.ic_common_img_not_520px,R.drawable.ic_common_img_error_520px);

        statusView.setVisibility(View.VISIBLE);
        statusView.setText("当前状态："+getStatusLabel(model.getStatus()));


        // A status containing "P" (shown as certified) locks every field and image and hides
        // submit and the log; any other status unlocks them and shows the log.
        if (model.getStatus().contains("P")) {
            realNameEdit.setEnabled(false);
            idCardEdit.setEnabled(false);
            startDateEdit.setEnabled(false);
            endDateEdit.setEnabled(false);
            frontImageView.setEnabled(false);
            backImageView.setEnabled(false);
            confirmRadio.setChecked(true);
            submitView.setVisibility(View.GONE);
            verifyLogView.setVisibility(View.GONE);
        } else {
            verifyLogView.setVisibility(View.VISIBLE);
            if(model.getVerifyLog()!=null && model.getVerifyLog().size()>0){
                // Shows the reason from the last entry of the verify log, if there is one.
                verifyLogView.setText(model.getVerifyLog().get(model.getVerifyLog().size()-1).getReason());
            }
            realNameEdit.setEnabled(true);
            idCardEdit.setEnabled(true);
            startDateEdit.setEnabled(true);
            endDateEdit.setEnabled(true);
            frontImageView.setEnabled(true);
            backImageView.setEnabled(true);
            confirmRadio.setChecked(false);
            submitView.setVisibility(View.VISIBLE);
        }
        // This overrides the checked state set in both branches: the radio ends up checked
        // whenever any of the five record fields is non-null.
        confirmRadio.setChecked(model.getFront()!=null || model.getBack()!=null || model.getHold()!=null|| model.getRealName()!=null|| model.getCardNum()!=null);
    }

    /**
     * Maps status codes to Chinese labels; "V" and any unlisted code both give the uncertified
     * label.
     */
    private String getStatusLabel(String status){
        String label = "未认证";
        switch (status){
            case "V":
                label="未认证";
                break;
            case "P":
                label="认证通过";
                break;
            case "N":
                label="认证作废";
                break;
            case "F":
                label="认证失败";
                break;
            case "O":
                label="认证超时";
                break;
        }
        return label;
    }

    private void setConfirmRadio(boolean checked) {
        // Sets the radio to the given state; the click listener passes confirmChecked here.
        if (checked) {
            confirmRadio.setChecked(true);
        } else {
            confirmRadio.setChecked(false);
        }
    }

    /**
     * Any cardSide other than 0 or 1 changes nothing; the upload handler calls this with true
     * before checking the result.
     */
    private void setCurrentImageEnabled(boolean enabled) {
        switch (cardSide) {
            case 0:
                frontImageView.setEnabled(enabled);
                break;
            case 1:
                backImageView.setEnabled(enabled);
                break;
        }
    }

    /**
     * Checks in order: name, ID present, ID length 18, agreement checked; the first failure shows
     * a two-second message and stops. A 15-character ID, for example, fails the length check.
     */
    private boolean validateInput(){
        String realName = realNameEdit.getText().toString();
        String cardCode = idCardEdit.getText().toString();
        if(DateTextUtils.isBlank(realName)) {
            MessageAlert.showResourceMessage(this, R.string.please_enter_real_name, 2000);
            return false;
        }else if(DateTextUtils.isBlank(cardCode)) {
            MessageAlert.showResourceMessage(this, R.string.please_enter_id_card, 2000);
            return false;
        }else if(!DateTextUtils.isBlank(cardCode) && cardCode.length()!=18){
            MessageAlert.showResourceMessage(this, R.string.please_error18_id_card, 2000);
            return false;
        }else if(!confirmRadio.isChecked()){
            MessageAlert.showResourceMessage(this, R.string.please_read, 2000);
            return false;
        }else{
            return true;
        }
    }
    /**
     * Without camera permission this requests it with code 34 and returns;
     * onRequestPermissionsResult acts only on storage permissions, so the user has to tap again
     * after granting.
     */
    private void startCapture(MLCnIcrCapture.CallBack callBack,boolean isFront) {
        if (PermissionUtils.indexOfFirstUnmetPermission(this, Manifest.permission.CAMERA) != -1) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},34);
            return;
        }
        MLCnIcrCaptureConfig config = new MLCnIcrCaptureConfig.Factory().setFront(isFront).create();
        // The capture result arrives in the given callback; isFront tells the recognizer which
        // side of the card to expect.
        MLCnIcrCaptureFactory.getInstance().getIcrCapture(config).capture(callBack, this);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picked image is decoded and run through the recognizer with the current frontSide,
        // so its result goes through captureCallback just like a camera capture.
        if (requestCode == REQUEST_CODE_PICK_PHOTO) {
            if (resultCode == RESULT_OK) {
                //调用系统库选择的照片
                Uri originPhotoUri = data.getData();
                try {
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), originPhotoUri);
                    MLCnIcrCaptureConfig config = new MLCnIcrCaptureConfig.Factory().setFront(frontSide).create();
                    MLCnIcrCaptureFactory.getInstance().getIcrCapture(config).captureImage(bitmap, captureCallback);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == 2) {
            //授予管理权限，选择照片
            if (PermissionUtils.isStorageManagerGranted()) {
                // Retries the pick with the side stored before the user went to settings.
                pickImage(cardSide);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_master_real_name_cert);
        bindViews();
        // "cer" hides the top layout and next button and shows submit; any other value does the
        // reverse; with no extra, the layout's own visibility is kept.
        String name = getIntent().getStringExtra("name");
        if (name != null) {
            switch (name) {
                case "cer": {
                    topLayout.setVisibility(View.GONE);
                    nextButton.setVisibility(View.GONE);
                    submitView.setVisibility(View.VISIBLE);
                    break;
                }
                default: {
                    topLayout.setVisibility(View.VISIBLE);
                    submitView.setVisibility(View.GONE);
                    nextButton.setVisibility(View.VISIBLE);
                }
            }
        }
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(@NonNull View v) {
                finish();
            }
        });
        frontImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] popMenuItemList = {getString(R.string.upload_camera), getString(R.string.upload_photo)};
                AlertDialog.Builder builder = new AlertDialog.Builder(MasterRealNameCertActivity.this);
                builder.setItems(popMenuItemList, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Front menu: item 0 sets cardSide and opens the camera right away; item 1
                        // passes side 0 to pickImage, which stores it only after the permission
                        // checks pass.
                        frontSide = true;
                        if(which==0){
                            cardSide = 0;
                            startCapture(captureCallback,frontSide);
                        }else{
                            pickImage(0);
                        }
                    }
                });
                builder.create().show();
            }
        });
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(@NonNull View v) {
                String[] popMenuItemList = {getString(R.string.upload_camera), getString(R.string.upload_photo)};
                AlertDialog.Builder builder = new AlertDialog.Builder(MasterRealNameCertActivity.this);
                builder.setItems(popMenuItemList, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Same as the front menu, but for the back side with cardSide 1.
                        frontSide = false;
                        if(which==0){
                            cardSide = 1;
                            startCapture(captureCallback,frontSide);
                        }else{
                            pickImage(1);
                        }
                    }
                });
                builder.create().show();
            }
        });
        confirmRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The radio's state follows this flag, not the radio's own toggle.
                confirmChecked = !confirmChecked;
                setConfirmRadio(confirmChecked);
            }
        });
        agreementView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(@NonNull View v) {
                Intent intent = new Intent();
                intent.setClass(MasterRealNameCertActivity.this,GeneralAgreementActivity.class);
                // Opens the shared agreement screen with the "authed" extra.
                intent.putExtra("name","authed");
                MasterRealNameCertActivity.this.startActivity(intent);
            }
        });
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submits and closes right away; the ACCOUNT_REAL_NAME_CERT reply is handled only
                // while the handler still exists.
                if(validateInput()){
                    certModel = buildCertModel();
                    AccountManager accountManager = new AccountManager(MasterRealNameCertActivity.this);
                    accountManager.setHandler(handler);
                    accountManager.submitRealNameCert(certModel);
                    finish();
                }
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(@NonNull View v) {
                // Same submission as the submit link, then moves on to
                // MasterRealNamePerfectActivity.
                if (validateInput()) {
                    certModel = buildCertModel();
                    AccountManager accountManager = new AccountManager(MasterRealNameCertActivity.this);
                    accountManager.setHandler(handler);
                    accountManager.submitRealNameCert(certModel);
                    Intent intent = new Intent();
                    intent.setClass(MasterRealNameCertActivity.this, MasterRealNamePerfectActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });

        // Created once per activity; every request started here and in the capture callback posts
        // its result to this handler.
        if(handler==null) {
            handler = new Handler() {
                @Override
                public void handleMessage(@NonNull Message msg) {
                    super.handleMessage(msg);
                    // Upload reply: a message of "1" means success; the media id is the id of the
                    // first parsed entry, or 0 when the data is empty.
                    if (msg.what == HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.ACCOUNT_UPLOAD_FILE)) {
                        Result rs = (Result) msg.obj;
                        setCurrentImageEnabled(true);
                        if (rs != null && rs.getStatus() == 1) {
                            if (rs.getMessage().equals("1")) {
                                long mediaId = 0;
                                List<MediaCenterModel.MediaInfo> mediaInfoList = JSON.parseArray(rs.getData(), MediaCenterModel.MediaInfo.class);
                                if(mediaInfoList!=null && mediaInfoList.size()>0){
                                    mediaId = mediaInfoList.get(0).getId();
                                }
                                // cardSide picks the view that shows photoUri and keeps the media
                                // id that buildCertModel later sends.
                                switch (cardSide) {
                                    case 0: {
                                        loadImage(photoUri,frontImageView);
                                        frontImageView.setTag(mediaId);
                                        break;
                                    }
                                    case 1: {
                                        loadImage(photoUri,backImageView);
                                        backImageView.setTag(mediaId);
                                        break;
                                    }
                                }
                                MessageAlert.showResourceMessage(MasterRealNameCertActivity.this, R.string.modify_img_success, 800);
                            } else {
                                // Status 1 with any message other than "1" is shown as an error
                                // for two seconds.
                                MessageAlert.showMessageFor(MasterRealNameCertActivity.this, rs.getMessage(), 2000);
                            }
                        } else if (rs != null) {
                            MessageAlert.showMessageFor(MasterRealNameCertActivity.this, rs.getMessage(), 800);
                        }
                    } else if (msg.what == HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.MEDIA_GET_CATEGORY)) {
                        Result rs = (Result) msg.obj;
                        if (rs != null && rs.getStatus() == 1) {
                            // Stored for later uploads; the request is sent from onCreate only
                            // while this is empty.
                            mediaCategory = rs.getData();
                        } else if (rs != null) {
                            MessageAlert.showMessageFor(MasterRealNameCertActivity.this, rs.getMessage(), 2000);
                        }
                    } else if (msg.what == HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.ACCOUNT_CERT_GET)) {
                        Result rs = (Result) msg.obj;
                        if (rs != null && rs.getStatus() == 1) {
                            // A successful reply is parsed into the record model and, if not null,
                            // used to prefill the form.
                            GetRealNameCertModel model = JSON.parseObject(rs.getData(), GetRealNameCertModel.class);
                            if (model != null) {
                                fillForm(model);
                            }
                        } else if (rs != null) {
                            MessageAlert.showMessageFor(MasterRealNameCertActivity.this, rs.getMessage(), 2000);
                        }
                    } else if (msg.what == HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.ACCOUNT_REAL_NAME_CERT)) {
                        Result rs = (Result) msg.obj;
                        if (rs != null && rs.getStatus() == 1) {
                            String status = rs.getData();
                            // The submit reply's data is a status code; only "P" changes state, by
                            // marking the shared account as authed, while the other known codes
                            // only toast and unknown ones are ignored.
                            switch (status) {
                                case "U":
                                    Toast.makeText(MasterRealNameCertActivity.this, R.string.cert_not_success, Toast.LENGTH_SHORT).show();
                                    break;
                                case "P":
                                    AccountManager.accountModel.setAuthed(true);
                                    Toast.makeText(MasterRealNameCertActivity.this, R.string.certified, Toast.LENGTH_SHORT).show();
                                    break;
                                case "N":
                                    Toast.makeText(MasterRealNameCertActivity.this, R.string.cert_void, Toast.LENGTH_SHORT).show();
                                    break;
                                case "F":
                                    Toast.makeText(MasterRealNameCertActivity.this, R.string.cert_filed, Toast.LENGTH_SHORT).show();
                                    break;
                                case "O":
                                    Toast.makeText(MasterRealNameCertActivity.this, R.string.cert_timeout, Toast.LENGTH_SHORT).show();
                                    break;
                                default:
                                    break;
                            }
                        } else if (rs != null) {
                            MessageAlert.showMessageFor(MasterRealNameCertActivity.this, rs.getMessage(), 2000);
                        }
                    }
                }
            };
        }
        // Both startup requests need a logged-in account model; the category is asked for under
        // the name "Card".
        if (mediaCategory.equals("") && AccountManager.accountModel != null) {
            CategoryRequest categoryRequest = new CategoryRequest(this);
            categoryRequest.setHandler(handler);
            categoryRequest.getMediaCategory("Card");
        }
        if (AccountManager.accountModel != null) {
            AccountManager accountManager = new AccountManager(this);
            accountManager.setHandler(handler);
            // The fetched record comes back as ACCOUNT_CERT_GET and prefills the form.
            accountManager.fetchCert();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Drops pending messages and the handler reference when the activity goes away.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first permission and its result are checked; a granted storage permission
        // re-enters pickImage with the stored cardSide to request the next one or open the picker.
        if (permissions.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) || permissions[0].equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                //允许时的逻辑
                pickImage(cardSide);
            }
        }
    }
}
