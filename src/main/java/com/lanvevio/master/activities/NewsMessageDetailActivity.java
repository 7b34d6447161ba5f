/*
 * Runs a one-to-one chat screen: it shows the conversation passed in the intent's "group" extra,
 * pages in its history, and sends text, photo and voice messages through
 * AccountManager.statusCache. Every asynchronous reply arrives on one Handler, whose what code
 * picks the branch. These replies come from the bound status cache, from CategoryRequest and from
 * the per-call AccountManager uploads. Each branch updates the NewsMessageDetailListAdapter and
 * scrolls the RecyclerView. Photos and voice clips go out in two steps: the file is uploaded first
 * with the media category fetched at startup, and the upload reply then triggers the message send.
 * The voiceMode and addPanelVisible flags decide which of the text box, recorder button and add
 * panel is shown.
 */
package com.lanvevio.master.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.alibaba.fastjson.JSON;
import com.lanvevio.master.R;
import com.lanvevio.master.adapters.childViewAdapter.NewsMessageDetailListAdapter;
import com.lanvevio.master.common.HandlerManager;
import com.lanvevio.master.common.MyAppCompatActivity;
import com.lanvevio.master.controls.AudioRecorderButton;
import com.lanvevio.master.models.Result;
import com.lanvevio.master.models.media.MediaCenterModel;
import com.lanvevio.master.models.message.MsgBaseModel;
import com.lanvevio.master.models.message.MsgUQueryModel;
import com.lanvevio.master.models.message.Recorder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import api.AccountManager;
import api.AudioPlayer;
import api.CategoryRequest;
import ui.MessageAlert;
import util.DateTextUtils;
import util.ImageSaveUtils;
import util.PermissionUtils;
import util.ToastUtils;
import util.ViewPositionUtils;

public class NewsMessageDetailActivity extends MyAppCompatActivity {
    public RecyclerView recyclerView;
    public EditText editMessage;
    public ImageView btnBack;
    public TextView tvSend;
    public TextView tvNick;
    public AudioRecorderButton recorderButton;
    public ImageView ivAdd;
    public ImageView ivVoice;
    public ImageView ivReport;
    public ViewGroup layoutAdd;
    public ViewGroup layoutCamera;
    public ViewGroup layoutPhoto;
    /**
     * Conversation taken from the intent: getId addresses sends, history and image requests,
     * getFromUser is used for binding and reporting, and getFromNick fills the title.
     */
    public MsgUQueryModel model;

    public NewsMessageDetailListAdapter adapter;
    /**
     * Set by openCamera and kept in the field so that the request-code-1 result can read the
     * captured image back; a gallery pick overwrites it with the picked image's URI.
     */
    public Uri photoUri;
    /**
     * Empty until the MEDIA_GET_CATEGORY reply stores the server value; every upload passes it, so
     * an upload started before that reply passes an empty category.
     */
    public String category = "";
    public Handler handler;
    /**
     * True while the hold-to-record button replaces the text box; read and changed by
     * updateInputMode, refreshAddPanel and the click listeners.
     */
    public boolean voiceMode = false;
    public boolean addPanelVisible = false;
    /**
     * Voice clips whose upload reply has not yet come back; onAudioFinish appends them and the
     * ACCOUNT_UPLOAD_VOICE branch removes each one once it is matched.
     */
    public List<Recorder> recorders = new ArrayList<>();
    /**
     * Number of the last history page requested, with 0 meaning none yet; requestHistory
     * increments it before sending, so the first request asks for page 1.
     */
    public int pageIndex = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_message_detail);
        initViews();
        // 获取群组信息
        model = (MsgUQueryModel) getIntent().getSerializableExtra("group");
        tvNick.setText(model.getFromNick());
        // 初始化收件箱群组
        adapter = new NewsMessageDetailListAdapter(this, model);
        recyclerView.setAdapter(adapter);
        // At this point the adapter holds only what it built from the model, so this jumps to the
        // newest item before history arrives.
        recyclerView.scrollToPosition(adapter.getItemCount() - 1);

        // A new instance always has a null handler here, so the handler is built once per activity
        // and every async source below is given this same object.
        if (handler == null) {
            handler = new Handler() {
                @Override
                public void handleMessage(@NonNull Message msg) {
                    super.handleMessage(msg);
                    // Incoming messages arrive as a JSON array and are appended at the end; the
                    // inserted range starts at count minus payload size, e.g. with 10 items after
                    // adding 3, positions 7 to 9 are announced.
                    if (msg.what == HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.MSG_SINGLE)) {
                        List<MsgBaseModel> payload = JSON.parseArray((String) msg.obj, MsgBaseModel.class);
                        if (payload != null && payload.size() > 0) {
                            adapter.addMessages(payload,false);
                            adapter.notifyItemRangeInserted(adapter.getItemCount() - payload.size(), payload.size());
                            // Auto-scrolls only when the list cannot scroll further down, that is
                            // when the user is already at the bottom, so reading older messages is
                            // not interrupted.
                            if (recyclerView.canScrollVertically(1) == false) {
                                recyclerView.scrollToPosition(adapter.getItemCount() - 1);
                            }
                        }
                    } else if (msg.what == HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.MSG_SEND)){
                        // The reply's data carries the id of the message just sent as text; the
                        // full message is read back from statusCache and appended as the last row.
                        Result response = (Result) msg.obj;
                        if (response != null && response.getStatus() == 1) {
                            long id = DateTextUtils.stringToLong(response.getData());
                            if (id >= 0) {
                                MsgBaseModel payload = AccountManager.statusCache.getMessageById(id);
                                NewsMessageDetailActivity.this.adapter.addMessage(payload);
                                NewsMessageDetailActivity.this.adapter.notifyItemRangeInserted(NewsMessageDetailActivity.this.adapter.getItemCount() - 1,1);
                                recyclerView.scrollToPosition(adapter.getItemCount() - 1);
                            }
                        }
                    } else if (msg.what == HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.MSG_HISTORY)){
                        List<MsgBaseModel> payload = JSON.parseArray((String) msg.obj, MsgBaseModel.class);
                        if (payload != null && payload.size() > 0) {

                            try {
                                // Page 1 replaces the whole list and jumps to the bottom; later
                                // pages are older messages, prepended with addMessages(..., true)
                                // and announced as inserted at position 0 so existing rows shift
                                // down.
                                if(pageIndex == 1)
                                {
                                    adapter.setMessages(payload);

                                    // The adapter notifications are posted rather than called
                                    // directly, so they run after this message has been fully
                                    // handled.
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            adapter.notifyDataSetChanged();
                                            recyclerView.scrollToPosition(adapter.getItemCount() - 1);
                                        }
                                    });

                                }
                                else
                                {
                                    adapter.addMessages(payload, true);
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            adapter.notifyItemRangeInserted(0, payload.size());
                                        }
                                    });
                                }
                                // Reached only for non-empty pages, because the enclosing check
                                // skips empty history replies.
                                adapter.setCanLoadMore(payload.size());
                            } catch (Exception err) {
                                // Any failure while updating the adapter is shown to the user as a
                                // three-second toast instead of escaping the handler.
                                ToastUtils.showToastWithDuration(NewsMessageDetailActivity.this,err.getMessage(),3000);
                            }
                        }
                    } else if (msg.what == HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.MEDIA_GET_CATEGORY)) {
                        Result response = (Result) msg.obj;
                        if (response != null && response.getStatus() == 1) {
                            // Stored for all later uploadImage and uploadVoice calls; on failure
                            // the server message is shown for two seconds and the category stays
                            // as it was.
                            category = response.getData();
                        }else if (response != null){
                            MessageAlert.showMessageFor(NewsMessageDetailActivity.this,response.getMessage(),2 * 1000);
                        }
                    } else if (msg.what == HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.ACCOUNT_UPLOAD_FILE)) {
                        // Success needs both status 1 and a message of "1"; the data is then a
                        // JSON array whose first entry's value has the form "name:location".
                        Result response = (Result) msg.obj;
                        if (response != null && response.getStatus() == 1) {
                            if(response.getMessage().equals("1")) {
                                List<MediaCenterModel.MediaInfo> payload = JSON.parseArray(response.getData(), MediaCenterModel.MediaInfo.class);
                                if (payload != null && payload.size() > 0) {
                                    String fileUrl = payload.get(0).getValue();
                                    // Keeps everything after the first colon, e.g.
                                    // "a.jpg:/m/a.jpg" gives "/m/a.jpg"; with no colon indexOf
                                    // returns -1, so substring(0) keeps the whole value.
                                    fileUrl = fileUrl.substring(fileUrl.indexOf(":") + 1);
                                    if (model != null && !DateTextUtils.isBlank(fileUrl)) {
                                        // 新会话
                                        String lastDateTime = adapter.getLastCreateTime();
                                        // The last argument is 1 when the adapter has no last
                                        // create time or compareDateTime of that time against the
                                        // current formatted time is positive, and 0 otherwise.
                                        AccountManager.statusCache.sendImageMessage(model.getId(), fileUrl, (lastDateTime == null ||  DateTextUtils.compareDateTime(lastDateTime,DateTextUtils.formatDateTime(new java.util.Date())) > 0 ) ? 1 : 0);
                                        editMessage.setText("");
                                    }
                                }
                            }else{
                                MessageAlert.showMessageFor(NewsMessageDetailActivity.this,response.getMessage(),2 * 1000);
                            }
                        }
                    } else if (msg.what == HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.ACCOUNT_UPLOAD_VOICE)) {
                        Result response = (Result) msg.obj;
                        if (response != null && response.getStatus() == 1) {
                            if(response.getMessage().equals("1")) {
                                List<MediaCenterModel.MediaInfo> payload = JSON.parseArray(response.getData(), MediaCenterModel.MediaInfo.class);
                                if (payload != null && payload.size() > 0) {
                                    String fileUrl = payload.get(0).getValue();
                                    // The part before the first colon names the local recording; a
                                    // reply whose name matches no pending recorder is ignored.
                                    String filename = fileUrl.substring(0, fileUrl.indexOf(":"));
                                    Recorder recorder = findRecorder(filename);
                                    if (recorder != null) {
                                        fileUrl = fileUrl.substring(fileUrl.indexOf(":") + 1);
                                        if (model != null && !DateTextUtils.isBlank(fileUrl)) {
                                            // 新会话
                                            String lastDateTime = adapter.getLastCreateTime();
                                            // The recorder's path is replaced by the uploaded
                                            // location before sending, so the voice message
                                            // carries that location rather than the local file.
                                            recorder.setFilePath(fileUrl);
                                            AccountManager.statusCache.sendVoiceMessage(model.getId(), recorder, (lastDateTime == null || DateTextUtils.compareDateTime(lastDateTime, DateTextUtils.formatDateTime(new java.util.Date())) > 0) ? 1 : 0);
                                        }
                                        // Removed once its reply is handled, even if model is null
                                        // or the location blank, so the same recorder is never
                                        // matched twice.
                                        recorders.remove(recorder);
                                    }
                                }
                            } else{
                                MessageAlert.showMessageFor(NewsMessageDetailActivity.this,response.getMessage(),2 * 1000);
                            }
                        }
                    }else if (msg.what == HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.MSG_VOICE_DOWNLOADED)) {
                        Result response = (Result) msg.obj;
                        if (response != null && response.getStatus() == 1) {
                            long id = DateTextUtils.stringToLong(response.getData());
                            // Only positive ids mark a message as downloaded, whereas the MSG_SEND
                            // branch also accepts 0.
                            if (id > 0) {
                                NewsMessageDetailActivity.this.adapter.markDownloaded(id);
                            }
                        }else if (response != null){
                            MessageAlert.showMessageFor(NewsMessageDetailActivity.this,response.getMessage(),2 * 1000);
                        }
                    }else if (msg.what == HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.MSG_IMAGES)) {
                        List<MediaCenterModel.MediaInfo> payload = JSON.parseArray((String) msg.obj, MediaCenterModel.MediaInfo.class);
                        if (payload != null && payload.size() >=0) {
                            // The image list is handed to the adapter as parsed, including an
                            // empty list.
                            NewsMessageDetailActivity.this.adapter.showImages(payload);
                        }
                    }
                }
            };
        }

        // Without a status cache, nothing is bound and no history is requested, so no incoming or
        // history messages reach the handler; binding comes first so the history reply has a
        // handler to reach.
        if (AccountManager.statusCache != null) {

            AccountManager.statusCache.bind(model.getFromUser(), handler);
            requestHistory();
        }

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ivVoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                voiceMode = !voiceMode;
                updateInputMode();
            }
        });
        ivAdd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // From text mode with the panel closed, a tap opens the panel; otherwise it
                // toggles. voiceMode is then forced true so refreshAddPanel switches back to text
                // input before applying the panel state.
                if (voiceMode || addPanelVisible) {
                    addPanelVisible = !addPanelVisible;
                } else {
                    addPanelVisible = true;
                }
                voiceMode = true;
                refreshAddPanel();
            }
        });

        ivReport.setOnClickListener(v -> {
            PopupMenu popupMenu = new PopupMenu(NewsMessageDetailActivity.this, v);
            popupMenu.getMenuInflater().inflate(R.menu.msg_news_list_menu, popupMenu.getMenu());
            popupMenu.setOnMenuItemClickListener(item -> {
                // A logged-in user with a known sender opens the report screen for that user;
                // without an account the login screen opens instead. Returning false leaves the
                // menu's default handling in place.
                if(item.getItemId() == R.id.report) {
                    if (AccountManager.accountModel != null) {
                        if(model.getFromUser() != null) {
                            Intent intent = new Intent();
                            intent.setClass(NewsMessageDetailActivity.this, NewsMessageReportActivity.class);
                            intent.putExtra("id", model.getFromUser());
                            intent.putExtra("type", "user");
                            startActivity(intent);
                        }
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(this, MasterLoginPwdPageActivity.class);
                        startActivity(intent);
                    }
                }
                return false;
            });
            //显示菜单
            popupMenu.show();
        });

        recorderButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // On press, RECORD_AUDIO is requested if it is missing; returning false lets
                // AudioRecorderButton still handle the touch.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    if (PermissionUtils.indexOfFirstUnmetPermission(NewsMessageDetailActivity.this, "android.permission.RECORD_AUDIO") != -1) {
                        PermissionUtils.requestPermissions(NewsMessageDetailActivity.this, "android.permission.RECORD_AUDIO");
                    }
                }
                return false;
            }
        });

        recorderButton.setAudioFinishRecorderListener(new AudioRecorderButton.OnAudioFinishListener() {
            @Override
            public void onAudioFinish(float seconds, String filePath) {
                // A clip is kept only if the permission is held when recording ends; the recorder
                // is stored before the upload starts so the reply branch can find it.
                if (PermissionUtils.indexOfFirstUnmetPermission(NewsMessageDetailActivity.this, "android.permission.RECORD_AUDIO") == -1) {
                    Recorder recorder = new Recorder(seconds, filePath);
                    recorders.add(recorder);
                    uploadVoice(filePath);
                }
            }
        });

        layoutCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (PermissionUtils.indexOfFirstUnmetPermission(NewsMessageDetailActivity.this, "android.permission.CAMERA") == -1) {
                    openCamera();
                } else {
                    // Asks with code 1, for which onRequestPermissionsResult opens the camera once
                    // granted.
                    PermissionUtils.requestPermissionsWithCode(NewsMessageDetailActivity.this, 1, "android.permission.CAMERA");
                }
            }
        });

        layoutPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGallery();
            }
        });
        tvSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (model != null) {
                    if (!DateTextUtils.isBlank(editMessage.getText().toString())) {
                        String msg = editMessage.getText().toString();
                        if (!DateTextUtils.isBlank(msg)) {
                            // 新会话
                            String lastDateTime = adapter.getLastCreateTime();
                            // Same new-session rule as for images and voice, written in inverted
                            // form: 0 only when a last create time exists and compares as not
                            // greater than now.
                            AccountManager.statusCache.sendTextMessage(model.getId(), msg, (lastDateTime != null && DateTextUtils.compareDateTime(lastDateTime,DateTextUtils.formatDateTime(new java.util.Date())) <= 0) ? 0 : 1);
                            editMessage.setText("");
                        }
                    }
                }
            }
        });

        editMessage.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard action sends through the send button's own handler; returning false
                // lets the default action processing continue.
                tvSend.performClick();
                return false;
            }
        });

        editMessage.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Any focus change, gained or lost, closes the add panel.
                layoutAdd.setVisibility(View.GONE);
            }
        });
        editMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the text box leaves both voice mode and the add panel, returning to
                // plain text input.
                voiceMode = false;
                addPanelVisible = false;
                layoutAdd.setVisibility(View.GONE);

            }
        });
        editMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // setText re-enters this watcher, but the second pass finds no newline, so the
                // recursion stops after one level and a message is always one line.
                if (s.toString().contains("\n")) {
                    editMessage.setText(editMessage.getText().toString().replaceAll("\n", ""));
                }
                // An empty box shows the add button and a non-empty box shows the send button,
                // never both.
                if (editMessage.getText().toString().equals("")) {
                    tvSend.setVisibility(View.GONE);
                    ivAdd.setVisibility(View.VISIBLE);
                } else {
                    tvSend.setVisibility(View.VISIBLE);
                    ivAdd.setVisibility(View.GONE);
                }
            }
        });

        // On a fresh instance category is still empty here, because handler messages run only
        // after onCreate returns, so the category is requested on each creation.
        if(category.equals("")) {
            CategoryRequest request = new CategoryRequest(this);
            request.setHandler(handler);
            request.getMediaCategory("Msg");
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) { // 用于键盘隐藏处理的
        // Taps on the send button are handled first and consumed, so they send before the
        // keyboard-hiding logic below can swallow the touch.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            float x = ev.getRawX();
            float y = ev.getRawY();
            if (ViewPositionUtils.isPointInView(tvSend, x, y) == true) {
                tvSend.performClick();
                return true;
            }
            View view = getCurrentFocus();
            if (isTouchOutside(view, ev)) {
                // Focus is cleared and the touch consumed only when hideKeyboard reports that it
                // hid the keyboard; otherwise normal dispatch continues.
                if (hideKeyboard(view.getWindowToken())) {
                    editMessage.clearFocus();
                    return true;
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Returns false when nothing is focused or the focused view is not an EditText; the bounds use
     * strict comparisons, so a touch exactly on an edge counts as outside.
     */
    private boolean isTouchOutside(View view, MotionEvent event) {
        if (view == null || !(view instanceof EditText)) {
            return false;
        }
        int[] leftTop = {0, 0};
        //获取输入框当前的location位置
        view.getLocationInWindow(leftTop);
        int left = leftTop[0];
        int top = leftTop[1];
        int bottom = top + view.getHeight();
        int right = left + view.getWidth();
        // 点击的是输入框区
        return !(event.getX() > left && event.getX() < right
                && event.getY() > top && event.getY() < bottom);
    }

    /**
     * Does nothing without a logged-in account or a model; otherwise asks for the next page, and
     * the reply lands in the MSG_HISTORY branch.
     */
    public void requestHistory() {

        if (AccountManager.accountModel != null && model != null) {
            pageIndex = pageIndex + 1;
            AccountManager.statusCache.sendHistory(model.getId(),pageIndex);
        }
    }
    /**
     * Asks the status cache for the conversation's images; the reply lands in the MSG_IMAGES
     * branch.
     */
    public void loadImages() {
        if (AccountManager.accountModel != null && model != null) {
            AccountManager.statusCache.sendImages(model.getId());
        }
    }
    @Override
    public void finish() {
        // Undoes the bind made in onCreate before the activity closes.
        AccountManager.statusCache.reset();
        super.finish();

    }

    public final void openCamera() {
        // The photo goes to a timestamp-named file in the external cache, exposed through the
        // "<package>.fileProvider" authority so the camera app can write to it.
        File photoFile = new File(getExternalCacheDir(), System.currentTimeMillis() + ".jpg");
        photoUri = FileProvider.getUriForFile(NewsMessageDetailActivity.this, getPackageName() + ".fileProvider", photoFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        // Request code 1 routes the result to the decode-save-upload path in onActivityResult.
        startActivityForResult(intent, 1);
    }

    public final void openGallery() {
        // Asks for CAMERA with code 0, which onRequestPermissionsResult does not act on, then
        // checks storage permissions in order, requesting only the first one that is missing and
        // stopping there.
        if (PermissionUtils.indexOfFirstUnmetPermission(NewsMessageDetailActivity.this, "android.permission.CAMERA") != -1) {
            PermissionUtils.requestPermissionsWithCode(NewsMessageDetailActivity.this, 0, "android.permission.CAMERA");
        }
        if (PermissionUtils.indexOfFirstUnmetPermission(NewsMessageDetailActivity.this, "android.permission.READ_EXTERNAL_STORAGE") != -1) {
            PermissionUtils.requestPermissions(NewsMessageDetailActivity.this, "android.permission.READ_EXTERNAL_STORAGE");
        } else if (PermissionUtils.indexOfFirstUnmetPermission(NewsMessageDetailActivity.this, "android.permission.WRITE_EXTERNAL_STORAGE") != -1) {
            PermissionUtils.requestPermissions(NewsMessageDetailActivity.this, "android.permission.WRITE_EXTERNAL_STORAGE");
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // From Android 11 the picker also needs all-files access; the dialog opens the system
            // setting with request code 2.
            if (!PermissionUtils.isStorageManagerGranted()) {
                new SweetAlertDialog(NewsMessageDetailActivity.this)
                        .setContentText("安卓11及以上系统需要文件管理权限，请先允许开通")
                        .setConfirmButton(getString(R.string.confirm), new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                                startActivityForResult(intent, 2);
                                sweetAlertDialog.dismiss();
                            }
                        })
                        .setCancelText(getString(R.string.cancel))
                        .show();
            } else {
                Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // Request code 254 marks a gallery pick for onActivityResult.
                startActivityForResult(intent, 254);
            }
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, 254);
        }
    }

    /**
     * Re-encodes the bitmap as a timestamp-named JPEG under "anjia/design" in external storage,
     * creating the folder if needed, and returns the saved path.
     */
    public final String saveBitmap(Bitmap bitmap) {
        try {
            File root = Environment.getExternalStorageDirectory();
            File f = new File(root, "anjia/design");
            if (!f.exists()) {
                f.mkdirs();
            }
            File file = new File(f, System.currentTimeMillis() + ".jpg");
            if (!file.exists()) {
                file.createNewFile();
            }
            // 压缩图片大小
            FileOutputStream fos = new FileOutputStream(file);
            // Quality 80 of 100 trades size against fidelity for the uploaded copy.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
            fos.flush();
            fos.close();
            // Scans the new file so it shows up in the device's media collection.
            ImageSaveUtils.scanFile(NewsMessageDetailActivity.this, file);
            return file.getPath();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only after an I/O failure; uploadImage then receives null and acts only if
        // DateTextUtils.isBlank reports it as not blank.
        return null;
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A camera result is decoded from photoUri, saved again as a compressed JPEG, and that
        // saved path is uploaded.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            try {
                Bitmap bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(photoUri));
                String savedPath = saveBitmap(bitmap);
                uploadImage(savedPath);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } else if (requestCode == 254 && resultCode == RESULT_OK) {
            // A gallery result's URI is resolved to a file path by DateTextUtils.getFilePath and
            // uploaded directly.
            photoUri = data.getData();
            String filePath = DateTextUtils.getFilePath(this, photoUri);
            uploadImage(filePath);
        } else if (requestCode == 2) {
            openGallery();
        }
    }

    public final void updateInputMode() {
        // Entering voice mode also closes the add panel and clears its flag; leaving it shows the
        // text box and focuses it.
        if (voiceMode == true) {
            recorderButton.setVisibility(View.VISIBLE);
            ivVoice.setImageDrawable(getDrawable(R.drawable.ic_news_message_edit));
            layoutAdd.setVisibility(View.GONE);
            editMessage.setVisibility(View.GONE);
            addPanelVisible = false;
        } else {
            recorderButton.setVisibility(View.GONE);
            ivVoice.setImageDrawable(getDrawable(R.drawable.ic_news_message_voice));
            editMessage.setVisibility(View.VISIBLE);
            editMessage.requestFocus();
        }
    }

    /**
     * Switches back to text input first, then applies the panel state last, so a panel hidden by
     * the focus listener during updateInputMode is shown again when addPanelVisible is true.
     */
    public final void refreshAddPanel() {
        if (voiceMode == true) {
            voiceMode = false;
            updateInputMode();
        }
        if (addPanelVisible == true) {
            layoutAdd.setVisibility(View.VISIBLE);
        } else {
            layoutAdd.setVisibility(View.GONE);
        }
    }

    public final void uploadImage(String strImagePath) {
        try {
            if (DateTextUtils.isBlank(strImagePath) == false) {
                // A new AccountManager is created per upload and given this activity's handler, so
                // the reply reaches the handler above; any exception is only printed.
                AccountManager accountManager = new AccountManager(NewsMessageDetailActivity.this);
                accountManager.setHandler(this.handler);
                // 长传文件
                accountManager.uploadFile(strImagePath, category);
            }
        } catch (Exception err) {
            err.printStackTrace();
        }
    }
    public final void uploadVoice(String strVoicePath) {
        try {
            if (DateTextUtils.isBlank(strVoicePath) == false) {
                // Same pattern for voice: the reply carries the local name before the colon, which
                // findRecorder uses to match the pending clip.
                AccountManager accountManager = new AccountManager(NewsMessageDetailActivity.this);
                accountManager.setHandler(this.handler);
                // 长传人声文件
                accountManager.postVoice(strVoicePath, category);
            }
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked; request code 1 from the camera tile opens the
        // camera, and any other code does nothing further.
        if (grantResults == null || grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        if (requestCode == 1) {
            openCamera();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases the shared audio player, then drops every pending message and posted runnable
        // so no handler branch runs on a destroyed activity.
        AudioPlayer.release();
        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
            this.handler = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Playback is resumed here and paused in onPause, keeping audio tied to the screen being
        // visible.
        AudioPlayer.resume();

    }

    @Override
    public void onPause() {
        super.onPause();
        AudioPlayer.pause();
    }
    /**
     * Returns the first pending recorder whose file name contains the given name, using
     * containment rather than equality, or null when none match or the list is empty.
     */
    public final Recorder findRecorder(String filename) {
        if (recorders != null && recorders.size() > 0) {
            for(int i =0;i < recorders.size();i++){

                if (recorders.get(i).getFileName().contains(filename)) {
                    return recorders.get(i);
                }
            }
        }
        return null;
    }
    /**
     * Must run after setContentView and before onCreate attaches any listener, since every
     * listener uses these fields.
     */
    public final void initViews() {
        recyclerView = findViewById(R.id.listMessage);
        editMessage = findViewById(R.id.editMessage);
        tvSend = findViewById(R.id.tvSend);
        recorderButton = findViewById(R.id.id_recorder_button);
        tvNick = findViewById(R.id.tvNick);
        ivAdd = findViewById(R.id.ivAdd);
        ivVoice = findViewById(R.id.ivVoice);
        ivReport = findViewById(R.id.ivReport);
        layoutAdd = findViewById(R.id.layoutAdd);
        layoutCamera = findViewById(R.id.layoutCamera);
        layoutPhoto = findViewById(R.id.layoutPhoto);
        btnBack = findViewById(R.id.btnBack);
    }
}
