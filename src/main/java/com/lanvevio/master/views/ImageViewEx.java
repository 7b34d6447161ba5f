/*
 * Shows an image from a resource or from a URL, caching URL images as files, and can optionally
 * measure itself square or scale when touched. loadImage derives a file name from the URL and maps
 * it to a path under an absolute directory or under the app's external cache directory. If that
 * file exists, loadImage decodes it; otherwise it starts ImageDownloadTask, which downloads the
 * bitmap, writes it through a temporary file and then, on the main thread, calls loadImage again
 * so the new file is shown. The public loading flag guards showResource and loadImage against
 * re-entry while either one runs, and fileName, filePath and bitmap are shared between the view
 * and the task.
 */
package com.lanvevio.master.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanvevio.master.R;
import com.lanvevio.master.utils.HttpUtil;
import com.google.android.material.imageview.ShapeableImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageViewEx extends ShapeableImageView {

    /**
     * Name last derived from a URL by loadImage; each ImageDownloadTask copies it when the task is
     * created.
     */
    public String fileName;
    /**
     * Absolute path of the file last decoded by loadImage; showResource sets it to null because a
     * resource has no file.
     */
    public String filePath;
    /**
     * Set by ImageDownloadTask after a successful download; getBitmap and getRatio read it.
     */
    public Bitmap bitmap;
    public boolean loading = false;
    /**
     * Read in the constructor from the XML attribute or set by setSquare; onMeasure uses it to
     * force equal width and height.
     */
    public boolean square = false;
    public Context context;

    public ImageViewEx(@NonNull Context context) {

        this(context, null);
    }

    public ImageViewEx(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageViewEx(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;

        // Index 0 is the first attribute declared in the Additional_ImageViewEx styleable, read as
        // the square flag with false as the default.
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.Additional_ImageViewEx);
        if (attributes != null) {
            square = attributes.getBoolean(0, false);
            attributes.recycle();
        }
    }

    public void showResource(int resource) {
        // If a load is already running, the call is dropped rather than queued.
        if (loading) {
            return;
        }

        loading = true;
        filePath = null;

        // If the resource can't be set, the fixed error drawable is shown instead.
        try {
            super.setImageResource(resource);
        } catch (Exception e) {
            super.setImageResource(R.drawable.ic_common_img_error_520px);
        }

        loading = false;
    }

    public void loadImage(String url, String dir) {
        loadImage(url, dir, R.drawable.ic_common_img_error_520px);
    }

    /**
     * 加载网络图片地址，此方法下载错误和显示错误时都只fall back至本地资源文件
     *
     * @param url     图片地址
     * @param dir     保存目录(1.空字符串，是指保存在app专属缓存目录,
     *                <p>
     *                2.以/开始,则是绝对路径
     *                <p>
     *                3.其他,以相对路径保存在app专属缓存目录中
     * @param defRes  默认后备资源
     */
    public void loadImage(String url, String dir, int defRes) {
        loadImage(url, dir, defRes, defRes);
    }

    /**
     * @param url   图片地址
     * @param dir   保存目录(1.空字符串，是指保存在app专属缓存目录,
     *              <p>
     *              2.以/开始,则是绝对路径
     *              <p>
     *              3.其他,以相对路径保存在app专属缓存目录中
     * @param defRe 默认后备资源
     * @param errRe 显示错误后备资源
     */
    public void loadImage(String url, String dir, int defRe, int errRe) {
        loadImage(url, dir, defRe, errRe, false);
    }

    /**
     * @param url       图片地址
     * @param dir       保存目录(1.空字符串，是指保存在app专属缓存目录,
     *                  <p>
     *                  2.以/开始,则是绝对路径
     *                  <p>
     *                  3.其他,以相对路径保存在app专属缓存目录中
     * @param defRe     默认后备资源
     * @param errRe     显示错误后备资源
     * @param overwrite 如果存在，覆盖原图
     */
    public void loadImage(String url, String dir, int defRe, int errRe, boolean overwrite) {
        if (loading) {
            return;
        }
        loading = true;

        // 默认
        setImageResource(defRe);

        // A blank URL leaves the default resource on screen.
        if (url == null || url.trim().isEmpty()) {
            loading = false;
            return;
        }

        // Without any separator there is no last path segment to use as a file name.
        if (!url.contains("/") && !url.contains("\\")) {
            loading = false;
            return;
        }

        // 文件名
        fileName = url.substring(((url.lastIndexOf("/") > url.lastIndexOf("\\")) ? url.lastIndexOf("/") : url.lastIndexOf("\\")) + 1);
        if (fileName.contains("!")) {
            fileName = fileName.substring(0, fileName.lastIndexOf("!"));
        }

        if (fileName.contains("?")) {
            fileName = fileName.substring(0, fileName.lastIndexOf("?"));
        }

        File file;
        // A dir starting with the separator is used as an absolute directory, so "/sdcard/img"
        // gives "/sdcard/img/b.jpg". An empty dir gives "<cache>/b.jpg", and "thumbs" gives
        // "<cache>/thumbs/b.jpg", where <cache> is the external cache directory.
        if (dir.startsWith(File.separator)) {
            // 是绝对路径
            String path;
            if (dir.endsWith(File.separator)) {
                path = String.format("%s%s", dir, fileName);
            } else {
                path = String.format("%s%s%s", dir, File.separatorChar, fileName);
            }
            file = new File(path);
        } else {
            // 是相对路径
            File cacheDir = getContext().getExternalCacheDir();
            String filePath = "";
            if (dir.trim().isEmpty()) {
                // 是当前app外部私有缓存目录
                filePath = fileName;
            } else {
                // 是当前app外部私有缓存目录相对路径
                if (dir.endsWith(File.separator)) {
                    filePath = String.format("%s%s", dir, fileName);
                } else {
                    filePath = String.format("%s%s%s", dir, File.separatorChar, fileName);
                }
            }

            file = new File(cacheDir, filePath);
        }

        // 如果文件存在，则直接加载显示
        if (file.exists()) {
            try {
                // The field is set before decoding, and decodeFile reads that field, because the
                // local filePath only exists in the other branch.
                this.filePath = file.getAbsolutePath();
                super.setImageBitmap(BitmapFactory.decodeFile(filePath));
            } catch (Exception e) {
                showResource(errRe);
            }
        } else {
            // 如果文件不存在，则异步下载
            new ImageDownloadTask().execute(url, dir, String.valueOf(overwrite));
        }

        // The flag is cleared as soon as the task starts, not when it finishes. This lets
        // onPostExecute call loadImage again to show the saved file, so the guard covers only the
        // synchronous part of loading.
        loading = false;
    }

    // 获取bitmap
    public Bitmap getBitmap() {
        return bitmap;
    }

    // 获取文件路径
    public String getFilePath() {
        return filePath;
    }

    /**
     * 获取宽高比
     *
     * @return 宽高比，没有bitmap时为-1
     */
    public float getRatio() {
        // The ratio is width over height; for example, an 800x600 bitmap gives about 1.333.
        if (bitmap != null) {
            return bitmap.getWidth() * 1.0f / bitmap.getHeight();
        }
        return -1.0f;
    }

    /**
     * 触摸动画：按下时缩放至scale，抬起时还原
     *
     * @param animated     是否启用
     * @param scale        缩放比例
     * @param duration     动画时长
     * @param interpolator 插值器
     */
    public void setTouchAnimation(boolean animated ,float scale , long duration , Interpolator interpolator){

        // The listener returns true for every event, so while it is set the view's own
        // onTouchEvent, and with it click handling, does not run.
        if (animated) {
            super.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // Scales about the view centre, from full size to scale on press and back
                        // on release; fillAfter keeps the pressed scale until release.
                        Animation animation = new ScaleAnimation(1, scale, 1, scale, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        animation.setDuration(duration);
                        animation.setInterpolator(interpolator);
                        animation.setFillAfter(true);
                        startAnimation(animation);
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        Animation animation = new ScaleAnimation(scale, 1, scale, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        animation.setDuration(duration);
                        animation.setInterpolator(interpolator);
                        animation.setFillAfter(true);
                        startAnimation(animation);
                    }
                    return true;
                }
            });
        } else {
            // Removing the listener gives touch handling back to the view.
            super.setOnTouchListener(null);
        }
    }

    /**
     * 是否允许点击缩放动画
     * @param animated     是否启用
     * @param interpolator 插值器
     */
    public void enableTouchScale(boolean animated , Interpolator interpolator){
        // Scales to 105% over 300 ms.
        setTouchAnimation(animated , 1.05f , 300 , interpolator);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (square) {
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            int heightSize = MeasureSpec.getSize(heightMeasureSpec);
            int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            // The width size is used unless the width mode is UNSPECIFIED, in which case the
            // height size is used. For example, an EXACTLY 300 width and a 500 height measure as
            // 300x300.
            int size = widthMode == MeasureSpec.UNSPECIFIED ? heightSize : widthSize;
            setMeasuredDimension(size, size);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setWeight(float weight) {
        // Weight only applies when the parent is a LinearLayout. Calling setLayoutParams again
        // makes the new weight take effect in layout.
        if (getLayoutParams() instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) getLayoutParams();
            linearLayoutParams.weight = weight;
            setLayoutParams(linearLayoutParams);
        }
    }

    public void setAllowScaleAnim(boolean allow) {
        enableTouchScale(allow , new LinearInterpolator());
    }

    public void setSquare(boolean square) {
        this.square = square;
    }

    /**
     * 下载异步任务
     */
    public class ImageDownloadTask extends AsyncTask<String, Void, Boolean> {

        /**
         * The url and the next two fields are filled from the execute arguments in doInBackground.
         */
        public String url;
        // The name of the url this task was started for; a later loadImage on this view changes
        // the view's fileName before the task runs.
        public String fileName = ImageViewEx.this.fileName;
        /**
         * Directory argument as passed to loadImage, with the same absolute, empty or relative
         * meaning.
         */
        public String subDir = null;
        /**
         * When false, an existing file at the target path is kept and not rewritten.
         */
        public boolean overwrite;

        @Override
        public Boolean doInBackground(String... params) {
            // loadImage passes three arguments: url, dir and overwrite as text.
            if (params == null || params.length == 0) {
                return false;
            }

            if (params.length > 1) {
                url = params[0];
                subDir = params[1];
                overwrite = Boolean.parseBoolean(params[2]);
            }

            // A null result from the download is treated as failure, so onPostExecute does
            // nothing.
            Bitmap bitmap = new HttpUtil().getBitmap(params[0]);
            if (bitmap == null) {
                return false;
            }
            // The bitmap is stored on the view for getBitmap and getRatio, even when it then isn't
            // written because the file already exists.
            ImageViewEx.this.bitmap = bitmap;

            // 如果文件存在，则直接加载显示
            File file;
            // Builds the same target path as loadImage, using this task's copy of fileName.
            if (subDir.startsWith(File.separator)) {
                // 是绝对路径
                String path;
                if (subDir.endsWith(File.separator)) {
                    path = String.format("%s%s", subDir, fileName);
                } else {
                    path = String.format("%s%s%s", subDir, File.separatorChar, fileName);
                }
                file = new File(path);
            } else {
                // 是相对路径，保存在app专属外部缓存目录下
                File cacheDir = getContext().getExternalCacheDir();
                String filePath = "";
                if (subDir == null || subDir.trim().isEmpty()) {
                    // 是当前app外部私有缓存目录
                    filePath = fileName;
                } else {
                    // 是当前app外部私有缓存目录相对路径
                    if (subDir.endsWith(File.separator)) {
                        filePath = String.format("%s%s", subDir, fileName);
                    } else {
                        filePath = String.format("%s%s%s", subDir, File.separatorChar, fileName);
                    }
                }
                file = new File(cacheDir, filePath);
            }

            // Still returns true, so onPostExecute reloads and shows the existing file.
            if (!overwrite && file.exists()) {
                return true;
            }

            // Data is written to "<target>.ivtmp" first, so a partial write never has the final
            // name that loadImage checks for; a leftover temp file from earlier is deleted.
            File tmpFile = new File(file + ".ivtmp");
            if (tmpFile.exists()) {
                tmpFile.delete();
            }

            FileOutputStream fileOutputStream = null;
            ByteArrayOutputStream byteArrayOutputStream = null;
            try {
                String fileDir;
                // fileDir is the target's parent directory, created below when missing so the temp
                // file can be opened.
                if (subDir == null) {
                    fileDir = getContext().getExternalCacheDir().getPath();
                } else {
                    if (subDir.startsWith(File.separator)) {
                        fileDir = subDir;
                    } else {
                        fileDir = getContext().getExternalCacheDir().getPath() + File.separator + subDir;
                    }
                }
                File dir = new File(fileDir);

                if (!dir.exists()) {
                    dir.mkdirs();
                }
                fileOutputStream = new FileOutputStream(tmpFile);
                byteArrayOutputStream = new ByteArrayOutputStream();
                // The format follows the file name: ".png" gives PNG, "webp" gives WEBP, anything
                // else gives JPEG, each at quality 100.
                if (fileName.toLowerCase().contains(".png")) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
                } else if (fileName.toLowerCase().contains("webp")) {
                    bitmap.compress(Bitmap.CompressFormat.WEBP, 100, byteArrayOutputStream);
                } else {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
                }
                fileOutputStream.write(byteArrayOutputStream.toByteArray());
                // Strips the temp suffix from the last '.', so ".../b.jpg.ivtmp" is renamed to
                // ".../b.jpg".
                if (tmpFile.getAbsolutePath().endsWith(".ivtmp")) {
                    String targetPath = tmpFile.getAbsolutePath().substring(0, tmpFile.getAbsolutePath().lastIndexOf("."));
                    tmpFile.renameTo(new File(targetPath));
                }
                return true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (byteArrayOutputStream != null) {
                    try {
                        byteArrayOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
            }
            // Reached after an I/O exception, once both streams have been closed in finally.
            return false;
        }

        @Override
        public void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The reload uses the two-argument loadImage, which finds the file now on disk and
            // decodes it; it shows the standard error drawable as its placeholder.
            if (result) {
                loadImage(url, subDir);
            }
        }
    }

}
