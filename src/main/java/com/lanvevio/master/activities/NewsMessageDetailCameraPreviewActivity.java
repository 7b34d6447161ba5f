/*
 * Shows a live preview from camera 0 on one SurfaceView, and an overlay bitmap on a transparent
 * SurfaceView above it. The user can drag the overlay with one finger and pinch-zoom it with two.
 * Touch handling on the UI thread updates imageOffset, scale, scaledBitmap and cropRect, and a
 * loop started from surfaceCreated redraws the overlay from those fields. onPreviewFrame keeps the
 * newest frame; the save button converts it to a bitmap, draws the overlay onto it mapped from
 * screen to frame pixels and writes a JPEG to external storage. The camera is opened from a layout
 * listener and released in onDestroy.
 */
package com.lanvevio.master.activities;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.lanvevio.master.R;
import com.lanvevio.master.common.MyAppCompatActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import util.ActivityChecker;
import util.ImageSaveUtils;
import util.PermissionUtils;
import util.ToastUtils;
import util.YuvImageUtils;

public class NewsMessageDetailCameraPreviewActivity extends MyAppCompatActivity implements Camera.PreviewCallback, SurfaceHolder.Callback {

    private ImageView closeButton;
    private ImageView saveButton;

    private SurfaceView cameraSurface;
    private SurfaceView overlaySurface;
    private SurfaceHolder cameraHolder;
    private SurfaceHolder overlayHolder;
    private Camera camera;

    /**
     * Display size in pixels; all overlay positions live in this screen space, and the save
     * handler maps them into frame pixels by the height ratio.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * resetLayout leaves this gap above and below the overlay, and moveImage keeps at least this
     * many pixels of the overlay on screen.
     */
    private int margin;
    private int statusBarHeight;

    /**
     * Factor from overlayBitmap's size to scaledBitmap's size, set by resetLayout and when a pinch
     * ends.
     */
    private float scale = 1f;
    /**
     * Width the scale is measured against, read from the intent with 2000 as default; being
     * static, it holds the value from the most recently created instance.
     */
    private static int baseWidth;
    /**
     * Source image: while pinching it is drawn stretched into cropRect, and on save it is drawn
     * into the frame.
     */
    private Bitmap overlayBitmap;
    /**
     * Copy of overlayBitmap at the current scale, drawn at imageOffset when not zooming; while
     * null, touches are ignored and nothing is drawn.
     */
    private Bitmap scaledBitmap;
    private Matrix matrix;

    /**
     * Top-left of the overlay in screen pixels, shared by the draw loop, moveImage, zoomAt and the
     * save mapping.
     */
    private Point imageOffset;
    /**
     * Raw screen coordinates of the previous touch, so each move yields a delta.
     */
    private Point lastTouch;
    /**
     * Pinch center captured once at gesture start; every zoom step scales around it.
     */
    private Point focusPoint;

    /**
     * Overlay bounds snapshotted at ACTION_DOWN; zoomAt always scales from this rectangle.
     */
    private Rect previewRect;
    /**
     * Live overlay bounds during a pinch, drawn by the loop and turned into the new scale on lift.
     */
    private Rect cropRect;
    private Rect savedRect;
    private Rect baseRect;

    private byte[] previewData;

    private Paint paint;

    /**
     * True from pinch start until the last finger lifts; switches drawing to cropRect and blocks
     * dragging.
     */
    private boolean zooming = false;

    private ScaleGestureDetector scaleDetector;

    /**
     * Rebuilds scaledBitmap from overlayBitmap with a filtered scale matrix, so a 1000x500 overlay
     * at scale 0.5 gives 500x250. With no overlay it does nothing and scaledBitmap keeps its old
     * value.
     */
    private void rescaleBitmap() {
        if (overlayBitmap != null) {
            matrix.reset();
            matrix.postScale(scale, scale);
            scaledBitmap = Bitmap.createBitmap(overlayBitmap, 0, 0, overlayBitmap.getWidth(), overlayBitmap.getHeight(), matrix, true);
        }
    }

    private void bindViews() {
        closeButton = findViewById(R.id.ivClose);
        saveButton = findViewById(R.id.ivSaveImg);
        cameraSurface = findViewById(R.id.svCamera);
        overlaySurface = findViewById(R.id.svCustom);
    }

    /**
     * Shifts the overlay by a touch delta, then clamps it so at least margin pixels stay on screen
     * at each edge. With screenWidth 1080, margin 48 and a 500 px wide bitmap, x is held between
     * -452 and 1032.
     */
    public void moveImage(int x, int y) {
        imageOffset.x += x;
        imageOffset.y += y;

        if (imageOffset.x + scaledBitmap.getWidth() < margin) imageOffset.x = -scaledBitmap.getWidth() + margin;
        if (imageOffset.x > screenWidth - margin) imageOffset.x = screenWidth - margin;
        if (imageOffset.y + scaledBitmap.getHeight() < margin) imageOffset.y = -scaledBitmap.getHeight() + margin;
        if (imageOffset.y > screenHeight - margin) imageOffset.y = screenHeight - margin;
    }

    /**
     * Sizes the overlay so its scaled height is screenHeight minus two margins, margin pixels from
     * the top, with the width realWidth centered. Example: baseWidth 2000, screenHeight 1920,
     * margin 48, width 1080 and overlay height 1000 give realWidth 3648, x (1080 - 3648) / 2 =
     * -1284 and scale 1.824.
     */
    public void resetLayout() {
        // A zero baseWidth would make target 0 / 0, which is NaN.
        if (overlayBitmap != null && baseWidth != 0) {
            int realWidth = baseWidth * (screenHeight - margin * 2) / overlayBitmap.getHeight();
            imageOffset.y = margin;
            imageOffset.x = (screenWidth - realWidth) / 2;

            float target = 1f * realWidth / baseWidth;

            // The bitmap is rebuilt only when the scale changes, since this runs on every layout
            // pass of the overlay surface.
            if (scale != target) {
                scale = target;
                rescaleBitmap();
            }
        }
    }

    /**
     * Scales previewRect about position by factor into cropRect and imageOffset. Example: top 100,
     * bottom 1100, position.y 600 and factor 1.5 give top -150 and bottom 1350.
     */
    public void zoomAt(float factor, Point position) {
        Rect src = previewRect;

        int left = src.left;
        int top = src.top;
        int right = src.right;
        int bottom = src.bottom;

        int newTop = (int) (position.y - (position.y - top) * factor);
        int newBottom = (int) (position.y + (bottom - position.y) * factor);

        int centerHeight = newBottom - newTop;
        // Heights above three screens or below a third of a screen are refused, so cropRect keeps
        // its last accepted value.
        if (centerHeight > screenHeight * 3) return;
        if (centerHeight < 1f * screenHeight / 3) return;

        int newLeft = (int) (position.x - (position.x - left) * factor);
        int newRight = (int) (position.x + (right - position.x) * factor);

        Rect dst = cropRect;

        dst.left = newLeft;
        dst.top = newTop;
        dst.right = newRight;
        dst.bottom = newBottom;

        // The offset follows the zoomed corner so the drawn rectangle and the bitmap rebuilt on
        // lift start at the same place.
        imageOffset.x = newLeft;
        imageOffset.y = newTop;
    }

    /**
     * If Camera.open throws, camera stays null and the layout listener tries again on a later
     * pass; errors are only logged.
     */
    private void openCamera() {
        try {
            camera = Camera.open(0);
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            camera.setPreviewCallback(this);
            cameraHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            camera.cancelAutoFocus();
            camera.setPreviewDisplay(cameraHolder);
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_message_camera_preview);
        ActivityChecker.setupWindow(this);

        DisplayMetrics metrics = getResources().getDisplayMetrics();

        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        statusBarHeight = ActivityChecker.getStatusBarHeight(this);

        margin = getResources().getDimensionPixelSize(R.dimen.fab_margin);

        imageOffset = new Point();
        lastTouch = new Point();

        matrix = new Matrix();
        paint = new Paint();

        // Camera permission uses request code 0, whose result is not handled; the camera opens on
        // a later layout pass instead.
        if (PermissionUtils.indexOfFirstUnmetPermission(this, Manifest.permission.CAMERA) != -1) {
            PermissionUtils.requestPermissionsWithCode(this, 0, Manifest.permission.CAMERA);
        }

        // A missing or non-numeric extra makes parseInt throw, and 2000 is used.
        String baseWidthStr = getIntent().getStringExtra("baseWidth");
        try {
            baseWidth = Integer.parseInt(baseWidthStr);
        } catch (Exception e) {
            baseWidth = 2000;
        }
        overlayBitmap = null;

        bindViews();

        cameraHolder = cameraSurface.getHolder();

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without storage permission the click asks for it with code 1, and
                // onRequestPermissionsResult clicks again once granted.
                if (PermissionUtils.indexOfFirstUnmetPermission(NewsMessageDetailCameraPreviewActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != -1) {
                    PermissionUtils.requestPermissionsWithCode(NewsMessageDetailCameraPreviewActivity.this, 1, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                } else if (camera != null && previewData != null) {
                    camera.setPreviewCallback(null);
                    Camera.Parameters parameters = camera.getParameters();
                    int width = parameters.getPreviewSize().width;
                    int height = parameters.getPreviewSize().height;
                    camera.stopPreview();
                    // previewData holds the latest frame delivered by onPreviewFrame; nothing is
                    // saved before the first frame arrives.
                    YuvImage yuv = new YuvImage(previewData, parameters.getPreviewFormat(), width, height, null);
                    // A mutable ARGB_8888 copy is needed so a Canvas can draw the overlay onto it.
                    Bitmap frameBitmap = YuvImageUtils.toBitmap(yuv).copy(Bitmap.Config.ARGB_8888, true);
                    camera.setPreviewCallback(NewsMessageDetailCameraPreviewActivity.this);
                    // Frame pixels per screen pixel, by height. If the frame is narrower than the
                    // screen's aspect, offset is half the width it lacks: a 480x1280 frame on a
                    // 1080x1920 screen needs 720, giving offset 120.
                    float ratio = frameBitmap.getHeight() * 1f / screenHeight;
                    int offset = 0;
                    if (frameBitmap.getWidth() * 1f / frameBitmap.getHeight() < screenWidth * 1f / screenHeight) {
                        offset = (int) (((frameBitmap.getHeight() * 1f * screenWidth / screenHeight) - frameBitmap.getWidth()) / 2);
                    }
                    // Without an overlay the frame is saved as it is.
                    if (scaledBitmap != null) {
                        // With ratio 0.375 and offset 0, a 1000x1824 overlay at (40, 48) maps to
                        // 375x684 at (15, 18).
                        int clipWidth = (int) (scaledBitmap.getWidth() * ratio);
                        int clipHeight = (int) (scaledBitmap.getHeight() * ratio);
                        int clipLeft = (int) (imageOffset.x * ratio) - offset;
                        int clipTop = (int) (imageOffset.y * ratio);
                        Rect target = new Rect(
                                clipLeft,
                                clipTop,
                                clipLeft + clipWidth,
                                clipTop + clipHeight
                        );
                        Canvas c = new Canvas(frameBitmap);
                        // The whole unscaled source is drawn into target, so the saved overlay
                        // comes from full-resolution pixels.
                        c.drawBitmap(overlayBitmap, new Rect(0, 0, overlayBitmap.getWidth(), overlayBitmap.getHeight()), target, paint);
                    }

                    try {
                        // Files go to a fixed folder under external storage, created on demand and
                        // named by the current time in milliseconds.
                        File folder = new File(Environment.getExternalStorageDirectory(), "anjia/design");
                        if (!folder.exists()) {
                            folder.mkdirs();
                        }
                        File dest = new File(folder, System.currentTimeMillis() + ".jpg");
                        if (!dest.exists()) {
                            dest.createNewFile();
                        }
                        FileOutputStream fos = new FileOutputStream(dest);
                        frameBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        fos.flush();
                        fos.close();

                        // The media scan makes the file visible to gallery apps; the toast reports
                        // the folder path.
                        ImageSaveUtils.scanFile(NewsMessageDetailCameraPreviewActivity.this, dest);

                        ToastUtils.showToast(NewsMessageDetailCameraPreviewActivity.this, "已保存到" + folder.getPath());
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // The preview restarts after a 300 ms pause on the UI thread even when writing
                    // failed, since the catches above only log.
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    camera.startPreview();
                }
            }
        });

        // The camera is opened on the first layout pass that finds it closed.
        cameraSurface.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (camera == null) {
                    NewsMessageDetailCameraPreviewActivity.this.openCamera();
                }
            }
        });

        // The transparent format lets the camera surface show through the cleared overlay;
        // registering the callback starts the draw loop in surfaceCreated.
        overlayHolder = overlaySurface.getHolder();
        overlayHolder.setFormat(PixelFormat.TRANSPARENT);
        overlayHolder.addCallback(this);

        overlaySurface.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                NewsMessageDetailCameraPreviewActivity.this.resetLayout();
            }
        });

        scaleDetector = new ScaleGestureDetector(this, new ScaleGestureDetector.OnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Returning false tells the detector the event was not handled, so its scale
                // factor stays relative to the gesture start; this matches zoomAt always scaling
                // previewRect.
                if (focusPoint != null) {
                    float factor = detector.getScaleFactor();
                    zoomAt(factor, focusPoint);
                }
                return false;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                zooming = true;
                focusPoint = new Point((int) detector.getFocusX(), (int) detector.getFocusY());
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                savedRect = baseRect;
            }
        });

        overlaySurface.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Without an overlay there is nothing to move or zoom.
                if (scaledBitmap == null) {
                    return true;
                }
                // Two-finger events go only to the detector; the switch below handles the rest.
                if (event.getPointerCount() == 2 && scaleDetector != null) {
                    //两指即放大缩小
                    scaleDetector.onTouchEvent(event);
                } else {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_UP:
                            // On lift the pinched width becomes the new scale, so a cropRect 2400
                            // wide with baseWidth 2000 gives 1.2, and the bitmap is rebuilt once
                            // rather than per pinch step.
                            if (zooming) {
                                scale = 1f * (cropRect.right - cropRect.left) / baseWidth;
                                rescaleBitmap();
                                zooming = false;
                            }
                            break;
                        case MotionEvent.ACTION_DOWN:
                            //初始缩放框长宽即预览图长宽
                            lastTouch.x = (int) event.getRawX();
                            lastTouch.y = (int) event.getRawY();
                            previewRect = new Rect(
                                    imageOffset.x,
                                    imageOffset.y,
                                    imageOffset.x + scaledBitmap.getWidth(),
                                    imageOffset.y + scaledBitmap.getHeight()
                            );
                            cropRect = new Rect(previewRect);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            //单指移动时，只移动，不缩放
                            if (event.getPointerCount() == 1 && !zooming) {
                                int dx = (int) event.getRawX() - lastTouch.x;
                                int dy = (int) event.getRawY() - lastTouch.y;
                                lastTouch.x = (int) event.getRawX();
                                lastTouch.y = (int) event.getRawY();
                                moveImage(dx, dy);
                            }
                            break;
                        default:
                            break;
                    }
                }
                return true;
            }
        });
        // When an overlay is already set, this builds its displayed copy at the initial scale.
        rescaleBitmap();
    }

    @Override
    public void onDestroy() {
        // The camera is released so other apps can open it.
        if (camera != null) {
            // Clearing the callback first stops frames reaching this activity; nulling camera
            // marks it closed.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Only the newest frame is kept, for the save handler.
        previewData = data;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the storage request is handled: a grant repeats the save click.
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            saveButton.performClick();
        }
    }

    @Override
    public void surfaceCreated(final SurfaceHolder holder) {
        // This draw loop ends once the surface is destroyed; surfaceCreated starts a new one.
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (holder.getSurface().isValid()) {
                    synchronized (NewsMessageDetailCameraPreviewActivity.this) {
                        Canvas canvas = holder.lockCanvas();
                        if (canvas != null) {
                            try {
                                // CLEAR makes the whole surface transparent each pass, so earlier
                                // overlay positions do not remain.
                                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

                                if (scaledBitmap != null) {
                                    // While pinching, the full source is stretched into cropRect
                                    // each pass instead of rebuilding scaledBitmap.
                                    if (zooming) {
                                        canvas.drawBitmap(overlayBitmap, new Rect(0, 0, overlayBitmap.getWidth(), overlayBitmap.getHeight()),
                                                new Rect(cropRect.left, cropRect.top, cropRect.right, cropRect.bottom),
                                                paint);
                                    } else {
                                        canvas.drawBitmap(scaledBitmap, imageOffset.x, imageOffset.y, paint);
                                    }
                                }
                            } finally {
                                // Unlocking in finally posts the canvas even if drawing throws.
                                holder.unlockCanvasAndPost(canvas);
                            }
                        }
                    }
                }
            }
        }).start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

}
