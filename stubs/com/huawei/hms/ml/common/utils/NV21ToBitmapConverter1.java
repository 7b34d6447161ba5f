// Stand-in for com.huawei.hms.ml.common.utils.NV21ToBitmapConverter1 of Huawei HMS ML Kit common (not served by any
// registry): converts an NV21 camera frame to a Bitmap, scaled to the output size and rotated by the given degrees.
package com.huawei.hms.ml.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

public class NV21ToBitmapConverter1 {
    public NV21ToBitmapConverter1(Context context) {
    }

    public Bitmap convert(byte[] nv21, int width, int height, int outWidth, int outHeight, int rotation) {
        if (nv21 == null || width <= 0 || height <= 0 || nv21.length < width * height * 3 / 2) {
            return null;
        }
        int[] argb = new int[width * height];
        for (int j = 0; j < height; j++) {
            int uvRow = width * height + (j >> 1) * width;
            for (int i = 0; i < width; i++) {
                int y = Math.max((nv21[j * width + i] & 0xff) - 16, 0) * 1192;
                int v = (nv21[uvRow + (i & ~1)] & 0xff) - 128;
                int u = (nv21[uvRow + (i & ~1) + 1] & 0xff) - 128;
                int r = clamp(y + 1634 * v);
                int g = clamp(y - 833 * v - 400 * u);
                int b = clamp(y + 2066 * u);
                argb[j * width + i] = 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
        Matrix matrix = new Matrix();
        matrix.setScale(outWidth / (float) width, outHeight / (float) height);
        matrix.postRotate(rotation);
        return matrix.isIdentity() ? bitmap : Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : Math.min(v, 262143);
    }
}
