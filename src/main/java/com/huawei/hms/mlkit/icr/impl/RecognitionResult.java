/*
 * Holds recognized text entries and a card bitmap; the no-argument form leaves both null, meaning
 * no result.
 */
package com.huawei.hms.mlkit.icr.impl;

import android.graphics.Bitmap;

public class RecognitionResult {
    public String[] texts;

    public Bitmap cardBitmap;

    public RecognitionResult() {
    }

    public RecognitionResult(String[] texts, Bitmap cardBitmap) {
        this.texts = texts == null ? null : texts.clone();
        this.cardBitmap = cardBitmap;
    }
}
