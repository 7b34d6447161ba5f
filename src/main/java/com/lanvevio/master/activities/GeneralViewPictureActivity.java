/*
 * A full-screen viewer for a list of images passed through WeakCache under "images", opening at
 * the one whose id equals the "curId" extra. Each image becomes an ImageViewEx child of a
 * ViewFlipper, and horizontal flings move between them without wrapping. A single tap or the back
 * button closes the viewer, and the download area moves the current image's file into a folder
 * under the public Pictures directory.
 */
package com.lanvevio.master.activities;

import android.os.Bundle;
import android.os.Environment;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ViewFlipper;

import com.lanvevio.master.R;
import com.lanvevio.master.common.MyAppCompatActivity;
import com.lanvevio.master.models.media.MediaCenterModel;
import com.lanvevio.master.views.ImageViewEx;

import java.io.File;
import java.util.List;

import app.config.ApiUrls;
import app.config.WeakCache;

import util.DateTextUtils;
import util.ImageSaveUtils;
import util.ToastUtils;

public class GeneralViewPictureActivity extends MyAppCompatActivity {

    public ViewFlipper flipper;
    public GestureDetector gestureDetector;
    public ImageButton backButton;
    public ViewGroup allLayout;
    public ViewGroup downloadLayout;

    /**
     * Closing plays the picture close animation, and the 0 means no enter animation for the screen
     * beneath.
     */
    @Override
    public void finish() {
        super.finish();
        this.overridePendingTransition(0, R.anim.picture_preview_close_anim);
    }


    public final void initViews(){
        backButton = findViewById(R.id.btnBack);
        allLayout = findViewById(R.id.layoutAll);
        downloadLayout = findViewById(R.id.layoutDownload);
        flipper = findViewById(R.id.view);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_general_view_picture);

        // The image list must have been stored under "images" before launch. It is removed right
        // after reading, so it is handed over only once: a recreated viewer has none and closes.
        List<MediaCenterModel.MediaInfo> infoList = (List<MediaCenterModel.MediaInfo>) WeakCache.getInstance().get("images");
        WeakCache.getInstance().remove("images");
        if (infoList == null) {
            finish();
            return;
        }

        // Without the extra, curId is 0, so only an item whose id is 0 gets preselected. If no
        // item matches, the first image is shown.
        long curId = getIntent().getLongExtra("curId", 0);

        initViews();

        int i = 0;
        int shownIndex = 0;
        for(MediaCenterModel.MediaInfo info : infoList){
            ImageViewEx imageViewEx = new ImageViewEx(this);
            // Each view is asked to load the URL that ApiUrls builds from the item's value.
            imageViewEx.loadImage(ApiUrls.buildFullUrl("anjia", info.getValue(), "!poster"), "poster", R.drawable.ic_common_img_not_520px, R.drawable.ic_common_img_error_520px);
            // If several items share curId, the last one wins.
            if(info.getId() == curId){
                shownIndex = i;
            }
            // The view id is set to the list index, which equals its position in the flipper.
            // onFling relies on this to stop at both ends.
            imageViewEx.setId(i);
            flipper.addView(imageViewEx);
            // This runs on every pass, but only the call after the last add matters, and it shows
            // shownIndex.
            flipper.setDisplayedChild(shownIndex);
            i++;
        }
        gestureDetector = new GestureDetector(this, new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent motionEvent) {
                // Returning true for the down event makes the touch listener claim the gesture, so
                // the later events of that gesture reach the detector and a fling or tap can fire.
                return true;
            }

            @Override
            public void onShowPress(MotionEvent motionEvent) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent motionEvent) {
                finish();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent motionEvent) {

            }

            @Override
            public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
                // A fling counts only when the horizontal distance between its down and up points
                // exceeds 200 pixels, and vertical movement is ignored.
                if(flipper.getChildCount() > 1){
                    if((motionEvent.getX() - motionEvent1.getX()) > 200){
                        // ViewFlipper would wrap around, so the id check stops at the last image.
                        // For example, with 5 images, current id 4 is not below 4 and nothing
                        // happens.
                        if(flipper.getCurrentView().getId() < (flipper.getChildCount() - 1)){
                            flipper.setOutAnimation(GeneralViewPictureActivity.this, R.anim.view_img_left_out);
                            flipper.setInAnimation(GeneralViewPictureActivity.this, R.anim.view_img_right_in);
                            flipper.showNext();
                        }
                    }else if((motionEvent1.getX() - motionEvent.getX()) > 200){
                        if(flipper.getCurrentView().getId() > 0){
                            flipper.setOutAnimation(GeneralViewPictureActivity.this, R.anim.view_img_right_out);
                            flipper.setInAnimation(GeneralViewPictureActivity.this, R.anim.view_img_left_in);
                            flipper.showPrevious();
                        }
                    }
                }
                return false;
            }
        });

        flipper.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return gestureDetector.onTouchEvent(motionEvent);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GeneralViewPictureActivity.this.finish();
            }
        });

        downloadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageViewEx imageViewEx = (ImageViewEx) flipper.getCurrentView();
                String imgUrl = imageViewEx.getFilePath();
                // With no file path the viewer shows a toast saying the image doesn't exist, and
                // nothing is saved.
                if(DateTextUtils.isBlank(imgUrl)){
                    ToastUtils.showToast(GeneralViewPictureActivity.this, "图片不存在");
                    return;
                }
                // A trailing separator is cut so that the name after the last separator is not
                // empty: "/a/b/c.jpg/" gives "c.jpg".
                if(imgUrl.endsWith(File.separator)){
                    imgUrl = imgUrl.substring(0, imgUrl.length() - 1);
                }
                String fileName = imgUrl.substring(imgUrl.lastIndexOf(File.separator) + 1);
                File appDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "DEMO/APP/IMG");
                // If a plain file sits at the folder's path, it is deleted and replaced by a
                // directory. The mkdirs results are not checked, and a folder that can't be made
                // makes the move below fail.
                if(!appDir.exists()){
                    appDir.mkdirs();
                }else {
                    if(appDir.isFile()){
                        appDir.delete();
                        appDir.mkdirs();
                    }
                }
                File targetFile = new File(appDir, fileName);
                // Moves rather than copies, so the file is no longer at its old path. A move that
                // fails (e.g. to another volume) saves nothing and says so.
                if (!new File(imgUrl).renameTo(targetFile)) {
                    ToastUtils.showToast(GeneralViewPictureActivity.this, "保存失败");
                    return;
                }
                // The file is passed to ImageSaveUtils.scanFile at its new path before the success
                // toast appears.
                ImageSaveUtils.scanFile(GeneralViewPictureActivity.this, targetFile);
                ToastUtils.showToast(GeneralViewPictureActivity.this, "已添加至相册");
            }
        });
    }

}
