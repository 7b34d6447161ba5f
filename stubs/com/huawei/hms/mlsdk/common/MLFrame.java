// Stand-in for com.huawei.hms.mlsdk.common.MLFrame of Huawei HMS ML Kit (not served by any registry).
package com.huawei.hms.mlsdk.common;

import android.graphics.Bitmap;

public class MLFrame {
    private final Bitmap bitmap;
    private int recMode;

    private MLFrame(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public static MLFrame fromBitmap(Bitmap bitmap) {
        return new MLFrame(bitmap);
    }

    public void setRecMode(int recMode) {
        this.recMode = recMode;
    }
}
