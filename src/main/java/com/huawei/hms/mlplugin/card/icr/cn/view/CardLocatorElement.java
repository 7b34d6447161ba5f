/*
 * Draws the Chinese ID card locator frame, taking the front or back artwork from the capture
 * singleton's isFront state on each draw call and centring it on the canvas's current origin.
 */
package com.huawei.hms.mlplugin.card.icr.cn.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.huawei.hms.mlplugin.card.icr.cn.MLCnIcrCapture;
import com.huawei.hms.mlplugin.card.icr.cn.R;

import java.util.HashMap;
import java.util.Map;

/**
 * This class implements locator for Chinese ID Card.
 *
 */
public class CardLocatorElement extends OverlayElement {

    private Map<String, Bitmap> bitmaps = new HashMap<>();

    public CardLocatorElement(Context context, int width, int height) {
        super(width, height);

        bitmaps.put("front", BitmapFactory.decodeResource(context.getResources(),
                R.drawable.mlkit_icr_bd_ocr_id_card_locator_front));

        bitmaps.put("back", BitmapFactory.decodeResource(context.getResources(),
                R.drawable.mlkit_icr_bd_ocr_id_card_locator_back));
    }

    public void draw(Canvas canvas, Context context) {
        Bitmap background = null;

        // This is checked on every draw, so a side change in MLCnIcrCapture shows at the next
        // redraw without rebuilding this element.
        if (MLCnIcrCapture.getInstance().isFront()) {
            background = bitmaps.get("front");
        } else {

            background = bitmaps.get("back");
        }

        canvas.save();
        // (-width) >> 1 rounds toward negative infinity, so width 101 shifts by -51; save and
        // restore keep the shift out of later drawing.
        canvas.translate(-getWidth() >> 1, -getHeight() >> 1);
        drawBitmap(canvas, background, 0, 0, getWidth(), getHeight(), 0, 0);
        canvas.restore();
    }
}
