/*
 * Static helpers that classify the device screen from display metrics, match a fixed
 * foldable-screen size, and detect a tablet from a system build property.
 */
package com.huawei.hms.mlplugin.card.icr.cn;

import android.content.Context;
import android.util.DisplayMetrics;

import com.huawei.hms.framework.common.ReflectionUtils;
import com.huawei.hms.ml.common.utils.SmartLog;

public class DeviceUtils {
    /**
     * Screen status:longScreen
     */
    private static final int SCREEN_STATUS_LONG_SCREEN = 2;

    /**
     * Screen status:shortScreen
     */
    private static final int SCREEN_STATUS_SHORT_SCREEN = 1;

    /**
     * Screen status:invalidScreen
     */
    private static final int SCREEN_STATUS_UNKNOWN = 0;

    /**
     * Screen scale factor
     *
     */
    private static final float SCREEN_SIZE = 1.1428572F;

    /**
     * foldable Screen shortLength pixel
     *
     */
    private static final int FOLDABLE_SCREEN_WIDTH = 2200;
    
    /**
     * foldable Screen longLength pixel
     *
     */
    private static final int FOLDABLE_SCREEN_HEIGHT = 2480;
    
    private static final String TAG = "i";

    /**
     * to get the screen status
     *
     * @param context  Context
     * @return screen status
     */
    public static int getScreenStatus(Context context) {
        // Returns 2 when height/width exceeds SCREEN_SIZE or the configured screen height is under
        // 400 dp, 1 otherwise, and 0 when either pixel dimension is not positive. For example,
        // 2340 x 1080 gives about 2.17, so the result is 2; a null context throws instead.
        if (null == context) {
            SmartLog.w(TAG, "context is null ", false);
            throw new IllegalArgumentException("getScreenStatus context is null");
        }
        int heightPixels = 0;
        int widthPixels = 0;
        int screenStatus = SCREEN_STATUS_UNKNOWN;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        heightPixels = dm.heightPixels;
        widthPixels = dm.widthPixels;
        if (heightPixels > 0 && widthPixels > 0) {
            if (Float.compare(heightPixels / (float) widthPixels, SCREEN_SIZE) > 0
                || context.getResources().getConfiguration().screenHeightDp < 400) {
                screenStatus = SCREEN_STATUS_LONG_SCREEN;
            } else {
                screenStatus = SCREEN_STATUS_SHORT_SCREEN;
            }
        }
        SmartLog.i(TAG, "getScreenStatus：" + screenStatus);
        return screenStatus;
    }

    /**
     * judge isHuaweiMateX
     *
     * @param  isVertical isVertical
     * @param  width width
     * @param  height height
     * @param  context  Context
     * @return  true if the size matches the foldable screen
     */
    public static boolean isHuaweiMateX(Boolean isVertical, Integer width, Integer height, Context context) {
        // The context is only null-checked. With isVertical true it matches width 2480 and height
        // 2200, otherwise width 2200 and height 2480; non-positive sizes always give false.
        if (null == context) {
            SmartLog.w(TAG, "context is null ", false);
            throw new IllegalArgumentException("getScreenStatus context is null");
        }
        boolean isMateX = false;
        if (width > 0 && height > 0) {
            isMateX = isVertical ? width.intValue() == FOLDABLE_SCREEN_HEIGHT
                    && height.intValue() == FOLDABLE_SCREEN_WIDTH
                    : width.intValue() == FOLDABLE_SCREEN_WIDTH
                    && height.intValue() == FOLDABLE_SCREEN_HEIGHT;
        }
        SmartLog.i(TAG, "isHuaweiMateX: " + isMateX);
        return isMateX;
    }


    /**
     * is PAD
     *
     * @return is a Pad
     */
    public static boolean isPad() {
        // The property is read through reflection on android.os.SystemProperties.get. Any
        // non-String result falls back to "default", which yields false, and the device counts as
        // a tablet when the value contains "tablet".
        Object bdValue = ReflectionUtils.invokeStaticMethod("android.os.SystemProperties", "get",
            new Class[] {String.class}, new Object[] {"ro.build.characteristics"});
        final String marketingName;
        if (bdValue instanceof String) {
            marketingName = (String) bdValue;
        } else {
            marketingName = "default";
        }
        SmartLog.i(TAG, "marketingName：" + marketingName + "isPad:" + marketingName.contains("tablet"));
        return marketingName.contains("tablet");
    }
}
