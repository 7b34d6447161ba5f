package com.huawei.hms.mlplugin.card.icr.cn;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Display;
import android.view.WindowManager;

/**
 * Screen sizes and the geometry of the capture frame.
 */
public class DisplayUtil {
    /**
     * Share of the screen's short side that the card frame's long side takes.
     */
    private static final float FRAME_SHARE = 0.8F;

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 rounds to the nearest pixel: 10 dp at density 2.75 is 27.5, which gives 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5F);
    }

    /**
     * The whole screen, system bars included.
     */
    public static Point getScreenSize(Context context) {
        Point size = new Point();
        getDisplay(context).getRealSize(size);
        return size;
    }

    /**
     * The area the app may draw in, system bars excluded.
     */
    public static Point getDisplaySize(Context context) {
        Point size = new Point();
        getDisplay(context).getSize(size);
        return size;
    }

    /**
     * The size the viewfinder must have: that of the preview container, waiting until it is known.
     */
    public static Point getViewfinderSize(Context context) {
        return CaptureActivity.awaitPreviewSize();
    }

    public static boolean isLandscape(Context context) {
        // Square or undefined orientations count as portrait, so scaledRect then takes the area's
        // width.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * A width x height rect centred on the point; e.g. (100, 50) with 40 x 20 gives (80, 40, 120, 60).
     */
    public static Rect centeredRect(Point center, int width, int height) {
        // Integer halving puts an odd size's extra pixel on the right or bottom: width 5 at x 10
        // spans 8..13.
        int left = center.x - width / 2;
        int top = center.y - height / 2;
        return new Rect(left, top, left + width, top + height);
    }

    /**
     * The card frame centred in the area: its width is FRAME_SHARE of the area's short side (the height in
     * landscape, the width in portrait), its height is that width times ratio (height / width of the card).
     */
    public static Rect scaledRect(Point area, float ratio, boolean landscape) {
        // For a 1080 x 1920 portrait area, width is 864 and height is 545. The centre is (540,
        // 960), so the rect is (108, 688, 972, 1233).
        int width = Math.round((landscape ? area.y : area.x) * FRAME_SHARE);
        int height = Math.round(width * ratio);
        return centeredRect(new Point(area.x / 2, area.y / 2), width, height);
    }

    private static Display getDisplay(Context context) {
        return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    }
}
