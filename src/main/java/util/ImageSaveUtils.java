package util;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves pictures to the shared Pictures folder and makes saved files known to the media scanner (gallery).
 */
public class ImageSaveUtils {

    /** Writes the bitmap as JPEG under the given name; its path, or null when it could not be written. */
    public static String saveBitmap(Context context, Bitmap bitmap, String fileName) {
        // Writing here needs storage access; without it the stream fails to open and null is
        // returned.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The result is ignored; a folder that cannot be made shows up as a failed write.
        dir.mkdirs();
        File file = new File(dir, fileName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void scanFile(Context context, String path) {
        if (path != null) {
            // The application context keeps the activity out of the scanner connection. With no
            // callback, the scan is not waited for.
            MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{path}, null, null);
        }
    }

    public static void scanFile(Context context, File file) {
        scanFile(context, file.getAbsolutePath());
    }
}
