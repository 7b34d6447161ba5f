/*
 * Captures the screen by drawing the activity's decor view onto a canvas backed by a bitmap of the
 * same size.
 */
package util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

public class ScreenshotUtils {

    /** Draws the activity's whole window into a new bitmap. */
    public static Bitmap captureScreen(Context context) {
        // The context must be an Activity, or this cast throws ClassCastException.
        View decor = ((Activity) context).getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        return bitmap;
    }
}
