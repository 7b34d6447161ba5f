package com.huawei.hms.scankit.binarizer;

/**
 * Scan settings shared by the binarizers.
 */
public final class ScanConfig {
    /** Set by GlobalHistogramBinarizer.getBlackMatrix when the image has little contrast. */
    public static boolean lowContrast;
    /** Makes HybridBinarizer use 4x4 blocks instead of 8x8. */
    public static boolean useSmallBlocks;
}
