package util;

import android.view.View;

public class ViewPositionUtils {

    /** True when the shown view covers the screen point (rawX, rawY). */
    public static boolean isPointInView(View view, float rawX, float rawY) {
        if (view == null || !view.isShown()) {
            return false;
        }
        int[] location = new int[2];
        // Screen coordinates, the same space as a MotionEvent's raw coordinates.
        view.getLocationOnScreen(location);
        // Half-open bounds: a point on the right or bottom edge is outside.
        return rawX >= location[0] && rawX < location[0] + view.getWidth()
                && rawY >= location[1] && rawY < location[1] + view.getHeight();
    }
}
