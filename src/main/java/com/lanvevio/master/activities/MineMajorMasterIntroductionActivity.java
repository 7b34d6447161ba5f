/*
 * Lets a master edit a service introduction, a service area and a row of pictures, and saves them
 * to the account. On create it fills the form from the shared AccountManager.accountModel and asks
 * for the media category used for uploads. It also asks for the pictures already stored, and every
 * reply comes back as a message to one Handler. Each picture slot is an ImageViewEx held in
 * imageViews and shown in imageLayout, and its tag holds the stored media id. A slot is picked,
 * uploaded and tagged through pendingIndex, one upload at a time, and save joins all tags into one
 * string sent with the two texts.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;


import com.alibaba.fastjson.JSON;
import com.lanvevio.master.R;
import com.lanvevio.master.common.HandlerManager;
import com.lanvevio.master.common.MyAppCompatActivity;
import com.lanvevio.master.controls.WrappedLinearLayout;
import com.lanvevio.master.fragments.mine.MineFragment;
import com.lanvevio.master.models.Result;
import com.lanvevio.master.models.account.CityAllMode;
import com.lanvevio.master.models.media.MediaCenterModel;
import com.lanvevio.master.views.ImageViewEx;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.config.ApiUrls;

import api.AccountManager;
import api.CategoryRequest;

import ui.MessageAlert;

import util.PermissionUtils;
import util.DateTextUtils;

public class MineMajorMasterIntroductionActivity extends MyAppCompatActivity {

    public ImageButton backButton;
    public Button saveButton;
    public EditText introductionEdit;
    public TextView areaText;
    public WrappedLinearLayout imageLayout;
    public ImageViewEx addImageView;

    /**
     * Captured on save so the success reply writes back exactly what was sent; category starts
     * empty, is filled by the category reply, and is passed with each upload.
     */
    public String introduction, serviceArea, imageTags, category;
    public Handler handler;
    /**
     * Last city chosen on the city screen; only its city name is shown in areaText.
     */
    public CityAllMode cityModel;

    //上传照片
    public List<ImageViewEx> imageViews = new ArrayList<ImageViewEx>();
    public File photoFile = null;
    /**
     * Uri of the last picked image, kept until the upload reply so the slot can show the local
     * picture.
     */
    public Uri photoUri = null;
    /**
     * Index in imageViews of the slot that the current pick, the permission retry and the upload
     * reply all act on; set by pickImage and shifted down when an earlier slot is removed.
     */
    public int pendingIndex = 0;
    /** True from the start of an upload until its reply, which goes to the view at pendingIndex. */
    public boolean uploading = false;

    /**
     * category starts empty so onCreate knows it still has to request it.
     */
    public MineMajorMasterIntroductionActivity(){
        category = "";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_major_master_introduction);

        bindViews();
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed values are checked in order, and the first empty one stops the save with
                // a two-second hint.
                introduction = introductionEdit.getText().toString().trim();
                if (introduction.isEmpty()) {
                    MessageAlert.showResourceMessage(MineMajorMasterIntroductionActivity.this, R.string.please_enter_service_introduce, 2000);
                    return;
                }
                serviceArea = areaText.getText().toString().trim();
                if (serviceArea.isEmpty()) {
                    MessageAlert.showResourceMessage(MineMajorMasterIntroductionActivity.this, R.string.please_enter_service_area, 2000);
                    return;
                }
                // Example: slots tagged 12 and 34 give "@12@|@34@|"; the server reply arrives as
                // MASTER_MODIFY_SI.
                imageTags = buildImageTags();
                AccountManager accountMgr = new AccountManager(MineMajorMasterIntroductionActivity.this);
                accountMgr.setHandler(handler);
                accountMgr.modifyMasterIntro(introduction, serviceArea, imageTags);
            }
        });

        areaText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MineMajorMasterIntroductionActivity.this, LocationCityActivity.class);
                // Request code 202 routes the chosen city back through onActivityResult.
                startActivityForResult(intent, 202);
            }
        });

        addImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new view is added and counted before any image is chosen. If the picker is
                // cancelled or the upload fails, the slot is dropped again while it has no tag.
                if (uploading) return;
                ImageViewEx imageViewEx = new ImageViewEx(MineMajorMasterIntroductionActivity.this);
                // count is the index the new view will take, because it is appended after
                // pickImage stores that index as pendingIndex; both steps run in this click,
                // before any picker result can arrive.
                int count = imageViews.size();

                setupImageView(imageViewEx, count);
                pickImage(count);
                imageLayout.addView(imageViewEx);
                imageViews.add(imageViewEx);
                // The add button hides once six slots exist and comes back when a long press or
                // dropEmptySlot frees one.
                if (imageViews.size() > 5) {
                    addImageView.setVisibility(View.GONE);
                }
            }
        });

        if (handler == null) {
            // One handler receives every reply for this screen, told apart by msg.what; it is
            // created only when none exists yet.
            handler = new Handler() {
                public void handleMessage(@NonNull Message msg) {
                    super.handleMessage(msg);
                    if (msg.what == HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.ACCOUNT_UPLOAD_FILE)) {
                        Result result = (Result) msg.obj;
                        // The picker result is matched to a slot only through pendingIndex, so no
                        // other image is picked while an upload is under way.
                        uploading = false;
                        imageViews.get(pendingIndex).setEnabled(true);
                        if (result != null && result.getStatus() == 1) {
                            // Status 1 with message "1" is the only upload success; the first
                            // returned media id becomes the slot's tag, or 0 when the list is
                            // empty.
                            if (result.getMessage().equals("1")) {
                                List<MediaCenterModel.MediaInfo> list = JSON.parseArray(result.getData(), MediaCenterModel.MediaInfo.class);
                                long id = 0;
                                if (list != null && list.size()>0) id = list.get(0).getId();
                                loadImage(photoUri, imageViews.get(pendingIndex));
                                imageViews.get(pendingIndex).setTag(Long.valueOf(id));
                                MessageAlert.showResourceMessage(MineMajorMasterIntroductionActivity.this, R.string.modify_img_success, 800);
                            } else {
                                MessageAlert.showMessageFor(MineMajorMasterIntroductionActivity.this, result.getMessage(), 2000);
                            }
                        } else if (result != null) {
                            MessageAlert.showMessageFor(MineMajorMasterIntroductionActivity.this, result.getMessage(), 800);
                        }
                        // Runs after every upload reply. It removes the slot only while it still
                        // has no tag, so a failed first upload drops the new slot, while a failed
                        // replacement keeps the old picture and its id.
                        dropEmptySlot();
                    } else if (msg.what == HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.MEDIA_GET_CATEGORY)) {
                        Result result = (Result) msg.obj;
                        if (result != null && result.getStatus() == 1) {
                            // The raw data string is kept as the category sent with later uploads.
                            category = result.getData();
                        } else if (result != null) {
                            MessageAlert.showMessageFor(MineMajorMasterIntroductionActivity.this, result.getMessage(), 2000);
                        }
                    } else if (msg.what == HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.MASTER_MEDIA_IMGS)) {
                        Result result = (Result) msg.obj;
                        if (result != null && result.getStatus() == 1) {
                            // Stored pictures arrive as a MediaUrl object and are turned into
                            // tagged slots by showMediaImages.
                            MediaCenterModel.MediaUrl mediaUrl = JSON.parseObject(result.getData(), MediaCenterModel.MediaUrl.class);
                            showMediaImages(mediaUrl);
                        } else if (result != null) {
                            MessageAlert.showMessageFor(MineMajorMasterIntroductionActivity.this, result.getMessage(), 2000);
                        }
                    } else if (msg.what == HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.MASTER_MODIFY_SI)) {
                        Result result = (Result) msg.obj;
                        if (result != null && result.getStatus() == 1) {
                            // On success the shared account model gets the saved introduction,
                            // area and tag string before the screen closes.
                            AccountManager.accountModel.setServiceIntroduce(introduction);
                            AccountManager.accountModel.setServiceAddr(serviceArea);
                            AccountManager.accountModel.setImgs(imageTags);
                            MineMajorMasterIntroductionActivity.this.finish();
                        } else if (result != null) {
                            MessageAlert.showMessageFor(MineMajorMasterIntroductionActivity.this, result.getMessage(), 2000);
                        }
                    }
                }
            };
        }

        // The category is fetched only when none is held and an account is loaded; until its reply
        // arrives, uploads send an empty category.
        if (category.equals("") && AccountManager.accountModel != null) {
            CategoryRequest categoryRequest = new CategoryRequest(this);
            categoryRequest.setHandler(handler);
            categoryRequest.getMediaCategory("User");
        }

        if (AccountManager.accountModel != null) {
            AccountManager accountMgr = new AccountManager(this);
            accountMgr.setHandler(handler);
            // Asks for the stored pictures; the reply is handled under MASTER_MEDIA_IMGS.
            accountMgr.fetchMediaImgs("");
        }

        fillForm();
        // fillForm's setText calls fire textWatcher and show the save button, so it is hidden
        // afterwards and only later edits reveal it.
        saveButton.setVisibility(View.GONE);
    }

    public final void bindViews() {
        backButton = findViewById(R.id.btnBack);
        saveButton = findViewById(R.id.btnSave);
        introductionEdit = findViewById(R.id.editIntroduction);
        // Both fields share textWatcher, so typing or choosing a city shows the save button.
        introductionEdit.addTextChangedListener(textWatcher);
        areaText = findViewById(R.id.tvArea);
        areaText.addTextChangedListener(textWatcher);
        imageLayout = findViewById(R.id.layoutImage);
        addImageView = findViewById(R.id.ivImg);
    }

    public final void fillForm() {
        if (AccountManager.accountModel != null) {
            introductionEdit.setText(AccountManager.accountModel.getServiceIntroduce());
            areaText.setText(AccountManager.accountModel.getServiceAddr());
        }
    }

    public final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            saveButton.setVisibility(View.VISIBLE);
        }
    };

    public final void setupImageView(ImageViewEx imageView, final int index) {
        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Each slot gets a fixed height from user_image_height, a width that follows the image
        // through adjustViewBounds, and right and bottom margins of fab_margin.
        lp.setMargins(0, 0, getResources().getDimensionPixelSize(R.dimen.fab_margin), getResources().getDimensionPixelSize(R.dimen.fab_margin));
        lp.height = getResources().getDimensionPixelSize(R.dimen.user_image_height);
        imageView.setAdjustViewBounds(true);
        imageView.setLayoutParams(lp);
        imageLayout.requestLayout();
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view's current place in imageViews, which moves when an earlier view is removed.
                pickImage(imageViews.indexOf(v));
            }
        });
        imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(final View view) {
                // The removal is handed to a new thread that only posts it back to handler, so the
                // list and layout are still changed on the main thread.
                new Thread(() -> removeImageView(view)).start();
                return true;
            }

            private void removeImageView(final View view) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        //如果长按图片，则移除图片
                        // pendingIndex keeps pointing at the view an upload is under way for.
                        if (imageViews.indexOf(view) < pendingIndex) pendingIndex--;
                        imageViews.remove(view);
                        imageLayout.removeView(view);
                        saveButton.setVisibility(View.VISIBLE);
                        // Removal frees a slot, so the add button returns once five or fewer
                        // remain.
                        if (imageViews.size() <= 5) {
                            addImageView.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        });
    }

    public final void showMediaImages(MediaCenterModel.MediaUrl mediaUrl) {
        // Only a non-empty list replaces the layout's views; each stored image becomes a slot
        // tagged with its media id that loads the list-size picture with not-found and error
        // drawables.
        if (mediaUrl.getImgs2() != null && mediaUrl.getImgs2().size() > 0) {
            imageLayout.removeAllViews();
            for (int i = 0; i < mediaUrl.getImgs2().size(); i++) {
                MediaCenterModel.MediaInfo mediaInfo = mediaUrl.getImgs2().get(i);
                ImageViewEx imageViewEx = new ImageViewEx(this);
                setupImageView(imageViewEx, i);

                imageViewEx.setTag(Long.valueOf(mediaInfo.getId()));
                imageViewEx.loadImage(ApiUrls.buildFullUrl("anjia", mediaInfo.getValue(), "!media_center_list"),
                        "media_center_list", R.drawable.ic_common_img_not_520px, R.drawable.ic_common_img_error_520px);
                imageLayout.addView(imageViewEx);
                imageViews.add(imageViewEx);
            }
            // Same six-slot limit as adding by hand.
            if (imageViews.size() > 5) {
                addImageView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending replies are dropped and the handler cleared, so no queued message runs against
        // the finished activity.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 254) {
            if (resultCode == RESULT_OK) {
                // A picked image is uploaded from its file path; the slot at pendingIndex is
                // disabled and uploading set until the upload reply turns both back.
                photoUri = data.getData();
                String filepath = DateTextUtils.getFilePath(this, photoUri);
                try {
                    if (photoUri != null) {
                        imageViews.get(pendingIndex).setEnabled(false);
                        uploading = true;
                        AccountManager accountMgr = new AccountManager(this);
                        accountMgr.setHandler(handler);
                        accountMgr.uploadFile(filepath, category);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // A cancelled pick removes the slot at pendingIndex if it has no tag yet.
                dropEmptySlot();
            }
        } else if (requestCode == 202) {
            if (resultCode == RESULT_OK && data != null) {
                // The city screen returns a serialized CityAllMode under "model".
                cityModel = (CityAllMode) data.getSerializableExtra("model");
                if (cityModel != null) {
                    areaText.setText(cityModel.getCity());
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first permission in the reply is checked; a grant of either storage permission
        // retries the pick for pendingIndex.
        if (permissions.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) || permissions[0].equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                pickImage(pendingIndex);
            }
        }
    }

    public final void loadImage(Uri uri, ImageViewEx imageViewEx) {
        try {
            Glide.with(MineMajorMasterIntroductionActivity.this)
                    .load(uri)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .placeholder(R.mipmap.ic_launcher_round)
                    .error(R.mipmap.ic_launcher_round)
                    .into(imageViewEx);
            // After the local picture is set, MineFragment's handler is told to refresh.
            MineFragment.getHandlerInstance().sendEmptyMessage(HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.REFRESH));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The slot at pendingIndex, when it got no picture (picker cancelled, upload failed), is dropped again. */
    private void dropEmptySlot() {
        // Example: with three slots and pendingIndex 2 still untagged after a cancel, slot 2
        // leaves both the list and the layout and the add button shows again.
        if (imageViews.get(pendingIndex).getTag() == null) {
            imageLayout.removeView(imageViews.remove(pendingIndex));
            addImageView.setVisibility(View.VISIBLE);
        }
    }

    public final void pickImage(int index) {
        // Ignored while an upload runs, since its reply is matched to pendingIndex.
        if (uploading) return;
        int notGrantIndex = PermissionUtils.indexOfFirstUnmetPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        // When the permission is missing, the retry after the grant picks for the same index.
        pendingIndex = index;
        if (notGrantIndex != -1) {
            PermissionUtils.requestPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        } else {
            // Request code 254 sends the chosen image back to onActivityResult.
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, 254);
        }
    }

    public final String buildImageTags(){
        String mediaIds = "";
        if (imageViews != null && imageViews.size()>0) {
            for (int i=0; i<imageViews.size(); i++) {
                // Each slot adds its tag wrapped as "@tag@|" in list order; no slots gives an
                // empty string.
                mediaIds += "@" + imageViews.get(i).getTag() + "@|";
            }
        }
        return mediaIds;
    }
}
