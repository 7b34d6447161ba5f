/*
 * Lets the user report a user or a piece of content by picking a reason, typing an optional
 * description and attaching images, then sends all of it in one request. Reasons come from a
 * bottom dialog built from a bundled JSON asset. Each image slot opens the system gallery, and the
 * picked file is uploaded through AccountManager. The reply arrives on messageHandler, which fills
 * the slot at pendingIndex and stores the returned media id as that view's tag. pendingIndex and
 * pickedUri are single fields shared by the picker, the activity result and the handler, so only
 * one pick and upload is tracked at a time.
 */
package com.lanvevio.master.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.alibaba.fastjson.JSON;
import com.lanvevio.master.R;
import com.lanvevio.master.common.HandlerManager;
import com.lanvevio.master.common.MyAppCompatActivity;
import com.lanvevio.master.controls.WrappedLinearLayout;
import com.lanvevio.master.models.Result;
import com.lanvevio.master.models.media.MediaCenterModel;
import com.lanvevio.master.models.message.ReportTypeModel;
import com.lanvevio.master.views.ImageViewEx;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import api.AccountManager;

import ui.MessageAlert;

import util.CityCacheReader;
import util.DateTextUtils;
import util.PermissionUtils;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;

public class NewsMessageReportActivity extends MyAppCompatActivity {
    public TextView titleView;
    public TextView reasonView;
    public EditText describeEditText;
    public ImageViewEx addImageView;
    public WrappedLinearLayout imageLayout;
    public Button submitButton;
    public ImageButton backButton;
    /**
     * Created in onCreate only if still null and cleared in onDestroy; every AccountManager
     * request made here reports back to it, and image removals are posted to it.
     */
    public Handler messageHandler;//消息处理句柄
    /**
     * Image slots in display order; after a successful upload each slot's tag is its media id, and
     * getImageTagString reads the tags in this order.
     */
    public List<ImageViewEx> imageViews=new ArrayList<>();
    /**
     * Index into imageViews of the slot being picked or uploaded; pickImage sets it only when
     * permission is already granted, and onActivityResult, the permission callback and the upload
     * reply all read it.
     */
    public int pendingIndex=0;
    /**
     * Kept from the gallery result until the upload reply, so the handler can show the same image
     * in the slot.
     */
    public Uri pickedUri=null;
    public String imageTags;
    /**
     * Filled by a MEDIA_GET_CATEGORY reply and passed as the category of each upload; until such a
     * reply arrives, uploads use the initial value.
     */
    public String mediaCategory="";//举报问题类别信息
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_message_report);
        bindViews();
        Intent intent=getIntent();
        // Both extras are forwarded unchanged to reportUser; a null type or one other than "user"
        // or "content" leaves the title as the layout sets it.
        String id = intent.getStringExtra("id");
        String type = intent.getStringExtra("type");
        if(type!=null)
        {
            if (type.equals("user")) {
                titleView.setText(R.string.report_user);
            }
            else if (type.equals("content"))
            {
                titleView.setText(R.string.report_content);
            }
        }
        backButton.setOnClickListener((view)->{
            finish();//退出
        });
        reasonView.setOnClickListener((view)->{
            showReportDialog();
        });
        submitButton.setOnClickListener((view)->{
           // The tag is the ReportTypeModel stored by the reason dialog; it stays null until a
           // reason is chosen, so submit is refused with a two-second prompt.
           ReportTypeModel reportTypeModel=(ReportTypeModel)reasonView.getTag();
           if(reportTypeModel==null)
           {
               MessageAlert.showResourceMessage(this,R.string.select_report,2000);
               return;
           }
            String describe=describeEditText.getText().toString();
           imageTags=getImageTagString();
            // Each request gets its own AccountManager, handed messageHandler so the reply comes
            // back as a NEWS_REPORT message.
            AccountManager accountManager =new AccountManager(this);
            accountManager.setHandler(messageHandler);
            accountManager.reportUser(id,type,JSON.toJSONString(reportTypeModel),describe,imageTags);
        });
        addImageView.setOnClickListener((view)->{
            ImageViewEx userImageView=new ImageViewEx(this);
            // The new view's index is the list size before it is added; a later tap looks its
            // index up again, as earlier views may have been removed.
            int index=imageViews.size();
            // pickImage is called before the view is added to imageViews; the gallery result only
            // arrives later, after the add below has placed the view at this index.
            setupImageView(userImageView,index);
            //选取图片
            pickImage(index);
            //添加控件
            imageLayout.addView(userImageView);
            //添加到列表
            imageViews.add(userImageView);
            // The count goes from 5 to 6 on the sixth slot, so the add button hides then, and it
            // shows again once a removal brings the count back to 5 or fewer.
            if(imageViews.size()>5)
            {
                addImageView.setVisibility(View.GONE);
            }
        });
        if(messageHandler==null)
        {
            // Created without a Looper argument inside onCreate, so its messages and posted
            // runnables run on the main thread.
            messageHandler=new Handler()
            {
                @Override
                public void handleMessage(@NonNull Message msg) {
                    super.handleMessage(msg);
                    if(msg.what== HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.ACCOUNT_UPLOAD_FILE)) {
                        Result result = (Result) msg.obj;
                        // Re-enables the slot that onActivityResult disabled before uploading,
                        // whatever the outcome.
                        imageViews.get(pendingIndex).setEnabled(true);
                        if (result != null && result.getStatus() == 1) {
                            // Success needs status 1 and the message "1"; status 1 with any other
                            // message shows that message for two seconds instead.
                            if (result.getMessage().equals("1")) {
                                List<MediaCenterModel.MediaInfo> mediaList = JSON.parseArray(result.getData(), MediaCenterModel.MediaInfo.class);
                                // The first returned entry's id is used, or 0 when the data parses
                                // to null or an empty list.
                                long mediaId=mediaList!=null&&mediaList.size()>0?mediaList.get(0).getId():0;
                                loadImage(pickedUri, imageViews.get(pendingIndex));
                                // getImageTagString later reads this tag.
                                imageViews.get(pendingIndex).setTag(mediaId);
                                MessageAlert.showResourceMessage(NewsMessageReportActivity.this,R.string.modify_img_success,800);
                            } else {
                                MessageAlert.showMessageFor(NewsMessageReportActivity.this, result.getMessage(), 2000);
                            }
                        } else if (result != null) {
                            MessageAlert.showMessageFor(NewsMessageReportActivity.this, result.getMessage(), 800);
                        }
                    }
                    else if(msg.what== HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.MEDIA_GET_CATEGORY)) {
                        Result result = (Result) msg.obj;
                        if (result != null && result.getStatus() == 1) {
                            // The raw data string is stored as is and used as the category of
                            // later uploads.
                            mediaCategory=result.getData();
                        } else if (result != null) {
                            MessageAlert.showMessageFor(NewsMessageReportActivity.this, result.getMessage(), 2000);
                        }
                    }
                    else if(msg.what== HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.NEWS_REPORT)) {
                        Result result = (Result) msg.obj;
                        if (result != null && result.getStatus() == 1) {
                            // After a successful report the form is locked and submit is hidden,
                            // so the report can't be sent again; any non-null reply's message is
                            // still shown below.
                            reasonView.setEnabled(false);
                            describeEditText.setEnabled(false);
                            addImageView.setEnabled(false);
                            submitButton.setVisibility(View.GONE);
                        }
                        if (result != null) MessageAlert.showMessageFor(NewsMessageReportActivity.this,result.getMessage(),2000);
                    }
                }
            };
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(messageHandler!=null) {
            // Drops queued replies and pending removal runnables so none run against the destroyed
            // activity.
            messageHandler.removeCallbacksAndMessages(null);
            messageHandler = null;
        }
    }

    //获取权限
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first permission and its grant result are checked; when storage access was
        // granted, the picker reopens for whatever pendingIndex holds.
        if(permissions.length>0&&grantResults[0]==PERMISSION_GRANTED) {
            if(permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)||permissions[0].equals(Manifest.permission.READ_EXTERNAL_STORAGE))
            {
                //请求选取图片
                pickImage(pendingIndex);
            }
        }
    }

    //上传图片
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 254 matches the request code used in pickImage; a cancelled pick does nothing, and the
        // slot keeps its earlier tag, which is null if it never uploaded.
        if(requestCode==254){
            if(resultCode== Activity.RESULT_OK){
                pickedUri=data.getData();
                // The URI is turned into a file path because uploadFile takes a path.
                String filepath= DateTextUtils.getFilePath(this,pickedUri);//图片的绝对路径
                try {
                    if(pickedUri!=null) {
                        //等待响应
                        imageViews.get(pendingIndex).setEnabled(false);
                        AccountManager accountManager =new AccountManager(this);
                        accountManager.setHandler(messageHandler);
                        // The reply arrives on messageHandler as ACCOUNT_UPLOAD_FILE.
                        accountManager.uploadFile(filepath,mediaCategory);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    public final void loadImage(Uri uri, ImageViewEx imageView) {
        try {
            // Disk caching is off, so each load reads the picked URI directly; the launcher icon
            // shows while loading and on error, and exceptions are printed and ignored.
            Glide.with(this).load(uri).diskCacheStrategy(DiskCacheStrategy.NONE)
                    .placeholder(R.mipmap.ic_launcher_round).error(R.mipmap.ic_launcher_round).into(imageView);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    //选取图片
    public final void pickImage(int index)
    {
        //检查是否获取权限
        int unmetPermissionIndex= PermissionUtils.indexOfFirstUnmetPermission(this,Manifest.permission.READ_EXTERNAL_STORAGE);
        // -1 means the permission is already held.
        if(unmetPermissionIndex!=-1)
        {
            PermissionUtils.requestPermissions(this,Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        else {
            pendingIndex=index;
            //获取浏览图片的Intent
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, 254);//执行请求
        }
    }
    public final String getImageTagString()
    {
        String strResult="";
        if(imageViews!=null&&imageViews.size()>0)
        {
            for(int i=0;i<imageViews.size();i++)
            {
                strResult+="@"+imageViews.get(i).getTag()+"@|";
            }
        }
        return strResult;
    }
    public final void bindViews()
    {
        titleView=findViewById(R.id.tvTitle);
        reasonView=findViewById(R.id.tvReason);
        describeEditText=findViewById(R.id.editDescribe);
        addImageView=findViewById(R.id.ivImgAdd);
        imageLayout=findViewById(R.id.layoutImage);
        submitButton=findViewById(R.id.btnSubmit);
        backButton=findViewById(R.id.btnBack);
    }
    /**
     * Sizes the slot with fab_margin on the right and bottom, a fixed user_image_height and
     * wrapped width. A tap re-picks the slot at its current position, found by indexOf because
     * removals shift indices, and a long press removes it.
     */
    public final void setupImageView(ImageViewEx imageView, int index)
    {
        ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, this.getResources().getDimensionPixelSize(R.dimen.fab_margin),this.getResources().getDimensionPixelSize(R.dimen.fab_margin));
        layoutParams.height=this.getResources().getDimensionPixelSize(R.dimen.user_image_height);
        imageView.setAdjustViewBounds(true);//保持图片大小的比例
        imageView.setLayoutParams(layoutParams);
        imageLayout.requestLayout();
        //设置监听
        imageView.setOnClickListener((view)->{
            //选取图片
            pickImage(imageViews.indexOf(imageView));
        });
        //长按后删除
        imageView.setOnLongClickListener(new View.OnLongClickListener() {
            private void removeImageView(View view)
            {
                // onLongClick calls this from a new thread, so the list and layout changes are
                // posted to messageHandler to run on the main thread.
                messageHandler.post(new Runnable() {
                    @Override
                    public void run() {
                       imageViews.remove(view);
                       imageLayout.removeView(view);
                       if(imageViews.size()<=5)
                       {
                            addImageView.setVisibility(View.VISIBLE);
                       }
                    }
                });
            }
            @Override
            public boolean onLongClick(View view) {
                new Thread(()->{
                    removeImageView(view);
                }).start();
                // Returning true consumes the long press, so the click listener does not also open
                // the picker.
                return true;
            }
        });
    }

    /**
     * Builds a new full-width bottom dialog each time it opens and fills it with one clickable row
     * per reason read from the asset.
     */
    public final void showReportDialog()
    {
        Dialog dialog=new Dialog(this);
        Window window=dialog.getWindow();
        window.setContentView(LayoutInflater.from(this).inflate(R.layout.view_news_report_label,null));
        window.setGravity(Gravity.BOTTOM);//显示在底部
        window.setBackgroundDrawableResource(R.color.white);
        window.setWindowAnimations(R.style.bottom_pop_anim);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        ViewGroup layoutReason=window.findViewById(R.id.layoutReason);
        // If the asset does not parse to a list, the dialog opens with no reasons.
        String jsonString= CityCacheReader.readAssetFile(this,"report_type.json");
        List<ReportTypeModel> reportTypeModels=JSON.parseArray(jsonString,ReportTypeModel.class);
        if(reportTypeModels!=null) {
            int padding = this.getResources().getDimensionPixelSize(R.dimen.fab_margin);
            for (ReportTypeModel item : reportTypeModels) {
                TextView textView = new TextView(this);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                textView.setPadding(0, padding, 0, padding);
                textView.setText(item.getName());
                // The row's tag holds getImportant, but the click handler uses the captured item
                // rather than this tag.
                textView.setTag(item.getImportant());
                textView.setTextColor(this.getColor(R.color.black));
                textView.setTextSize(16);
                textView.setLayoutParams(layoutParams);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        TextView currentTextView = (TextView) view;
                        reasonView.setText(currentTextView.getText().toString());
                        // The whole model becomes the reason's tag, which submit serializes with
                        // JSON.toJSONString.
                        reasonView.setTag(item);
                        dialog.dismiss();
                    }
                });
                layoutReason.addView(textView);
            }
        }
        dialog.show();
    }

}
