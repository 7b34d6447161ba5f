/*
 * Shows the signed-in account's profile (avatar, user name, nick, sex, birth date, address and
 * introduction) and lets the user edit each field. Nick, address and introduction are edited in a
 * separate editor screen started for a result. Sex and birth date are picked in dialogs on this
 * screen. Edits collect in modifyInfo and set dataChanged, and finish() copies them to
 * AccountManager.accountModel and sends them to the server. The avatar goes through gallery pick,
 * crop and upload, and the upload reply and the icon category code, which is fetched in onCreate,
 * both arrive through handler.
 */
package com.lanvevio.master.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;


import cn.pedant.SweetAlert.SweetAlertDialog;

import com.alibaba.fastjson.JSON;
import com.lanvevio.master.R;
import com.lanvevio.master.common.HandlerManager;
import com.lanvevio.master.common.MyAppCompatActivity;
import com.lanvevio.master.fragments.mine.MineFragment;
import com.lanvevio.master.models.Result;
import com.lanvevio.master.models.account.AccountModel;
import com.lanvevio.master.models.account.ModifyInfoModel;
import com.lanvevio.master.models.media.MediaCenterModel;
import com.lanvevio.master.utils.FileUtil;
import com.lanvevio.master.views.ImageViewEx;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import app.config.ApiUrls;

import api.AccountManager;
import api.CategoryRequest;

import util.PermissionUtils;
import util.DateTextUtils;

import ui.MessageAlert;

/**
 * 用户信息修改界面
 */

public class MasterRealNamePerfectActivity extends MyAppCompatActivity {

    /**
     * These view fields are null until bindViews runs in onCreate, so every method that touches
     * them needs onCreate to have run first.
     */
    public ImageButton backButton;        // 返回
    public Button submitButton;           // 完成
    public ViewGroup topLayout;           // 标题栏
    public TextView titleText;            // 标题

    public ImageViewEx headImage;         // 头像
    public ImageView userNameIcon;        // 用户名图标
    public ViewGroup headImgLayout;       // 头像修改布局
    public ViewGroup userNameLayout;      // 用户名
    public TextView userNameText;         // 用户名文本
    public ViewGroup nickLayout;          // 昵称布局
    public TextView nickText;             // 昵称
    public ViewGroup sexLayout;           // 性别布局
    public TextView sexText;              // 性别
    public ViewGroup birthLayout;         // 出生日期布局
    public TextView birthText;            // 出生日期
    public ViewGroup addrLayout;          // 地址布局
    public TextView addrText;             // 地址
    public ViewGroup introduceLayout;     // 个人简介布局
    public TextView introduceText;        // 个人简介


    /**
     * Working copy of the editable profile fields, seeded from AccountManager.accountModel in
     * onCreate; editor results and dialog picks are written here, and the shared account model
     * only receives them in finish.
     */
    public ModifyInfoModel modifyInfo;     // 修改信息模型
    /**
     * Set by the nick, address and introduction results and by the sex and date pickers; an avatar
     * upload does not set it, because the avatar goes through its own request.
     */
    public boolean dataChanged;            // 数据是否修改过

    /**
     * Parses the account's stored birth and formats the value put into modifyInfo, while
     * dateFormat formats and parses the text shown in birthText; both patterns come from string
     * resources.
     */
    public SimpleDateFormat serverDateFormat;    // 服务器日期时间格式
    public SimpleDateFormat dateFormat;          // 日期格式
    /**
     * Filled in onCreate in the order male, female, other; a list index plus one is the sex code
     * stored, so index 0 gives code 1, matching the 1/2/3 mapping in refreshInfo.
     */
    public final List<String> sexOptions = new ArrayList<>();  // 性别可选项

    /**
     * Target file for the cropper's output; resetPhotoFile replaces it, and on Android R and above
     * it moves to the public Pictures directory and then back into the external cache.
     */
    public File photoFile = null;          // 头像临时文件
    public Uri photoUri = null;            // 头像URI
    public String extraText = "";
    /**
     * Stays empty until the MEDIA_GET_CATEGORY reply arrives; its value is sent with every avatar
     * upload.
     */
    public String iconCategory = "";       // 图标分类编码

    /**
     * Receives the avatar upload and media category replies; it is created in onCreate and set to
     * null in onDestroy.
     */
    public Handler handler;

    /**
     * 对象终止事件
     */
    @Override
    public void finish() {

        // 返回上级页面
        super.finish();

        // 如果资料发生变化
        if (dataChanged && AccountManager.accountModel != null) {

            // 更新客户端账户信息
            AccountManager.accountModel.setNick(modifyInfo.getNick());
            // The edits are copied into the shared account model here, so anything reading
            // AccountManager.accountModel sees them at once; user name and icon are not part of
            // modifyInfo and are left alone.
            AccountManager.accountModel.setSex(modifyInfo.getSex());
            AccountManager.accountModel.setBirth(modifyInfo.getBirth());
            AccountManager.accountModel.setAddr(modifyInfo.getAddr());
            AccountManager.accountModel.setPersonality(modifyInfo.getPersonality());

            // 向服务发送修改资料的请求
            AccountManager manager = new AccountManager(this);
            // The reply goes to MineFragment's handler rather than this activity's handler, which
            // onDestroy clears once the activity closes.
            manager.setHandler(MineFragment.getHandlerInstance());
            manager.modifyInfo(modifyInfo);
        }
    }

    /**
     * 重置头像文件
     */
    public final void resetPhotoFile() {
        // Deletes the previous temp file if there is one and names a new one in the external cache
        // as <millis>.jpg; the file is only named, not created. If an exception is thrown,
        // photoFile keeps its old value.
        try {
            if (photoFile != null && photoFile.exists()) {
                photoFile.delete();
            }
            photoFile = new File(this.getExternalCacheDir(), System.currentTimeMillis() + ".jpg");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新用户头像
     * @param value 图片uri
     */
    public final void loadHeadImage(Uri value) {
        try {
            // Glide loads the local image into headImage and shows the round launcher icon both
            // while loading and on error.
            Glide.with(this).load(value).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.mipmap.ic_launcher_round).error(R.mipmap.ic_launcher_round).into(headImage);
            // The REFRESH message tells MineFragment to redraw with the new avatar.
            MineFragment.getHandlerInstance().sendEmptyMessage(HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.REFRESH));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 回调事件
     * @param requestCode 请求代码
     * @param resultCode 结果代码
     * @param data 数据
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Request codes: 11 is the user name screen, 12 nick, 5 address, 4 introduction, 0xfe
        // gallery pick, 0xff crop and 2 the all-files settings screen. Results that are not
        // RESULT_OK do nothing, except code 2, which checks the permission instead of the result
        // code.
        super.onActivityResult(requestCode, resultCode, data);

        // 修改用户名
        if (requestCode == 11 && resultCode == Activity.RESULT_OK) {
            // Nothing is read from the result; the views are rebuilt from
            // AccountManager.accountModel, and dataChanged is not set.
            refreshInfo();
        }
        // 修改昵称
        else if (requestCode == 12 && resultCode == Activity.RESULT_OK) {
            dataChanged = true;
            // The editor returns its text under the "data" extra, the same key used to pass the
            // current value in.
            modifyInfo.setNick(data.getStringExtra("data"));
            nickText.setText(modifyInfo.getNick());
        }
        // 修改联系地址
        else if (requestCode == 5 && resultCode == Activity.RESULT_OK) {
            dataChanged = true;
            modifyInfo.setAddr(data.getStringExtra("data"));
            addrText.setText(modifyInfo.getAddr());
        }
        // 修改个人简介
        else if (requestCode == 4 && resultCode == Activity.RESULT_OK) {
            dataChanged = true;
            modifyInfo.setPersonality(data.getStringExtra("data"));
            introduceText.setText(modifyInfo.getPersonality());
        }
        // 系统图库选取事件
        else if (requestCode == 0xfe && resultCode == Activity.RESULT_OK) {
            // The crop request asks for a square 400x400 image with 1:1 aspect; return-data false
            // makes the cropper write to the "output" uri instead of returning a bitmap in the
            // extras.
            Uri avatarUri = data.getData();
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(avatarUri, "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("scale", true);
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 400);
            intent.putExtra("outputY", 400);
            intent.putExtra("return-data", false);

            // 重置临时文件
            resetPhotoFile();

            // 安卓R及以上输出到公共图片目录
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // On Android R and above the output target moves to the public Pictures directory,
                // and this new name replaces the cache file resetPhotoFile just named.
                String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath();
                photoFile = new File(path, System.currentTimeMillis() + ".jpg");
            }

            intent.putExtra("output", Uri.parse("file://" + photoFile));
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            // The cropped image comes back under request code 0xff.
            startActivityForResult(intent, 0xff);
        }
        // 处理裁剪结果
        else if (requestCode == 0xff && resultCode == Activity.RESULT_OK) {
            try {

                // 安卓R及以上将裁剪结果移到缓存目录
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    // Moves the crop output from Pictures into the external cache under the same
                    // name. A stale file with that name is deleted first so it cannot block
                    // renameTo. If the rename fails, photoFile stays in Pictures and is uploaded
                    // from there.
                    File outputFile = new File(this.getExternalCacheDir(), photoFile.getName());
                    if (!outputFile.getParentFile().exists()) {
                        outputFile.mkdirs();
                    }

                    if (outputFile.exists())  {
                        outputFile.delete();
                    }

                    if (photoFile.renameTo(outputFile)) {
                        photoFile.delete();
                        photoFile = outputFile;
                    }
                }

                // 记录图片URI
                photoUri = Uri.fromFile(photoFile);

                // 上传头像
                AccountManager manager = new AccountManager(this);
                // The ACCOUNT_UPLOAD_FILE reply is posted to this activity's handler.
                manager.setHandler(handler);

                // 向服务器发送请求
                manager.uploadFile(photoUri.getPath(), iconCategory);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // 处理文件管理权限
        else if (requestCode == 2 && PermissionUtils.isStorageManagerGranted()) {
            // Reached after returning from the all-files settings screen with access granted; the
            // pick starts again.
            pickImage();
        }
    }

    /**
     * 创建事件
     * @param savedInstanceState 参数
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters here: the date formats and views must exist before refreshInfo, which uses
        // both.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_master_real_name_perfect);

        // 初始化对象
        serverDateFormat = new SimpleDateFormat(getResources().getString(R.string.server_date_format));
        dateFormat = new SimpleDateFormat(getResources().getString(R.string.date_format));

        // 设置可选项
        sexOptions.add(getResources().getString(R.string.male));
        sexOptions.add(getResources().getString(R.string.female));
        sexOptions.add(getResources().getString(R.string.other));

        // 绑定控件
        bindViews();

        // 刷新资料
        refreshInfo();

        // An extra "name" of "head" hides the title bar and submit button, and any other value
        // shows them; with no extra, the layout's own visibility is kept.
        String layoutName = getIntent().getStringExtra("name");
        if (layoutName != null) {
            if (layoutName.equals("head")) {
                topLayout.setVisibility(View.GONE);
                submitButton.setVisibility(View.GONE);
            } else {
                topLayout.setVisibility(View.VISIBLE);
                submitButton.setVisibility(View.VISIBLE);
            }
        }

        // A missing "title" extra passes null, which TextView shows as empty text.
        String currentTitle = getIntent().getStringExtra("title");
        setTitleText(currentTitle);

        // 初始化资料模型
        modifyInfo = new ModifyInfoModel();
        // Needs AccountManager.accountModel to be non-null when the screen opens.
        modifyInfo.setNick(AccountManager.accountModel.getNick());
        modifyInfo.setSex(AccountManager.accountModel.getSex());
        modifyInfo.setBirth(AccountManager.accountModel.getBirth());
        modifyInfo.setAddr(AccountManager.accountModel.getAddr());
        modifyInfo.setPersonality(AccountManager.accountModel.getPersonality());

        // 返回事件
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back and submit both just call finish, which is where edits are saved and sent.
                finish();
            }
        });

        // 完成事件
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 修改头像事件
        headImgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 防止反复点击
                v.setEnabled(false);

                // pickImage re-enables this layout itself, so it is only disabled for the duration
                // of the click.
                pickImage();
            }
        });

        // 修改用户名事件
        userNameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 防止反复点击
                v.setEnabled(false);

                // 如果尚未设置用户名，允许设置用户名
                if (!AccountManager.accountModel.isUnamed()) {
                    // 显示设置用户名提示信息
                    SweetAlertDialog dialog = new SweetAlertDialog(MasterRealNamePerfectActivity.this, SweetAlertDialog.WARNING_TYPE);
                    // The warning is only shown when isUnamed() is false; confirming opens the
                    // user name screen with code 11. Either way the layout stays disabled until
                    // onResume re-enables it.
                    dialog.setContentText(getString(R.string.username_only_change));
                    dialog.setConfirmButton(R.string.confirm, new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {

                            sweetAlertDialog.dismissWithAnimation();

                            Intent intent = new Intent();
                            intent.setClass(MasterRealNamePerfectActivity.this, MasterRealNameInfoNameActivity.class);
                            startActivityForResult(intent, 11);
                        }
                    });
                    dialog.show();
                }
            }
        });

        // 昵称事件
        nickLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 防止反复点击
                v.setEnabled(false);

                Intent intent = new Intent();
                intent.setClass(MasterRealNamePerfectActivity.this, MineMajorMasterInfoEditTextActivity.class);
                // These extras set up the shared editor for a nick: single line, empty text not
                // allowed, at most 20 characters.
                intent.putExtra("title", getString(R.string.change_nick));
                intent.putExtra("data", modifyInfo.getNick());
                intent.putExtra("singleLine", true);
                intent.putExtra("hint", getString(R.string.enter_nick));
                intent.putExtra("allowNull", false);
                intent.putExtra("comment", getString(R.string.enter_nick_max_number));
                intent.putExtra("maxLength", 20);
                startActivityForResult(intent, 12);
            }
        });

        // 个人简介
        introduceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 防止反复点击
                v.setEnabled(false);

                Intent intent = new Intent();
                intent.setClass(MasterRealNamePerfectActivity.this, MineMajorMasterInfoEditTextActivity.class);
                // Only title, current text and hint are passed, so the editor's own defaults apply
                // to everything else.
                intent.putExtra("title", getString(R.string.person_introduce));
                intent.putExtra("data", modifyInfo.getPersonality());
                intent.putExtra("hint", getString(R.string.person_enter_introduce));
                startActivityForResult(intent, 4);
            }
        });

        // 地址事件
        addrLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 防止反复点击
                v.setEnabled(false);

                Intent intent = new Intent();
                intent.setClass(MasterRealNamePerfectActivity.this, MineMajorMasterInfoEditTextActivity.class);
                // Same shared editor as the introduction, returning under code 5.
                intent.putExtra("title", getString(R.string.edit_contact_addr));
                intent.putExtra("data", modifyInfo.getAddr());
                intent.putExtra("hint", getString(R.string.please_enter_contact_addr));
                startActivityForResult(intent, 5);
            }
        });

        // 选择性别事件
        sexLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sex is picked in a single-choice dialog rather than another screen, and this
                // layout is never disabled on click.
                AlertDialog.Builder builder = new AlertDialog.Builder(MasterRealNamePerfectActivity.this);
                builder.setTitle(R.string.please_sel_sex);

                // Pre-checks the option whose label equals the shown text; for example, if the
                // text equals the female label, index 1 is checked. Blank or unmatched text leaves
                // -1, so nothing is checked.
                String currentValue = sexText.getText().toString();
                int selectedIndex = -1;
                if (!DateTextUtils.isBlank(currentValue)) {
                    for(int index = 0; index < sexOptions.size(); ++index) {
                        if (sexOptions.get(index).equals(currentValue)) {
                            selectedIndex = index;
                        }
                    }
                }

                // 转化成数组
                final String[] items = new String[sexOptions.size()];
                sexOptions.toArray(items);

                builder.setSingleChoiceItems(items, selectedIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        String currentText = items[which];
                        sexText.setText(currentText);
                        dataChanged = true;
                        // which runs from 0 to 2 and becomes code 1 to 3, so picking "other"
                        // stores 3; the shown label is taken straight from items.
                        modifyInfo.setSex(which + 1);
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        });

        // 修改生日事件
        birthLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 获取当前日期
                String currentValue = birthText.getText().toString();

                // The picker starts at the shown date parsed with dateFormat, or at today minus 20
                // years when the text is blank; if parsing fails, the exception is printed and no
                // dialog opens.
                try {
                    // 获取当前日期
                    final Calendar calendar = Calendar.getInstance();
                    if (!DateTextUtils.isBlank(currentValue)) {
                        // 将日期设置为当前值
                        calendar.setTime(dateFormat.parse(currentValue));
                    } else {
                        calendar.setTime(new Date());
                        calendar.add(Calendar.YEAR, -20);
                    }
                    // 创建弹框
                    DatePickerDialog dialog = new DatePickerDialog(MasterRealNamePerfectActivity.this,
                            new DatePickerDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                                    // DatePicker months are 0-based like Calendar's, so they pass
                                    // straight through.
                                    calendar.set(year, month, dayOfMonth);
                                    Date newDate = calendar.getTime();

                                    // One Date gives two strings: the display form for birthText
                                    // and the server form stored in modifyInfo.
                                    birthText.setText(
                                            dateFormat.format(newDate));

                                    dataChanged = true;
                                    modifyInfo.setBirth(
                                            serverDateFormat.format(newDate));
                                }
                            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                    dialog.show();

                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        });

        if (handler == null) {
            // Built only once; with no Looper argument, the Handler binds to the looper of the
            // thread running onCreate.
            handler = new Handler() {
                @Override
                public void handleMessage(@NonNull Message msg) {
                    super.handleMessage(msg);

                    // 处理上传文件
                    if (msg.what == HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.ACCOUNT_UPLOAD_FILE)) {
                        Result result = (Result)msg.obj;
                        if (result != null && result.getStatus() == 1) {
                            if (result.getMessage().equals("1")) {

                                // 更新头像图片
                                loadHeadImage(photoUri);
                                // Empties the head_icon directory that refreshInfo gives headImage
                                // as its cache, so the old avatar file is not reused.
                                FileUtil.clearDirectory(MasterRealNamePerfectActivity.this.getExternalFilesDir("head_icon").getPath());

                                List<MediaCenterModel.MediaInfo> dataItems = JSON.parseArray(result.getData(), MediaCenterModel.MediaInfo.class);
                                if (dataItems != null && dataItems.size() > 0) {
                                    // The first media item's value is stored with everything up to
                                    // and including its first ':' removed, so "a:b/c.jpg" gives
                                    // "b/c.jpg"; with no ':', indexOf returns -1 and the whole
                                    // string is kept.
                                    String iconPath = dataItems.get(0).getValue();
                                    String filename = iconPath.substring(iconPath.indexOf(":") + 1);
                                    AccountManager.accountModel.setIcon(filename);
                                }

                                MineFragment.getHandlerInstance().sendEmptyMessage(HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.REFRESH));
                                MessageAlert.showResourceMessage(MasterRealNamePerfectActivity.this, R.string.modify_head_icon_success, 2000L);
                            } else {
                                MessageAlert.showMessageFor(MasterRealNamePerfectActivity.this, result.getMessage(), 2000L);
                            }
                        } else {
                            MessageAlert.showMessageFor(MasterRealNamePerfectActivity.this, "修改头像请求错误", 2000L);
                        }
                    }
                    // 获取媒体分类代号
                    else if (msg.what == HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.MEDIA_GET_CATEGORY)) {
                        Result response = (Result)msg.obj;
                        if (response != null && response.getStatus() == 1) {
                            // The category code is stored for later uploads; a null response is
                            // ignored without a message.
                            iconCategory = response.getData();
                        }
                        else if (response != null) {
                            // 显示错误信息
                            MessageAlert.showMessageFor(MasterRealNamePerfectActivity.this, response.getMessage(), 2000L);
                        }
                    }
                }
            };
        }

        // iconCategory starts as an empty string, so each new instance of the activity asks the
        // server for the "Icon" category.
        if (iconCategory.equals("")) {
            // 向服务器发送请求，获取图标分类编码
            CategoryRequest request = new CategoryRequest(this);
            request.setHandler(handler);
            request.getMediaCategory("Icon");
        }
    }

    /**
     * 对象销毁事件
     */
    @Override
    public void onDestroy() {

        // 释放页面
        super.onDestroy();

        // Drops pending messages so replies that arrive after destruction are not handled; the
        // field is then null.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * 页面继续事件
     */
    @Override
    public void onResume() {
        super.onResume();

        // Re-enables the layouts that their click handlers disable before starting another screen;
        // sexLayout and birthLayout are never disabled.
        headImgLayout.setEnabled(true);
        userNameLayout.setEnabled(true);
        nickLayout.setEnabled(true);
        addrLayout.setEnabled(true);
        introduceLayout.setEnabled(true);
    }

    /*
     * 选取图片
     */
    public final void pickImage() {

        // 设置可以点击的事件
        headImgLayout.setEnabled(true);

        // 判断是否获得了文件读取权限
        if (PermissionUtils.indexOfFirstUnmetPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != -1) {
            // Read, write and then, on Android R and above, all-files access are checked in that
            // order. A single call asks for at most one of them and opens no gallery; the gallery
            // opens only when all of them are met.
            PermissionUtils.requestPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        } else if (PermissionUtils.indexOfFirstUnmetPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != -1) {
            PermissionUtils.requestPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        // 如果是安卓11以上的，需要文件管理权限
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !PermissionUtils.isStorageManagerGranted()) {

            // Confirming opens the all-files access settings with code 2, and onActivityResult
            // calls pickImage again once access is granted.
            SweetAlertDialog messageDialog = new SweetAlertDialog(this);
            messageDialog.setContentText("安卓11及以上系统需要文件管理权限，请先允许开通");
            messageDialog.setConfirmButton(getString(R.string.confirm), new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {

                    Intent intent = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                    startActivityForResult(intent, 2);
                    sweetAlertDialog.dismiss();
                }
            });
            messageDialog.setCancelText(getString(R.string.cancel)).show();

        } else {
            // 打开系统图库事件
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            // The picked image comes back under request code 0xfe, which starts the crop.
            startActivityForResult(intent, 0xfe);
        }
    }

    /**
     * 绑定控件
     */
    public final void bindViews() {
        // Looks up ids in the layout set by setContentView, so it must run after that call.
        submitButton = findViewById(R.id.btnSub);
        backButton = findViewById(R.id.btnBack);
        headImage = findViewById(R.id.imgHead);
        userNameIcon = findViewById(R.id.imgUserName);
        topLayout = findViewById(R.id.layoutTop);
        headImgLayout = findViewById(R.id.layoutHeadImg);
        userNameLayout = findViewById(R.id.layoutUserName);
        nickLayout = findViewById(R.id.layoutNick);
        sexLayout = findViewById(R.id.layoutSelSex);
        birthLayout = findViewById(R.id.layoutSelDate);
        addrLayout = findViewById(R.id.layoutAddr);
        introduceLayout = findViewById(R.id.layoutIntroduce);
        titleText = findViewById(R.id.tvTitle);
        userNameText = findViewById(R.id.tvUserName);
        nickText = findViewById(R.id.tvNick);
        sexText = findViewById(R.id.tvSex);
        birthText = findViewById(R.id.tvDate);
        addrText = findViewById(R.id.tvAddr);
        introduceText = findViewById(R.id.tvIntroduce);
    }

    /**
     * 刷新资料
     */
    public final void refreshInfo() {
        // 刷新显示
        AccountModel accountModel = AccountManager.accountModel;
        // A null account leaves every view at its layout default. Sex codes 1, 2 and 3 show male,
        // female and other, and any other code, such as 0, shows the empty string resource.
        if (accountModel != null) {
            // 显示头像
            headImage.loadImage(ApiUrls.buildFullUrl("anjia", accountModel.getIcon(), "!user_head"),
                    this.getExternalFilesDir("head_icon").getPath(),
                    R.drawable.ic_common_default_head_128px);

            // 设置性别
            sexText.setText(getString(accountModel.getSex() == 1 ? R.string.male :
                    (accountModel.getSex() == 2 ? R.string.female :
                            (accountModel.getSex() == 3 ? R.string.other : R.string.empty))));

            // 设置用户名
            if (accountModel.isUnamed()) {
                userNameText.setText(accountModel.getName());
                userNameIcon.setVisibility(View.GONE);
            } else {
                userNameText.setText(R.string.click_set_user_name);
                userNameIcon.setVisibility(View.VISIBLE);
            }

            // 设置生日
            String birth = accountModel.getBirth();
            // The birth date is converted from the server format to the display format; a blank or
            // unparseable value leaves birthText as it was.
            if (!DateTextUtils.isBlank(birth)) {
                try {
                    Date date = serverDateFormat.parse(birth);
                    birthText.setText(dateFormat.format(date));
                } catch (ParseException e) {
                    // 日期格式不正确时不显示
                }
            }

            // 设置昵称
            nickText.setText(accountModel.getNick());

            // 设置地址
            addrText.setText(accountModel.getAddr());

            // 设置个人简介
            introduceText.setText(accountModel.getPersonality());
        }
    }

    /**
     * 设置标题栏
     * @param title 标题
     */
    public final void setTitleText(String title) {
        // Passing null shows empty text.
        titleText.setText(title);
    }
}
