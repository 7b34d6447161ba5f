package com.huawei.hms.scankit.aiscan.common;

/**
 * A greyscale image: one luminance byte (0 black .. 255 white) per pixel, row by row.
 */
public abstract class LuminanceSource {
    /**
     * Pixel (x, y) is byte y * width + x of getMatrix: for width 640, (10, 2) is byte 1290.
     */
    private final int width;
    private final int height;

    /**
     * The size is fixed for the life of the source; getRow and getMatrix must match it.
     */
    protected LuminanceSource(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Returns row y, written into row when it holds at least getWidth() bytes, else into a new array.
     */
    public abstract byte[] getRow(int y, byte[] row);

    /**
     * Returns all rows, width * height bytes, row y starting at y * width.
     */
    public abstract byte[] getMatrix();

    public final int getWidth() {
        return width;
    }

    public final int getHeight() {
        return height;
    }
}
