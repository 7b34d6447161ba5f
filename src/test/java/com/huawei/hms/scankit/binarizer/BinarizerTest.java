/*
 * Checks both binarizers on a synthetic image with a dark left half and a light right half. Each
 * must mark exactly the dark pixels black in the full matrix. The row path is expected to leave
 * the edge pixel unmarked, and an image with too little contrast must throw NotFoundException.
 */
package com.huawei.hms.scankit.binarizer;

import static org.junit.Assert.assertEquals;

import com.huawei.hms.scankit.aiscan.common.LuminanceSource;
import com.huawei.hms.scankit.aiscan.common.NotFoundException;

import org.junit.Test;

public class BinarizerTest {

    /** Left half at dark, right half at light. */
    static final class HalfSource extends LuminanceSource {
        /**
         * Row-major luminance, one byte per pixel, width*height long.
         */
        private final byte[] pixels;

        HalfSource(int width, int height, int dark, int light) {
            super(width, height);
            pixels = new byte[width * height];
            for (int i = 0; i < pixels.length; i++) {
                // The column is i % width, and columns from width/2 onward are light, so for width
                // 8 columns 0-3 are dark and 4-7 light.
                pixels[i] = (byte) (i % width >= width / 2 ? light : dark);
            }
        }

        @Override
        public byte[] getRow(int y, byte[] row) {
            // A missing or too short buffer is replaced. A longer one is reused, and only its
            // first width bytes are written.
            if (row == null || row.length < getWidth()) {
                row = new byte[getWidth()];
            }
            System.arraycopy(pixels, y * getWidth(), row, 0, getWidth());
            return row;
        }

        @Override
        public byte[] getMatrix() {
            // Returns the backing array itself, not a copy.
            return pixels;
        }
    }

    @Test
    public void globalHistogramMatrixMarksTheDarkHalf() throws Exception {
        // In an 8 by 4 image with levels 20 and 220, columns 0 to 3 must be black on every row.
        BitMatrix matrix = new GlobalHistogramBinarizer(new HalfSource(8, 4, 20, 220)).getBlackMatrix();
        for (int y = 0; y < 4; y++) {
            for (int x = 0; x < 8; x++) {
                assertEquals("x=" + x + " y=" + y, x < 4, matrix.get(x, y));
            }
        }
    }

    @Test
    public void globalHistogramRowMarksTheDarkInnerPixels() throws Exception {
        BitArray row = new GlobalHistogramBinarizer(new HalfSource(8, 4, 20, 220)).getBlackRow(2, null);
        assertEquals(8, row.getSize());
        for (int x = 0; x < 8; x++) {
            // In row 2 of the 8-wide image, dark pixels 1 to 3 must be black, while pixel 0, also
            // dark, is expected to stay unset.
            assertEquals("x=" + x, x >= 1 && x < 4, row.get(x));
        }
    }

    @Test
    public void hybridMatrixMarksTheDarkHalfOfALargerImage() throws Exception {
        // A 40 by 40 image split at column 20, so the first 20 columns of every row must be black.
        BitMatrix matrix = new HybridBinarizer(new HalfSource(40, 40, 20, 220)).getBlackMatrix();
        for (int y = 0; y < 40; y++) {
            for (int x = 0; x < 40; x++) {
                assertEquals("x=" + x + " y=" + y, x < 20, matrix.get(x, y));
            }
        }
    }

    @Test(expected = NotFoundException.class)
    public void lowContrastImageHasNothingToFind() throws Exception {
        // Levels 100 and 110 differ by only 10 out of 255, so no black/white split is found.
        new GlobalHistogramBinarizer(new HalfSource(8, 4, 100, 110)).getBlackMatrix();
    }
}
