package util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Activity and window helpers.
 */
public class ActivityChecker {

    /**
     * Weak references keep the map from holding on to closed activities. The map is keyed by
     * class, so it holds one entry per screen type.
     */
    private static final Map<Class<?>, WeakReference<Activity>> lastInstances = new HashMap<>();

    /**
     * Keeps one instance of a screen: an older instance of the same activity class that is still open is
     * finished, and the new one is remembered.
     */
    public static void check(Context context) {
        // A context that is not an activity is ignored.
        if (!(context instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) context;
        WeakReference<Activity> previous = lastInstances.get(activity.getClass());
        Activity older = previous == null ? null : previous.get();
        // An activity that calls this twice does not finish itself, and an instance already
        // finishing is left alone.
        if (older != null && older != activity && !older.isFinishing()) {
            older.finish();
        }
        // The newest instance always replaces the entry.
        lastInstances.put(activity.getClass(), new WeakReference<>(activity));
    }

    /** True when the top activity of the app's foremost task is className of package pkg. */
    public static boolean isActivityOnTop(Context context, String pkg, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getAppTasks lists only this app's tasks, and only the first of them is checked.
        List<ActivityManager.AppTask> tasks = am.getAppTasks();
        if (tasks == null || tasks.isEmpty()) {
            return false;
        }
        // A null top activity counts as not on top.
        ComponentName top = tasks.get(0).getTaskInfo().topActivity;
        return top != null && top.getPackageName().equals(pkg) && top.getClassName().equals(className);
    }

    /**
     * True when the activity is not alone in its task, i.e. an activity of package pkg lies beneath it and
     * going back does not leave the task empty.
     */
    public static boolean isActivityOnTop(Context context, String pkg) {
        // A context that is not an activity gives false. The package check is on the context's own
        // package.
        return context instanceof Activity && !((Activity) context).isTaskRoot()
                && context.getPackageName().equals(pkg);
    }

    /** Transparent status bar over the window's own background, with dark status-bar icons. */
    public static void setupWindow(Activity activity) {
        Window window = activity.getWindow();
        // The translucent flag must be cleared, or the status bar colour set below is not applied.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Without this flag the window does not draw the status bar background, and
        // setStatusBarColor has no effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        View decor = window.getDecorView();
        // OR-ing keeps the flags already set. The light-status-bar flag turns the status bar icons
        // dark.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    public static int getStatusBarHeight(Context context) {
        // The platform dimen is looked up by name. When the platform has none, the id is 0 and the
        // height is 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
