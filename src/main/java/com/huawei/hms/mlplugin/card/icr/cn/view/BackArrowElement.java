package com.huawei.hms.mlplugin.card.icr.cn.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.huawei.hms.mlplugin.card.icr.cn.R;

/**
 * This class implements back arrow in overlay mask.
 *
 */
public class BackArrowElement extends OverlayElement {
    private Bitmap arrowBitmap;

    public BackArrowElement(Context context, int width, int height){
        super(width, height);
        arrowBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.mlkit_icr_back_arrow);
    }

    /**
     * draw back arrow.
     *
     * @param canvas the canvas for draw
     * @param context the context for canvas
     */
    public void draw(Canvas canvas, Context context) {
        canvas.save();
        // Unary minus binds before the shift, so this moves the bitmap up and left by half its
        // size, centring it on the current canvas origin. save/restore undo the shift for later
        // drawing.
        canvas.translate(-getWidth() >> 1, -getHeight() >> 1);
        drawBitmap(canvas, arrowBitmap, 0, 0, getWidth(), getHeight(), 0, 0);
        canvas.restore();
    }
}
