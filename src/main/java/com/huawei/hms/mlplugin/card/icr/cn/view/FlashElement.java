/*
 * Draws the flash button icon centred on the canvas origin. It uses the lit bitmap when the camera
 * manager reports the torch status "torch" and the unlit one for any other status.
 */
package com.huawei.hms.mlplugin.card.icr.cn.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.huawei.hms.ml.camera.CameraManager;
import com.huawei.hms.mlplugin.card.icr.cn.R;

import java.util.HashMap;
import java.util.Map;

/**
 * This class implements flash light element in overlay mask.
 *
 */
public class FlashElement extends OverlayElement {
    private Map<String, Bitmap> flashBitmaps = new HashMap<>();

    private CameraManager cameraManager;

    public FlashElement(Context context, CameraManager cameraManager, int width, int height) {
        super(width, height);
        this.cameraManager = cameraManager;

        // Both icons are decoded once here, and draw only looks them up by key.
        flashBitmaps.put("flashOn", BitmapFactory.decodeResource(context.getResources(), R.drawable.mlkit_icr_flashon));
        flashBitmaps.put("flash", BitmapFactory.decodeResource(context.getResources(), R.drawable.mlkit_icr_flash));
    }

    /**
     * Draw flash light.
     * @param canvas the canvas for draw
     * @param context the context for canvas
     */
    public void draw(Canvas canvas, Context context) {
        // With no camera manager nothing is drawn, because the torch state cannot be read.
        if (cameraManager == null) {
            return;
        }
        Bitmap flash = null;
        if ("torch".equals(cameraManager.getTorchStatus())) {
            flash = flashBitmaps.get("flashOn");
        } else {
            flash = flashBitmaps.get("flash");
        }
        canvas.save();
        canvas.translate(-getWidth() >> 1, -getHeight() >> 1);
        // drawBitmap passes a null source rectangle, so the whole icon is scaled into the
        // element's width by height box.
        drawBitmap(canvas, flash, 0, 0, getWidth(), getHeight(), 0, 0);
        canvas.restore();
    }
}
