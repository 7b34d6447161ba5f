package com.huawei.hms.mlplugin.card.icr.cn;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;

import com.huawei.hms.ml.common.utils.KeepOriginal;
import com.huawei.hms.ml.common.utils.SmartLog;

/**
 * Definition of card recognize Capture
 */
@KeepOriginal
public class MLCnIcrCapture {
    private static final String TAG = "MLCnIcrCapture";

    /**
     * Callback of event
     */
    private CallBack callBack;

    /**
     * Result of card recognize
     */
    private MLCnIcrCaptureResult result;

    /**
     * Error code of card recognize
     */
    private int retCode = -1;

    /**
     * Error code of cancel
     */
    private static final int CODE_CANCEL = -2;

    /**
     * Error code of fail
     */
    private static final int CODE_FAIL = -1;

    /**
     * Error code of success
     */
    private static final int CODE_SUCCESS = 0;

    /**
     * The showing status, could be success or fail or cancel
     */
    private int status;

    /**
     * The status, true represent Activity is active, false represent Activity is inactive.
     */
    private boolean hasActivity = false;

    /**
     * Settings instance
     */
    private MLCnIcrCaptureConfig setting = new MLCnIcrCaptureConfig.Factory().create();

    /**
     * The callback interface of card recognize.
     */
    @KeepOriginal
    public interface CallBack {
        /**
         * The callback of success.
         *
         * @param result the result of ID card capture.
         */
        void onSuccess(MLCnIcrCaptureResult result);

        /**
         * The callback of fail.
         *
         * @param error the error code of ID card capture fail.
         * @param bitmap the error bitmap of ID card capture fail.
         */
        void onFailure(int error, Bitmap bitmap);

        /**
         * The callback of cancel.
         */
        void onCanceled();

        /**
         * The callback of denied permission.
         */
        void onDenied();
    }

    /**
     * The instance is created when this holder class is first loaded, on the first getInstance
     * call.
     */
    public static class SingletonHolder {
        private static MLCnIcrCapture instance = new MLCnIcrCapture();

        /**
         * Get an instance of card recognize.
         *
         * @return the MLCnIcrCapture instance
         */
        public static MLCnIcrCapture get() {
            return instance;
        }
    }

    /**
     * Get an instance of card recognize.
     *
     * @return the MLCnIcrCapture instance
     */
    public static synchronized MLCnIcrCapture getInstance() {
        return MLCnIcrCapture.SingletonHolder.get();
    }

    /**
     * The api of capture interface.
     *
     * @param callback the callback of card recognize
     * @param context the Context
     */
    public void capture(CallBack callback, Context context) {
        // Only one capture activity at a time. A call while one is active is ignored, and its
        // callback is not stored. The flag is cleared in CaptureActivity.onDestroy, or below when
        // the activity cannot be started.
        if (hasActivity) {
            return;
        }
        callBack = callback;
        result = null;
        // Status starts as fail, so the activity must set success or cancel explicitly before
        // notifying.
        status = CODE_FAIL;

        SmartLog.i(TAG, "capture isFront " + isFront());
        if (!hasActivity) {
            hasActivity = true;
            Intent intent = new Intent(context, CaptureActivity.class);
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                SmartLog.e(TAG, "Exception : open camera faild.");
                // A failed start is reported as onDenied.
                hasActivity = false;
                callBack.onDenied();
            }
        }
    }

    /**
     * api of captureImage
     *
     * @param bitmap bitmap is the input to detect, non-nullable
     * @param callback the callback of card recognize
     */
    public void captureImage(Bitmap bitmap, CallBack callback) {
        // Both bitmap and callback are required. A null for either throws before any state
        // changes.
        if (bitmap == null) {
            throw new IllegalArgumentException("MLGcrCapture::captureImage illegal arguments");
        }

        if (callback == null) {
            throw new IllegalArgumentException("MLGcrCapture::captureImage illegal arguments");
        }

        this.callBack = callback;
        new StaticImageProcessor().processBitmap(bitmap);
    }

    public MLCnIcrCaptureConfig getSetting() {
        return this.setting;
    }

    public boolean isFront() {
        return this.setting.isFront();
    }

    /**
     * this callBack of success or fail
     */
    public void onCardDectected() {
        // Delivers at most one callback per capture: the callback is cleared after use. Then
        // result and status are reset to fail whether or not a callback existed.
        Log.i(TAG, "enter onCardDectected");
        if (callBack != null) {
            Log.i(TAG, "this.callBack != null");
            switch (status) {
                case CODE_SUCCESS:
                    Log.i(TAG, "this.status CODE_SUCCESS");
                    callBack.onSuccess(result);
                    break;
                case CODE_FAIL:
                    Log.i(TAG, "this.status CODE_FAIL");
                    if (this.result != null && this.result.cardBitmap != null) {
                        Log.i(TAG, "onFailure");
                        callBack.onFailure(retCode, this.result.cardBitmap);
                    } else {
                        callBack.onFailure(retCode, null);
                    }
                    break;
                case CODE_CANCEL:
                    Log.i(TAG, "this.status CODE_CANCEL");
                    callBack.onCanceled();
                    break;
            }
            callBack = null;
        }

        this.result = null;
        setStatus(CODE_FAIL);
    }

    public void setHasActivity(boolean activity) {
        this.hasActivity = activity;
    }

    /**
     * Definition of card recognize config
     *
     * @param setting is the config
     */
    public void setIcrCaptureConfig(MLCnIcrCaptureConfig setting) {
        // The new config is read at the next CaptureActivity.onCreate, not by one already open.
        this.setting = setting;
    }

    public void setResult(MLCnIcrCaptureResult value) {
        this.result = value;
    }

    public void setRetCode(int value) {
        this.retCode = value;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    private MLCnIcrCapture() {}
}
