package com.huawei.hms.scankit.binarizer;

/**
 * A width x height grid of bits; row y takes rowSize ints from bits[y * rowSize], 32 pixels to an int.
 */
public final class BitMatrix {
    private final int width;
    private final int height;
    private final int rowSize;
    private final int[] bits;

    /**
     * bits is kept as given, not copied. rowSize must be at least (width + 31) / 32.
     */
    public BitMatrix(int width, int height, int rowSize, int[] bits) {
        this.width = width;
        this.height = height;
        this.rowSize = rowSize;
        this.bits = bits;
    }

    public boolean get(int x, int y) {
        // With rowSize 2, pixel (40, 2) is bit 8 of bits[5].
        return (bits[y * rowSize + (x >> 5)] >>> (x & 0x1F) & 1) != 0;
    }
}
