package com.huawei.hms.mlplugin.card.icr.cn.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * This class implements element for camera overlay.
 *
 */
public class OverlayElement {
    /**
     * OverlayAccessHelper reads these public fields directly. bounds is used for touch hit tests
     * and node bounds, so it must be set before accessibility exploration starts.
     */
    public int index;

    public Rect bounds;

    public String description;
    private int width;
    private int height;

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public OverlayElement(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Leaves width and height at 0.
     */
    public OverlayElement() {

    }

    /**
     * Draw bitmap to canvas.
     * @param canvas the canvas for draw
     * @param sourceBitmap the bitmap need to draw
     * @param x the X axis of the bitmap
     * @param y the Y axis of the bitmap
     * @param width the width of the bitmap
     * @param height the height of the bitmap
     * @param offsetX the X offset of the source area
     * @param offsetY the Y offset of the source area
     */
    public void drawBitmap(Canvas canvas, Bitmap sourceBitmap, int x, int y, int width, int height, int offsetX,
            int offsetY) {

        Rect source = new Rect();
        Rect target = new Rect();

        source.left = offsetX;
        source.top = offsetY;
        source.right = source.left + width;
        source.bottom = source.top + height;

        target.left = x;
        target.top = y;
        target.right = target.left + width;
        target.bottom = target.top + height;

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // With a null source rectangle the whole bitmap is scaled to fill target. For example, a
        // 96x96 bitmap drawn with width 48 and height 48 is shrunk to half size.
        canvas.drawBitmap(sourceBitmap, null, target, paint);
    }
}
