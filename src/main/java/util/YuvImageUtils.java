/*
 * Converts a YUV camera frame to a Bitmap by compressing the whole frame into an in-memory JPEG
 * and decoding that JPEG back.
 */
package util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.YuvImage;

import java.io.ByteArrayOutputStream;

public class YuvImageUtils {

    /** Decodes a camera preview frame (NV21/YUY2) through a full-quality JPEG. */
    public static Bitmap toBitmap(YuvImage image) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 100 keeps the loss from this extra compression step low.
        image.compressToJpeg(new Rect(0, 0, image.getWidth(), image.getHeight()), 100, out);
        byte[] jpeg = out.toByteArray();
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }
}
