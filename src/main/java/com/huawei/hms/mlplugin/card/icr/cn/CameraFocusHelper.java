package com.huawei.hms.mlplugin.card.icr.cn;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;

import com.huawei.hms.ml.camera.CameraManager;

/**
 * Tells the decoder the camera's preview size and rotation and where the card frame lies, and switches the flash.
 */
public class CameraFocusHelper {
    /**
     * Height / width of an ID card (54 x 85.6 mm), as ViewfinderView draws the frame.
     */
    public static final float CARD_RATIO = 0.63084F;

    private final Context context;

    private final CameraManager cameraManager;

    public CameraFocusHelper(Context context, CameraManager cameraManager) {
        this.context = context;
        this.cameraManager = cameraManager;
    }

    public Point getPreviewSize() {
        return cameraManager.getPreviewSize();
    }

    /**
     * The frame in the coordinates of the preview container, waiting until its size is known.
     */
    public Rect getFramingRect() {
        // Uses the preview container's size rather than the screen's, so every caller that uses
        // that size gets the same frame.
        return DisplayUtil.scaledRect(CaptureActivity.awaitPreviewSize(), CARD_RATIO, DisplayUtil.isLandscape(context));
    }

    /**
     * Degrees that turn a camera frame upright on the display, as set in the camera config.
     */
    public int getDisplayRotation() {
        return cameraManager.getCameraOrientation();
    }

    public void setFlashEnabled(boolean enabled) {
        // "torch" keeps the light on continuously. "off" turns it off.
        cameraManager.setTorchStatus(enabled ? "torch" : "off");
    }
}
