/*
 * Runs a Looper on its own thread and creates the DecodeHandler on it, so frame decoding happens
 * off the caller's thread. A latch lets other threads block in getHandler until the handler
 * exists.
 */
package com.huawei.hms.mlplugin.card.icr.cn;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.huawei.hms.ml.common.utils.SmartLog;

import java.util.concurrent.CountDownLatch;

public class DecodeThread extends Thread {

    private final Handler resultHandler;
    private CameraFocusHelper previewProvider;
    private final CountDownLatch handlerReady;
    private Handler decodeHandler;
    private final Context context;

    public DecodeThread(Context context, Handler resultHandler) {
        this.resultHandler = resultHandler;
        this.context = context;
        this.handlerReady = new CountDownLatch(1);
    }

    /**
     * Must be called before start(), since run passes whatever value is here at that moment to the
     * handler.
     */
    public void setPreviewProvider(CameraFocusHelper previewProvider) {
        this.previewProvider = previewProvider;
    }

    @Override
    public void run() {
        Looper.prepare();
        decodeHandler = new DecodeHandler(context, resultHandler, previewProvider);
        // The latch is released only after the handler exists and before loop() blocks, so waiting
        // callers never see a null handler unless interrupted.
        handlerReady.countDown();
        Looper.loop();
    }

    public Handler getHandler() {
        try {
            // If interrupted, the wait ends early and the handler may still be null.
            handlerReady.await();
        } catch (InterruptedException e) {
            SmartLog.e("DecodeThread", "failed to get handler:" + e.getMessage());
        }
        return decodeHandler;
    }
}
