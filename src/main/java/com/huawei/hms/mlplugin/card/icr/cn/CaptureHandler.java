/*
 * Routes messages between CaptureActivity, the camera manager and a DecodeThread. startDecoding
 * starts the decode thread, sends camera frames to it through a FrameForwarder and starts the
 * preview. Decode results come back as messages handled here, which finish the activity, request
 * another frame or show a side-error tip. stopDecoding stops the preview, asks the decode thread
 * to quit and drops pending results.
 */
package com.huawei.hms.mlplugin.card.icr.cn;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.huawei.hms.ml.camera.CameraManager;
import com.huawei.hms.ml.common.utils.SmartLog;

import java.lang.ref.WeakReference;

/**
 * This class handles all the messaging which comprises the state machine for
 * capture.
 */
public class CaptureHandler extends Handler {
    private static final String TAG = "a";
    private final WeakReference<Context> activityRef;
    private DecodeThread decodeThread;
    private final CameraManager cameraManager;

    private CameraFocusHelper cameraFocusHelper;

    public CaptureHandler(Context contextActivity, CameraManager cameraManager) {
        this.cameraManager = cameraManager;
        this.activityRef = new WeakReference<>(contextActivity);
        cameraFocusHelper = new CameraFocusHelper(contextActivity, cameraManager);
    }

    public void startDecoding() {
        Activity activity = (Activity) activityRef.get();
        decodeThread = new DecodeThread(activity, this);
        decodeThread.setPreviewProvider(cameraFocusHelper);
        decodeThread.start();

        cameraManager.setFrameCallback(new FrameForwarder(decodeThread));
        restartPreview();
    }

    public void stopDecoding() {
        // The preview stops first so the camera sends no new frames while the decode thread quits.
        cameraManager.stopPreview();

        Message it = Message.obtain(decodeThread.getHandler(), R.id.mlkit_icr_quit);
        it.sendToTarget();
        try {
            // Wait at most half a second for the decode thread to quit
            decodeThread.join(500);
        } catch (InterruptedException e) {
            SmartLog.e(TAG, "failed to decode message:" + e.getMessage());
        }

        // Results the decode thread posted before quitting are discarded so they cannot finish the
        // activity after teardown has begun.
        removeMessages(R.id.mlkit_icr_decode_succeeded);
        removeMessages(R.id.mlkit_icr_decode_failed);
    }

    public void focusCamera() { cameraManager.requestFocus(1000);
    }

    public void restartPreview() {
        cameraManager.startPreview();
        cameraManager.requestPreviewFrame();
        focusCamera();
    }

    @Override
    public void handleMessage(Message message) {
        int id = message.what;
        CaptureActivity captureActivity = (CaptureActivity) activityRef.get();

        if (id == R.id.mlkit_icr_decode_succeeded) {
            captureActivity.finishWithSuccess((MLCnIcrCaptureResult) message.obj);
        } else if (id == R.id.mlkit_icr_decode_failed) {
            // A failed decode asks for another preview frame, which keeps decoding going.
            cameraManager.requestPreviewFrame();
        } else if (id == R.id.mlkit_icr_rec_failed) {
            captureActivity.finishWithFailure((MLCnIcrCaptureResult) message.obj);
        } else if (id == R.id.mlkit_icr_decode_sideError) {
            // arg1 carries the side-error code that onDecodeError turns into a tip: 1 for back, 2
            // for front.
            captureActivity.onDecodeError(message.arg1);
        }
    }
}
