/*
 * Passes each camera frame to the decode thread as a decode message, blocking in getHandler until
 * that thread's handler exists.
 */
package com.huawei.hms.mlplugin.card.icr.cn;

import com.huawei.hms.ml.camera.CameraManager;

public class FrameForwarder implements CameraManager.FrameCallback {

    private DecodeThread decodeThread;

    public FrameForwarder(DecodeThread decodeThread) {
        this.decodeThread = decodeThread;
    }

    @Override
    public void onFrame(byte[] data) {
        decodeThread.getHandler().obtainMessage(R.id.mlkit_icr_decode, data).sendToTarget();
    }
}
