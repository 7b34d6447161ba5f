package com.huawei.hms.scankit.binarizer;

import com.huawei.hms.scankit.aiscan.common.LuminanceSource;
import com.huawei.hms.scankit.aiscan.common.NotFoundException;

/**
 * Thresholds with a single global black point taken from a 32-bucket luminance histogram. Each
 * bucket spans 8 luminance levels.
 */
public class GlobalHistogramBinarizer extends Binarizer {
    private static final byte[] emptyRow = new byte[0];
    private final int[] histogram;
    /**
     * Scratch buffer for luminance rows. It grows to the widest row requested and is never shrunk.
     */
    private byte[] row;

    public GlobalHistogramBinarizer(LuminanceSource source) {
        super(source);
        row = emptyRow;
        histogram = new int[32];
    }

    @Override
    public BitArray getBlackRow(int y, BitArray row) throws NotFoundException {
        LuminanceSource source = getLuminanceSource();
        int width = source.getWidth();
        // Reuses the caller's row when it is wide enough. It is cleared first so bits from an
        // earlier row cannot survive.
        if (row == null || row.getSize() < width) {
            row = new BitArray(width);
        } else {
            row.clear();
        }

        // Zeroes the histogram, otherwise counts from earlier calls would add into this row's
        // estimate.
        prepareRow(width);
        byte[] localLuminances = source.getRow(y, this.row);
        int[] localBuckets = histogram;
        for (int x = 0; x < width; x++) {
            // Bucket index is luminance / 8. For example, 200 >> 3 = 25.
            localBuckets[(localLuminances[x] & 0xff) >> 3]++;
        }
        int blackPoint = estimateThreshold(localBuckets, false);
        // Fewer than 3 pixels leave no room for the 3-tap filter, so raw luminance is compared
        // directly.
        if (width < 3) {
            // Special case for very small images
            for (int x = 0; x < width; x++) {
                if ((localLuminances[x] & 0xff) < blackPoint) {
                    row.set(x);
                }
            }
        } else {
            // The first and last pixels are never marked black in this branch. For example, left
            // 100, middle 80, right 100 gives (320 - 200) / 2 = 60.
            int left = localLuminances[0] & 0xff;
            int middle = localLuminances[1] & 0xff;
            for (int x = 1; x < width - 1; x++) {
                int right = localLuminances[x + 1] & 0xff;
                // A simple -1 4 -1 box filter with a weight of 2.
                if (((middle * 4) - left - right) / 2 < blackPoint) {
                    row.set(x);
                }
                left = middle;
                middle = right;
            }
        }
        return row;
    }

    @Override
    public BitMatrix getBlackMatrix() throws NotFoundException {
        LuminanceSource source = getLuminanceSource();
        int width = source.getWidth();
        int height = source.getHeight();
        prepareRow(width);

        int[] localBuckets = histogram;
        // Samples only the rows at 1/5 to 4/5 of the height, across the middle 3/5 of the width.
        // For example, a height of 500 samples rows 100, 200, 300 and 400.
        for (int y = 1; y < 5; y++) {
            int row = height * y / 5;
            byte[] localLuminances = source.getRow(row, this.row);
            int right = (width * 4) / 5;
            for (int x = width / 5; x < right; x++) {
                int pixel = localLuminances[x] & 0xff;
                localBuckets[pixel >> 3]++;
            }
        }
        int blackPoint = estimateThreshold(localBuckets, true);

        byte[] localLuminances = source.getMatrix();
        // Packs 32 pixels per int, rounding up. A width of 33 needs 2 ints per row.
        int rowSize = (width + 31) / 32;
        int[] bits = new int[rowSize * height];
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                int pixel = localLuminances[offset + x] & 0xff;
                if (pixel < blackPoint) {
                    bits[y * rowSize + (x >> 5)] |= 1 << (x & 0x1f);
                }
            }
        }

        return new BitMatrix(width, height, rowSize, bits);
    }

    @Override
    public Binarizer createBinarizer(LuminanceSource source) {
        return new GlobalHistogramBinarizer(source);
    }

    private void prepareRow(int width) {
        byte[] localRow = row;
        if (localRow.length < width) {
            row = new byte[width];
        }

        int[] localBuckets = histogram;
        for (int x = 0; x < 32; x++) {
            localBuckets[x] = 0;
        }
    }

    /**
     * Returns the threshold in luminance units. Throws NotFoundException when the two histogram
     * peaks are too close to separate black from white.
     */
    private static int estimateThreshold(int[] localBuckets, boolean tuneConfig) throws NotFoundException {
        int numBuckets = localBuckets.length;
        int maxBucketCount = 0;
        int firstPeak = 0;
        int firstPeakSize = 0;
        for (int x = 0; x < numBuckets; x++) {
            if (localBuckets[x] > firstPeakSize) {
                firstPeak = x;
                firstPeakSize = localBuckets[x];
            }
            if (localBuckets[x] > maxBucketCount) {
                maxBucketCount = localBuckets[x];
            }
        }

        // Find second-tallest peak which is somewhat far from firstPeak
        int secondPeak = 0;
        int secondPeakScore = 0;
        for (int x = 0; x < numBuckets; x++) {
            int distanceToBiggest = x - firstPeak;
            // Encourage more distant second peaks by multiplying by square of distance
            int score = localBuckets[x] * distanceToBiggest * distanceToBiggest;
            if (score > secondPeakScore) {
                secondPeak = x;
                secondPeakScore = score;
            }
        }

        // Make sure firstPeak corresponds to the black peak.
        if (firstPeak > secondPeak) {
            int temp = firstPeak;
            firstPeak = secondPeak;
            secondPeak = temp;
        }

        // Kind of arbitrary; if the two peaks are very close, then we figure
        // there is so little dynamic range in the image, that discriminating
        // between black and white is impossible, so bail.
        if (secondPeak - firstPeak <= numBuckets / 16) {
            throw NotFoundException.getNotFoundInstance();
        }

        // Find a valley between them that is low and closer to the white peak
        int bestValley = secondPeak - 1;
        int bestValleyScore = -1;
        for (int x = secondPeak - 1; x > firstPeak; x--) {
            int fromFirst = x - firstPeak;
            // Favor a "valley" that is not too close to either peak -- especially not
            // the black peak -- and that has a low value of course
            int score = fromFirst * fromFirst * (secondPeak - x) * (maxBucketCount - localBuckets[x]);
            if (score > bestValleyScore) {
                bestValley = x;
                bestValleyScore = score;
            }
        }

        if (tuneConfig) {
            // Only the whole-matrix path sets the shared ScanConfig.lowContrast flag. Per-row
            // estimates leave it untouched.
            ScanConfig.lowContrast = bestValley < 10 && bestValleyScore < 100000 && secondPeak - firstPeak < 10;
        }

        // Converts the bucket index back to luminance. For example, a valley at bucket 12 gives a
        // threshold of 96.
        return bestValley << 3;
    }
}
