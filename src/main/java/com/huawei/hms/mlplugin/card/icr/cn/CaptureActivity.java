/*
 * Runs the full-screen camera screen for card capture. It reads orientation and card side from the
 * shared MLCnIcrCapture instance, builds a CameraManager whose expected frame size depends on
 * device memory, and starts preview and decoding through a CaptureHandler once the SurfaceView's
 * surface exists. When the camera reports its preview size, the preview container is scaled to
 * cover the screen at the preview's aspect ratio, the scaled size is published to awaitPreviewSize
 * callers through a static latch, and a UiMonitorThread starts keeping the ViewfinderView at the
 * size DisplayUtil expects. Decode outcomes return through CaptureHandler as calls to
 * finishWithSuccess, finishWithFailure or onDecodeError; the first two, like the back button, set
 * a status on MLCnIcrCapture and fire its callback.
 */
package com.huawei.hms.mlplugin.card.icr.cn;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.huawei.hms.ml.camera.CameraConfig;
import com.huawei.hms.ml.camera.CameraManager;
import com.huawei.hms.ml.common.utils.SmartLog;
import com.huawei.hms.mlplugin.card.icr.cn.view.ViewfinderView;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;

/**
 * This main activity is responsible for render the camera picture priview.
 * And do some gesture detect, and decode operations
 */
public final class CaptureActivity extends Activity implements SurfaceHolder.Callback, CameraManager.CameraSizeListener {

    private static final String TAG = CaptureActivity.class.getSimpleName();

    /**
     * Set when surfaceCreated starts the camera and cleared in surfaceDestroyed; onResume reads it
     * to choose between starting the camera at once and waiting for the surface callback.
     */
    private boolean cameraInitialized = false;

    /**
     * control the card image recognize process
     */
    private CaptureHandler captureHandler;

    /**
     * control camera action
     */
    private CameraManager cameraManager;

    /**
     * render the card frame detect result
     */
    private ViewfinderView viewfinderView;

    /**
     * adjust viewfinderView size to render this capture prividw in true scale
     */
    public static final class RefreshRunnable implements Runnable {
        /**
         * view is used to render scanning rectangle
         */
        ViewfinderView view;

        /**
         * the camera render size
         */
        Point previewSize;

        /**
         * the runnale is use by uithread to refresh viewfinderView layout
         *
         * @param view view is used to render scanning rectangle
         * @param previewSize the camera render size
         */
        public RefreshRunnable(final ViewfinderView view, final Point previewSize) {
            this.view = view;
            this.previewSize = previewSize;
        }

        /**
         * Posted by UiMonitorThread through runOnUiThread whenever the viewfinder's measured size
         * differs from DisplayUtil.getViewfinderSize; setPreviewSize is handed that expected size.
         */
        @Override
        public void run() {
            SmartLog.w(TAG, "start to refresh view");
            view.setPreviewSize(previewSize);
            SmartLog.w(TAG, "refresh view end");
        }
    }

    /**
     * TimerTask for tip information
     */
    private TimerTask tipTimerTask;

    /**
     * Timer for tip information
     */
    private Timer tipTimer;

    /**
     * whether the tip information is locked
     */
    private boolean tipLocked;

    /**
     * Released once the adapted preview size is known
     */
    private static final CountDownLatch previewSizeLatch = new CountDownLatch(1);

    /**
     * Get Object of Capture
     */
    private MLCnIcrCapture capture;

    /**
     * render the camera priview image on it
     */
    private FrameLayout previewContainer;

    /**
     * the thread is use to ensure the viewfinderView shows in ture Size
     */
    private UiMonitorThread monitorThread;

    /**
     * store the render size
     */
    private static Point previewSize;

    /**
     * Looked up in initPreviewView; its holder supplies the surface that startCamera passes to the
     * camera manager.
     */
    private SurfaceView surfaceView;


    /**
     * Converts ActivityManager's total memory from bytes to MB by two integer divisions, e.g.
     * 3221225472 bytes gives 3072; onCreate compares the result with 1500 to pick the camera's
     * expected frame size.
     */
    private long getTotalMemoryMb() {
        ActivityManager am = (ActivityManager)this.getSystemService(Activity.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(memInfo);
        return memInfo.totalMem / 1024 / 1024;
    }

    /**
     * Must run after setContentView, since both views come from that layout; the posted runnable
     * only logs the SurfaceView's size once the view has been laid out.
     */
    private void initPreviewView() {
        previewContainer = findViewById(R.id.fl_id);
        surfaceView = findViewById(R.id.IDpreview_view);
        surfaceView.post(new Runnable() {
            public void run() {
                SmartLog.i(TAG, "surfaceView width is : " + ((surfaceView == null) ? 0 : surfaceView.getWidth()));
                SmartLog.i(TAG, "surfaceView height is : " + ((surfaceView == null) ? 0 : surfaceView.getHeight()));
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Status -2 makes onCardDectected call the stored callback's onCanceled and then drop the
        // callback, so the status has to be set before that call.
        capture.setStatus(-2);
        capture.onCardDectected();
        super.onBackPressed();
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        capture = MLCnIcrCapture.getInstance();
        // Only ORIENTATION_PORTRAIT gives a portrait screen; ORIENTATION_LANDSCAPE and any other
        // value, ORIENTATION_AUTO included, lock the screen to landscape.
        int orientationConfig = capture.getSetting().getOrientation();
        if (orientationConfig == MLCnIcrCaptureConfig.ORIENTATION_LANDSCAPE) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (orientationConfig == MLCnIcrCaptureConfig.ORIENTATION_PORTRAIT) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        // requestWindowFeature has to run before setContentView below, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        long totalMemoryInMb = getTotalMemoryMb();

        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;

        SmartLog.i(TAG, "screenwidth is : " + width);
        SmartLog.i(TAG, "screenheight is : " + height);

        boolean landscape = DisplayUtil.isLandscape(this);
        Point realSize = new Point();
        // getRealSize includes system decorations, unlike the display metrics logged above; it is
        // used only for the DeviceUtils device check and as that device's expected frame size.
        getWindowManager().getDefaultDisplay().getRealSize(realSize);

        CameraConfig.Factory mCameraConfig = new CameraConfig.Factory();
        // The camera orientation follows the current display: 0 degrees in landscape, 90 in
        // portrait.
        mCameraConfig.setCameraOrientation(landscape ? 0 : 90);
        mCameraConfig.setRecordingHint(false);

        // Devices with under 1500 MB of total memory ask for 960x540 frames; the rest ask for
        // 1920x1080 unless the DeviceUtils check passes, in which case the real screen size is
        // used. For example, 3072 MB gives 1920x1080 when that check fails.
        if (totalMemoryInMb < 1500) {
            SmartLog.i(TAG, "run this code totalMem < 1500");
            mCameraConfig.setCameraExpectSize(new Point(960, 540));
        } else {
            SmartLog.i(TAG, "run this code totalMem > 1500");
            if (DeviceUtils.isHuaweiMateX(landscape, realSize.x, realSize.y, this)) {
                SmartLog.i(TAG, "this device type is huawei mate X");
                mCameraConfig.setCameraExpectSize(realSize);
            } else {
                mCameraConfig.setCameraExpectSize(new Point(1920, 1080));
            }
        }

        cameraManager = new CameraManager(getApplicationContext(), mCameraConfig.create());

        // Order matters: the layout must be set before initPreviewView finds its views,
        // initViewfinder needs previewContainer from initPreviewView, and the size listener is
        // registered only after both views that postPreviewSize checks exist.
        setContentView(R.layout.mlkit_icr_idcardpreview);
        initPreviewView();
        initViewfinder();
        cameraManager.setCameraSizeListener(this);
    }

    @Override
    public void onDestroy() {
        // stopDecoding calls cameraManager.stopPreview, so it has to come before
        // cameraManager.onDestroy below.
        if (captureHandler != null) {
            captureHandler.stopDecoding();
            captureHandler = null;
        }
        // Clearing the flag lets MLCnIcrCapture.capture start a new activity; while the flag is
        // true, capture returns without doing anything.
        capture.setHasActivity(false);
        cameraManager.onDestroy();
        cameraManager = null;

        super.onDestroy();
        // stopMonitor only clears the loop flag, so the thread ends after its current 50 ms sleep.
        if (monitorThread != null) {
            monitorThread.stopMonitor();
            monitorThread = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        cameraManager.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        // The flag is true only when the surface still exists from before (surfaceCreated ran and
        // surfaceDestroyed has not), so the camera can start on it at once.
        if (cameraInitialized) {
            startCamera(surfaceHolder);
        } else {
            // Install the callback and wait for surfaceCreated() to init
            // the camera.
            surfaceHolder.addCallback(this);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        Point screenSize = DisplayUtil.getDisplaySize(this);
        // Only an ACTION_UP outside the top-right corner requests focus and is consumed; touches
        // in that corner and every other action return false. Before the camera has started,
        // captureHandler is null and the tap is consumed without focusing.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (isOutsideCloseButton(x, y, screenSize)) {
                if (captureHandler != null) {
                    captureHandler.focusCamera();
                }

                return true;
            }
        }

        return false;
    }

    @Override
    public void postPreviewSize(final Point size) {
        // If either view is missing, the size is dropped and never retried, so this call neither
        // resizes the container, releases the latch nor starts the monitor thread.
        if (viewfinderView == null || previewContainer == null) {
            SmartLog.w(TAG, "postPreviewSize view not ready");
            return;
        }

        // Posting to viewfinderView runs the resize on the UI thread, where layout params may be
        // changed.
        viewfinderView.post(
                new Runnable() {
                    @Override
                    public void run() {
                        Point screenSize = DisplayUtil.getScreenSize(CaptureActivity.this);
                        int previewWidth = size.x;
                        int previewHeight = size.y;
                        SmartLog.i(TAG, "ScreenSize = " + screenSize.x + " x " + screenSize.y);
                        SmartLog.i(TAG, "PreviewSize = " + previewWidth + " x " + previewHeight);
                        int fixWidth;
                        int fixHeight;
                        // p is the screen's width-to-height ratio and v is the preview's; in
                        // portrait the preview's width and height are swapped so both ratios
                        // compare the same sides.
                        float p = ((float) (screenSize.x)) / screenSize.y;

                        float v;
                        if (DisplayUtil.isLandscape(CaptureActivity.this)) {
                            v = ((float) previewWidth) / previewHeight;
                        } else {
                            v = ((float) previewHeight) / previewWidth;
                        }

                        // The container is scaled to cover the screen at the preview's ratio, with
                        // one side matching the screen and the other overflowing. In landscape, a
                        // 2340x1080 screen gives p about 2.167 and a 1920x1080 preview gives v
                        // about 1.778; p > v, so the size becomes 2340 x (int)(2340 / 1.778) =
                        // 1316. In portrait, a 1080x2340 screen gives p about 0.462 and v =
                        // 0.5625; p < v, so the size becomes (int)(2340 * 0.5625) = 1316 x 2340.
                        if (p > v) {
                            fixWidth = screenSize.x;
                            fixHeight = (int) (fixWidth / v);
                        } else if (p < v) {
                            fixHeight = screenSize.y;
                            fixWidth = (int) (fixHeight * v);
                        } else {
                            fixWidth = screenSize.x;
                            fixHeight = screenSize.y;
                        }

                        SmartLog.i(TAG, "postPreviewSize fixWidth: " + fixWidth);
                        SmartLog.i(TAG, "postPreviewSize fixHeight: " + fixHeight);

                        // SurfaceView and viewfinderView is in same container
                        //      and viewfinderView will cover the cameraPreview
                        //      so just resize the container should be ok

                        final ViewGroup.LayoutParams pl = previewContainer.getLayoutParams();

                        pl.width = fixWidth;
                        pl.height = fixHeight;

                        previewContainer.setLayoutParams(pl);
                        // The size is stored before the countdown so a thread released from
                        // awaitPreviewSize reads it. The latch is static with a count of 1, so
                        // only the first call ever releases waiters; later activities overwrite
                        // previewSize, but awaitPreviewSize no longer blocks.
                        previewSize = new Point(fixWidth, fixHeight);
                        previewSizeLatch.countDown();

                        // Only one monitor thread is started per activity, even if the camera
                        // reports its size again.
                        if (monitorThread == null) {
                            monitorThread = new UiMonitorThread(CaptureActivity.this);
                            monitorThread.start();
                        }
                    }
                });
    }

    /**
     * thread ensure view size is unchanged
     */
    public static final class UiMonitorThread extends Thread {
        /**
         * The weak reference lets the activity be collected while the thread still runs;
         * checkViewSize then returns early, as it does once the activity is destroyed.
         */
        private WeakReference<CaptureActivity> activityRef;
        private boolean running = true;

        public UiMonitorThread(CaptureActivity a) {
            activityRef = new WeakReference<>(a);
        }

        /**
         * Compares the viewfinder's measured size with the size DisplayUtil computes for this
         * activity and posts a RefreshRunnable to the UI thread on any difference; equal sizes
         * post nothing.
         */
        private void checkViewSize() {
            CaptureActivity act = activityRef.get();
            if (act == null) {
                return;
            } else if (act.isDestroyed()) {
                return;
            }

            ViewfinderView v = act.viewfinderView;
            Point ps = DisplayUtil.getViewfinderSize(act);
            int w = v.getWidth();
            int h = v.getHeight();

            if (w == ps.x && h == ps.y) {
                return;
            }

            act.runOnUiThread(new RefreshRunnable(v, ps));
        }

        public void stopMonitor() {
            running = false;
        }

        @Override
        public void run() {
            // Polls every 50 ms until stopMonitor is called, even after the activity is gone; an
            // interrupt only cuts one sleep short and is logged.
            while (running == true) {
                checkViewSize();
                try {
                    sleep(50);
                } catch (InterruptedException e) {
                    SmartLog.e("UIMonitorThread", "InterruptedException e = " + e.getMessage());
                }
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The flag keeps the camera from being started twice for the same surface.
        if (!cameraInitialized) {
            this.cameraInitialized = true;
            startCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the flag makes the next onResume wait for surfaceCreated instead of starting on
        // a surface that no longer exists.
        this.cameraInitialized = false;
    }

    private void initViewfinder() {
        // The viewfinder is created in code with the camera manager and added as the last child,
        // so it draws above the preview in previewContainer.
        this.viewfinderView = new ViewfinderView(this, this.cameraManager);
        viewfinderView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        previewContainer.addView(viewfinderView);

        viewfinderView.post(new Runnable() {
            public void run() {
                SmartLog.i(TAG, "viewfinderView width is : " + ((viewfinderView == null) ? 0 : viewfinderView.getWidth()));
                SmartLog.i(TAG, "viewfinderView height is : " + ((viewfinderView == null) ? 0 : viewfinderView.getHeight()));
            }
        });
    }

    /**
     * If card is recognized, call succeed callback with result.
     *
     * @param obj the result of card recognize
     */
    public void finishWithSuccess(MLCnIcrCaptureResult obj) {
        // Status 0 makes onCardDectected pass obj to onSuccess; finish then leads to onDestroy,
        // which stops decoding and clears the active flag.
        capture.setStatus(0);
        capture.setResult(obj);
        capture.onCardDectected();
        this.finish();
    }

    /**
     * If card is not recognized, call failed callback with bitmap.
     *
     * @param obj the bitmap of card image
     */
    public void finishWithFailure(MLCnIcrCaptureResult obj) {
        // Status -1 reaches onFailure, with obj's cardBitmap when it carries one, else null.
        capture.setStatus(-1);
        capture.setResult(obj);
        capture.onCardDectected();
        this.finish();
    }

    private void startCamera(SurfaceHolder surfaceHolder) {
        // If opening the camera throws, nothing more happens: no handler is created, so there is
        // no preview or decoding and taps do not focus.
        try {
            cameraManager.initCamera(surfaceHolder);
            cameraManager.preSetCameraCallback();
        } catch (IOException ioe) {
            SmartLog.e(TAG, "initCamera occur IOException");
            return;
        } catch (IllegalArgumentException argEx) {
            SmartLog.e(TAG, "initCamera occur IllegalArgumentException");
            return;
        }

        // The first start creates the handler, whose startDecoding also starts the preview; later
        // starts, such as after a resume, reuse the existing handler and decode thread and only
        // restart the preview.
        if (captureHandler == null) {
            captureHandler = new CaptureHandler(this, cameraManager);
            captureHandler.startDecoding();
        } else {
            captureHandler.restartPreview();
        }
    }

    /**
     * Returns the preview size, waiting until it is known
     *
     * @return Returns the preview size
     */
    public static Point awaitPreviewSize() {
        try {
            // Blocks the calling thread until postPreviewSize has run once; if interrupted it
            // returns null, so callers must handle a null size.
            previewSizeLatch.await();
        } catch (InterruptedException e) {
            SmartLog.i(TAG, "CaptureActivity::getAdapterSize InterruptedException occur");
            return null;
        }

        return previewSize;
    }

    /**
     * Handle errors in the decoding thread
     *
     * @param codeType Input error type
     */
    public void onDecodeError(int codeType) {
        // The decode-failed message makes the handler ask for another preview frame, so decoding
        // continues after the tip is shown; with no handler yet, only the tip is shown.
        showErrorTip(codeType);
        if (captureHandler != null) {
            Message msg = Message.obtain(captureHandler, R.id.mlkit_icr_decode_failed);
            captureHandler.sendMessage(msg);
        }
    }

    /**
     * Show the error tips on the screen.
     *
     * @param codeType Input error type
     */
    private void showErrorTip(int codeType) {
        // While a tip is locked, further side errors change nothing, so one error message stays up
        // for 2000 ms until the timer restores the normal tip.
        if (tipLocked) {
            return;
        }

        // 1: back side error
        if (codeType == 1) {
            viewfinderView.setTipText(getResources().getString(R.string.mlkit_icr_card_back_error));
        }

        // 2: front side error
        if (codeType == 2) {
            viewfinderView.setTipText(getResources().getString(R.string.mlkit_icr_card_front_error));
        }

        // Any other code leaves the text unchanged but still switches it to the error color and
        // starts the lock.
        viewfinderView.setTipColor(getResources().getColor(R.color.mlkit_icr_tips_error_color));
        // Any earlier timer and task are cancelled so that only the newest one resets the tip.
        if (tipTimer != null) {
            tipTimer.cancel();
            tipTimer = null;
        }

        if (tipTimerTask != null) {
            tipTimerTask.cancel();
            tipTimerTask = null;
        }
        tipTimerTask = new TimerTask() {
            @Override
            public void run() {
                // The restored text follows the configured card side, read again from the shared
                // instance when the timer fires.
                if (MLCnIcrCapture.getInstance().isFront()) {
                    viewfinderView.setTipText(getResources().getString(R.string.mlkit_icr_card_front_tips));
                    viewfinderView.setTipColor(getResources().getColor(R.color.mlkit_icr_tips_color));
                } else {
                    viewfinderView.setTipText(getResources().getString(R.string.mlkit_icr_card_back_tips));
                    viewfinderView.setTipColor(getResources().getColor(R.color.mlkit_icr_tips_color));
                }
                tipLocked = false;
            }
        };
        tipTimer = new Timer();
        tipTimer.schedule(tipTimerTask, 2000);
        // The task clears this lock when it fires, 2000 ms after scheduling.
        tipLocked = true;
    }

    /**
     * handle Gesture
     *
     * @param x current ratio x
     * @param y current ratio y
     * @param screenSize the screen size
     * @return the boolean result
     */
    private boolean isOutsideCloseButton(float x, float y, Point screenSize) {
        // True unless the touch lies in the top-right region, right of 80% of the width and above
        // 25% of the height. On a 1920x1080 screen, a tap at (1600, 200) is inside that region and
        // returns false; a tap at (1600, 300) returns true.
        return !(x > screenSize.x * 8 / 10f && y < screenSize.y / 4f);
    }
}
