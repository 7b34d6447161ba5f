package util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtils {

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showResToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    /** Shows the text for about the given milliseconds: the toast is cancelled when they have passed. */
    public static void showToastWithDuration(Context context, String text, int millis) {
        // LENGTH_SHORT lasts about 2 s, so any wait above 2000 ms needs LENGTH_LONG to stay up
        // that long.
        final Toast toast = Toast.makeText(context, text, millis > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        toast.show();
        // Runs on the main looper whatever thread calls. The toast may end on its own before
        // millis.
        new Handler(Looper.getMainLooper()).postDelayed(toast::cancel, millis);
    }
}
