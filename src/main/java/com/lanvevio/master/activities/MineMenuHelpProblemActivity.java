/*
 * Collects a problem description, a contact detail and up to four photos, and sends them as
 * feedback through AccountManager. Tapping a photo slot stores its index in photoIndex, asks for
 * storage read permission if needed, and opens the system image picker. The picked image's file
 * path is uploaded with mediaCategory, and the reply arrives on messageHandler, which shows the
 * image in that slot and stores the returned media id as the view's tag. On submit, buildPhotoTags
 * reads those tags back and sends them with the two texts, and a successful feedback reply
 * disables every input. onDestroy drops queued replies and releases the handler.
 */
package com.lanvevio.master.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;


import com.alibaba.fastjson.JSON;
import com.lanvevio.master.R;
import com.lanvevio.master.common.HandlerManager;
import com.lanvevio.master.common.MyAppCompatActivity;
import com.lanvevio.master.models.Result;
import com.lanvevio.master.models.media.MediaCenterModel;
import com.lanvevio.master.utils.FileUtil;
import com.lanvevio.master.views.ImageViewEx;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

import api.AccountManager;

import ui.MessageAlert;

import util.PermissionUtils;
import util.DateTextUtils;

public class MineMenuHelpProblemActivity extends MyAppCompatActivity {

    /**
     * 返回按钮
     * */
    private ImageButton backButton;

    /**
     * 问题描述输入框
     * */
    private EditText problemInput;

    /**
     * 联系方式输入框
     * */
    private EditText contactInput;

    /**
     * 图片1
     * */
    private ImageViewEx photoView1;
    /**
     * 图片2
     * */
    private ImageViewEx photoView2;
    /**
     * 图片3
     * */
    private ImageViewEx photoView3;
    /**
     * 图片4
     * */
    private ImageViewEx photoView4;

    /**
     * 提交按钮
     * */
    private Button submitButton;

    /**
     * Receives every AccountManager reply made here, told apart by msg.what. The click listeners
     * read this field only when clicked, so creating it after them in onCreate still gives them
     * the live handler.
     */
    private Handler messageHandler;

    /**
     * Rebuilt by buildPhotoTags on each submit attempt that passes validation; it is an empty
     * string when no slot holds a media id.
     */
    private String mediaTags = "";

    /**
     * 正在上传文件的路径
     * */
    private Uri selectedUri = null;

    /**
     * 当前正在上传的图片据队列index
     * */
    private int photoIndex = 0;

    /**
     * True from the start of an upload until its reply, which goes to photoIndex and selectedUri;
     * no other photo is picked meanwhile.
     */
    private boolean uploading = false;

    /**
     * 当前正在上传图片的分类
     * */
    private String mediaCategory = "";

    /**
     * Filled by validateInput on each submit attempt and then passed to submitFeedback along with
     * contactText.
     */
    private String problemText;

    private String contactText;

    /**
     * Must run after setContentView, because findViewById finds these ids only in the inflated
     * layout.
     */
    private void bindViews()
    {
        problemInput = findViewById(R.id.editProblem);
        contactInput = findViewById(R.id.editContact);

        photoView1 = findViewById(R.id.ivPhoto1);

        photoView2 = findViewById(R.id.ivPhoto2);

        photoView3 = findViewById(R.id.ivPhoto3);

        photoView4 = findViewById(R.id.ivPhoto4);

        submitButton = findViewById(R.id.btnSubmit);

        backButton = findViewById(R.id.btnBack);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_menu_help_problem);

        bindViews();

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Slots 1 to 4 use indices 0 to 3, the same mapping used by setSelectedPhotoEnabled and
        // the upload reply's switch.
        photoView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickPhoto(0);
            }
        });

        photoView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickPhoto(1);
            }
        });

        photoView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickPhoto(2);
            }
        });

        photoView4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickPhoto(3);
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Login is checked before the fields, so a logged-out user sees only the login
                // prompt even when both fields are empty.
                if (AccountManager.accountModel == null)
                {
                    MessageAlert.showResourceMessage(MineMenuHelpProblemActivity.this, R.string.please_login, 2000L);
                    return;
                }

                if (validateInput()){
                    // Tags are read from the views at submit time, so a slot that was uploaded
                    // twice contributes only its latest media id.
                    mediaTags = buildPhotoTags();
                    AccountManager accountManager = new AccountManager(MineMenuHelpProblemActivity.this);
                    accountManager.setHandler(messageHandler);
                    accountManager.submitFeedback(problemText, mediaTags, contactText);
                }
            }
        });

        if (messageHandler == null)
        {
            messageHandler = new Handler()
            {
                @Override
                public void handleMessage(@NonNull Message msg) {
                    super.handleMessage(msg);

                    if (msg.what == HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.FEEDBACK)) {
                        Result result = (Result) msg.obj;
                        // Only status 1 has an effect; any other feedback reply shows no message
                        // and leaves the form editable. Disabling everything blocks a second
                        // submission.
                        if (result != null && result.getStatus() == 1) {
                            MessageAlert.showMessageFor(MineMenuHelpProblemActivity.this, result.getMessage(), 2000L);
                            problemInput.setEnabled(false);
                            contactInput.setEnabled(false);
                            submitButton.setEnabled(false);

                            photoView1.setEnabled(false);
                            photoView2.setEnabled(false);
                            photoView3.setEnabled(false);
                            photoView4.setEnabled(false);
                        }
                    }

                    else if (msg.what == HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.ACCOUNT_UPLOAD_FILE)) {
                        Result result = (Result) msg.obj;

                        // The slot is re-enabled and uploading is cleared before the result is
                        // examined, so a null or failed reply still frees the picker.
                        setSelectedPhotoEnabled(true);
                        uploading = false;

                        if (result != null && result.getStatus() == 1)
                        {
                            // Within status 1, a message of "1" marks success; any other message
                            // is shown to the user as text.
                            if (result.getMessage().equals("1")) {
                                // Stays 0 when the data parses to null or an empty list, and the
                                // slot then still gets tag 0, which buildPhotoTags turns into
                                // "@0@|".
                                long mediaId = 0;

                                List<MediaCenterModel.MediaInfo> medias = JSON.parseArray(result.getData(), MediaCenterModel.MediaInfo.class);
                                if (medias != null && medias.size() > 0) {
                                    mediaId = medias.get(0).getId();
                                }

                                // photoIndex is the slot chosen in the last pickPhoto call,
                                // which no other slot can change before this reply arrives.
                                switch (photoIndex){
                                    case 0:
                                        loadImageInto(selectedUri, photoView1);
                                        photoView1.setTag(mediaId);
                                        break;
                                    case 1:
                                        loadImageInto(selectedUri, photoView2);
                                        photoView2.setTag(mediaId);
                                        break;
                                    case 2:
                                        loadImageInto(selectedUri, photoView3);
                                        photoView3.setTag(mediaId);
                                        break;
                                    case 3:
                                        loadImageInto(selectedUri, photoView4);
                                        photoView4.setTag(mediaId);
                                        break;
                                }

                                // Empties the "card" directory under the app's external files
                                // after each successful upload.
                                FileUtil.clearDirectory(MineMenuHelpProblemActivity.this.getExternalFilesDir("card").getPath());
                                MessageAlert.showResourceMessage(MineMenuHelpProblemActivity.this, R.string.modify_img_success, 800L);
                            }
                            else {
                                MessageAlert.showMessageFor(MineMenuHelpProblemActivity.this, result.getMessage(), 2000L);
                            }
                        }
                        else {
                            MessageAlert.showMessageFor(MineMenuHelpProblemActivity.this, "请求上传图片错误", 800L);
                        }
                    }

                    else if (msg.what == HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.MEDIA_GET_CATEGORY)) {
                        Result result = (Result) msg.obj;
                        if (result != null && result.getStatus() == 1) {
                            // Used as the category argument of the next uploadFile call; it stays
                            // an empty string until such a reply arrives.
                            mediaCategory = result.getData();
                        }
                        else if (result != null) {
                            MessageAlert.showMessageFor(MineMenuHelpProblemActivity.this, result.getMessage(), 2000L);
                        }
                    }
                }
            };
        }
    }

    /**
     * 将已上传图片的媒体id拼接为 "@id@|" 形式
     * */
    private String buildPhotoTags()
    {
        // Slots are read in order 1 to 4. For example, if slot 1 holds id 12 and slot 3 holds id
        // 30, the result is "@12@|@30@|".
        String tags = "";
        if (photoView1.getTag() != null){
            tags += "@" + photoView1.getTag() + "@|";
        }

        if (photoView2.getTag() != null){
            tags += "@" + photoView2.getTag() + "@|";
        }

        if (photoView3.getTag() != null){
            tags += "@" + photoView3.getTag() + "@|";
        }

        if (photoView4.getTag() != null){
            tags += "@" + photoView4.getTag() + "@|";
        }

        return tags;
    }

    private boolean validateInput()
    {
        // Only isEmpty is checked, so text made only of spaces passes.
        problemText = problemInput.getText().toString();
        contactText = contactInput.getText().toString();

        // The problem field is checked first, so when both fields are empty only its prompt
        // appears.
        if (problemText.isEmpty())
        {
            MessageAlert.showResourceMessage(this, R.string.please_enter_problem, 800L);
            return false;
        }

        if (contactText.isEmpty())
        {
            MessageAlert.showResourceMessage(this, R.string.please_enter_information, 800L);
            return false;
        }

        return true;
    }

    private void loadImageInto(Uri uri, ImageViewEx photoView)
    {
        try
        {
            // The launcher icon shows while the image loads and if it fails to load. Any exception
            // thrown while starting the load is printed rather than passed on, and the slot keeps
            // its tag either way.
            Glide.with(this).load(uri)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .placeholder(R.mipmap.ic_launcher_round)
                    .error(R.mipmap.ic_launcher_round)
                    .into(photoView);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    private void setSelectedPhotoEnabled(boolean enabled)
    {
        // An index outside 0 to 3 matches no case and changes nothing.
        switch (photoIndex){
            case 0:
                photoView1.setEnabled(enabled);
                break;
            case 1:
                photoView2.setEnabled(enabled);
                break;
            case 2:
                photoView3.setEnabled(enabled);
                break;
            case 3:
                photoView4.setEnabled(enabled);
                break;
        }
    }

    /**
     * Without read permission the method records index, asks for the permission and returns. After
     * the grant, onRequestPermissionsResult reopens the picker for that photoIndex, the slot that
     * was tapped.
     */
    private void pickPhoto(final int index)
    {
        // Ignoring taps while an upload is in flight keeps photoIndex fixed until the reply
        // arrives.
        if (uploading) return;
        photoIndex = index;
        // A result other than -1 means the permission is still missing.
        if (PermissionUtils.indexOfFirstUnmetPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != -1)
        {
            PermissionUtils.requestPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            return;
        }

        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Request code 0xfe is the one onActivityResult matches.
        startActivityForResult(intent, 0xfe);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or any other request code, does nothing, and the slot stays enabled.
        if (requestCode == 0xfe && resultCode == RESULT_OK)
        {
            // Kept so that the upload reply can show this image in the slot.
            selectedUri = data.getData();
            String filePath = DateTextUtils.getFilePath(this, selectedUri);
            try
            {
                // If the path cannot be resolved, nothing is uploaded. Otherwise the slot is
                // disabled and uploading is set before the request, so neither a second tap nor
                // another slot can start a second upload.
                if (!DateTextUtils.isBlank(filePath))
                {
                    setSelectedPhotoEnabled(false);
                    uploading = true;
                    AccountManager accountManager = new AccountManager(this);
                    accountManager.setHandler(messageHandler);
                    accountManager.uploadFile(filePath, mediaCategory);
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first permission and its result are checked, and a grant of either read or
        // write storage reopens the picker. A denial leaves the screen as it was.
        if (permissions.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && (permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) || permissions[0].equals(Manifest.permission.READ_EXTERNAL_STORAGE)))
        {
            pickPhoto(photoIndex);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Drops replies already queued, so none reach the views after the screen is destroyed.
        if (messageHandler != null)
        {
            messageHandler.removeCallbacksAndMessages(null);
            messageHandler = null;
        }
    }
}
