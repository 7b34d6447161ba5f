/*
 * Turns a grayscale luminance image into a black and white BitMatrix using local thresholds.
 * calculateThresholds reduces the image to one average per block and stores these as a 2D
 * running-sum table. binarizeFromThresholds reads each block's 5x5 neighbourhood mean from that
 * table, and applyThresholds marks every pixel at or below its block's threshold as black. The
 * block geometry lives in static fields that each constructor rewrites from
 * ScanConfig.useSmallBlocks, so the most recently built instance sets it for all. Images under
 * five blocks on either axis fall back to the inherited global histogram method.
 */
package com.huawei.hms.scankit.binarizer;

import com.huawei.hms.scankit.aiscan.common.LuminanceSource;
import com.huawei.hms.scankit.aiscan.common.NotFoundException;

public final class HybridBinarizer extends GlobalHistogramBinarizer {
    /**
     * These are static and mutable: setSmallBlocks overwrites the four block values, and every
     * method below reads whatever values are current.
     */
    private static int BLOCK_SIZE_POWER = 3;
    private static int BLOCK_SIZE = 1 << BLOCK_SIZE_POWER;
    private static int BLOCK_SIZE_MASK = BLOCK_SIZE - 1;
    private static int MINIMUM_DIMENSION = BLOCK_SIZE * 5;
    /**
     * A block whose darkest and brightest pixels differ by at most 24 counts as flat and gets no
     * average-based threshold.
     */
    private static int MIN_DYNAMIC_RANGE = 24;

    private BitMatrix cachedMatrix;

    public HybridBinarizer(LuminanceSource source) {
        super(source);
        setSmallBlocks(ScanConfig.useSmallBlocks);
    }

    private void setSmallBlocks(boolean isSmall) {
        // Small blocks are 4x4 pixels, regular blocks 8x8 pixels.
        if (isSmall) {
            BLOCK_SIZE_POWER = 2;
            BLOCK_SIZE = 1 << BLOCK_SIZE_POWER;
            BLOCK_SIZE_MASK = BLOCK_SIZE - 1;
            MINIMUM_DIMENSION = BLOCK_SIZE * 5;
        } else {
            BLOCK_SIZE_POWER = 3;
            BLOCK_SIZE = 1 << BLOCK_SIZE_POWER;
            BLOCK_SIZE_MASK = BLOCK_SIZE - 1;
            MINIMUM_DIMENSION = BLOCK_SIZE * 5;
        }
    }

    /**
     * Bounds a to [b, c]. With subWidth 13, clamp(0, 2, 10) gives 2 and clamp(12, 2, 10) gives 10,
     * so edge blocks borrow the nearest full 5x5 neighbourhood.
     */
    private static int clamp(int a, int b, int c) {
        return a < b ? b : (a > c ? c : a);
    }

    @Override
    public BitMatrix getBlackMatrix() throws NotFoundException {
        // Calculates the final BitMatrix for this image. This is generated
        // by examining the 5x5 neighborhoods of each block.
        if (cachedMatrix != null) {
            // Later calls return this same object, computed once from the source as it was on the
            // first call.
            return cachedMatrix;
        }
        LuminanceSource source = getLuminanceSource();
        int width = source.getWidth();
        int height = source.getHeight();
        // With 8-pixel blocks the minimum is 40, which guarantees at least five blocks per axis,
        // so the 5x5 window and the clamp range in binarizeFromThresholds stay valid.
        if (width >= MINIMUM_DIMENSION && height >= MINIMUM_DIMENSION) {
            byte[] luminances = source.getMatrix();
            // Block counts round up: width 100 gives 100 >> 3 = 12 with remainder 4, so subWidth
            // is 13.
            int subWidth = width >> BLOCK_SIZE_POWER;
            if ((width & BLOCK_SIZE_MASK) != 0) {
                subWidth++;
            }
            int subHeight = height >> BLOCK_SIZE_POWER;
            if ((height & BLOCK_SIZE_MASK) != 0) {
                subHeight++;
            }
            int[][] blackPoints = calculateThresholds(luminances, subWidth, subHeight, width, height);
            cachedMatrix = binarizeFromThresholds(luminances, subWidth, subHeight, width, height, blackPoints);
        } else {
            // If the image is too small, fall back to the global histogram approach.
            cachedMatrix = super.getBlackMatrix();
        }
        return cachedMatrix;
    }

    @Override
    public Binarizer createBinarizer(LuminanceSource source) {
        // The new instance starts with an empty cache and reapplies the ScanConfig block size.
        return new HybridBinarizer(source);
    }

    private static BitMatrix binarizeFromThresholds(byte[] luminances, int subWidth, int subHeight, int width, int height, int[][] blackPoints) {
        int[] blackThresholds = new int[subWidth * subHeight];
        for (int blockY = 0; blockY < subHeight; blockY++) {
            int centralYOffset = clamp(blockY, 2, subHeight - 3);
            for (int blockX = 0; blockX < subWidth; blockX++) {
                int centralXOffset = clamp(blockX, 2, subWidth - 3);
                // blackPoints holds running sums, so the 5x5 neighbourhood sum is taken
                // from its corners.
                int sum = blackPoints[centralYOffset + 2][centralXOffset + 2];
                int above;
                int beside;
                int corner;
                // Inclusion-exclusion over the summed table: the rows above cy-2 and the columns
                // left of cx-2 are subtracted and their overlap is added back. When cy or cx is 2
                // that index would be -1, so the term is zero.
                if (centralYOffset == 2 && centralXOffset == 2) {
                    above = 0;
                    beside = 0;
                    corner = 0;
                } else if (centralYOffset == 2) {
                    beside = blackPoints[centralYOffset + 2][centralXOffset - 3];
                    corner = 0;
                    above = 0;
                } else if (centralXOffset != 2) {
                    corner = blackPoints[centralYOffset - 3][centralXOffset - 3];
                    above = blackPoints[centralYOffset - 3][centralXOffset + 2];
                    beside = blackPoints[centralYOffset + 2][centralXOffset - 3];
                } else {
                    above = blackPoints[centralYOffset - 3][centralXOffset + 2];
                    beside = 0;
                    corner = 0;
                }
                int block = blockY * subWidth + blockX;
                // Dividing the sum of the 25 block averages by 25 gives the neighbourhood mean;
                // for example, a sum of 2500 gives threshold 100.
                int realAverage = (sum + corner - above - beside) / 25;
                blackThresholds[block] = realAverage;
            }
        }
        int[] bits = applyThresholds(luminances, blackThresholds, subWidth, subHeight, width, height);
        return new BitMatrix(width, height, (width + 31) >> 5, bits);
    }

    private static int[] applyThresholds(byte[] luminances, int[] blackThresholds, int subWidth, int subHeight, int width, int height) {
        int rowWidth = (width + 31) >> 5;
        int fullSize = rowWidth * height;
        int[] bits = new int[fullSize];
        for (int i = 0; i < fullSize; i++) {
            bits[i] = 0;
        }
        int threshold;
        int blockSize = BLOCK_SIZE;
        for (int y = 0; y < height; y++) {
            // Because subWidth and subHeight round up, y / blockSize and x / blockSize stay below
            // them. For width 100, x = 99 maps to column 12 of 13.
            int thresholdY = y / blockSize;
            for (int x = 0; x < width; x++) {
                int thresholdX = x / blockSize;
                threshold = blackThresholds[thresholdY * subWidth + thresholdX];
                int value = luminances[y * width + x] & 0xff;
                // Ties count as black. Bit x & 31 of word x / 32 in row y is set, matching the
                // (width + 31) >> 5 words per row passed to BitMatrix.
                if (value <= threshold) {
                    int pos = y * rowWidth + (x / 32);
                    if (pos < fullSize) {
                        bits[pos] |= 1 << (x & 0x1f);
                    }
                }
            }
        }
        return bits;
    }

    private static int[][] calculateThresholds(byte[] luminances, int subWidth, int subHeight, int width, int height) {
        int maxYOffset = height - BLOCK_SIZE;
        int maxXOffset = width - BLOCK_SIZE;

        int[][] blackPoints = new int[subHeight][subWidth];
        int[][] averages = new int[subHeight][subWidth];
        for (int blockY = 0; blockY < subHeight; blockY++) {
            int yOffset = blockY << BLOCK_SIZE_POWER;
            if (yOffset > maxYOffset) {
                yOffset = maxYOffset;
            }
            int middleAverage = 0;
            for (int blockX = 0; blockX < subWidth; blockX++) {
                int xOffset = blockX << BLOCK_SIZE_POWER;
                // The last block on each axis is pulled back to end at the image edge. With width
                // 100 the thirteenth block starts at 92, not 96, and overlaps its neighbour
                // instead of reading past the row.
                if (xOffset > maxXOffset) {
                    xOffset = maxXOffset;
                }
                int[] thresholdValue = computeBlockStats(xOffset, yOffset, width, luminances);
                int sum = thresholdValue[0];
                int min = thresholdValue[1];
                int max = thresholdValue[2];
                // Divides by the pixels per block: shifting by twice the power divides by 64 for
                // 8x8 blocks or by 16 for 4x4 blocks.
                int average = sum >> (BLOCK_SIZE_POWER << 1);
                if ((max - min) <= MIN_DYNAMIC_RANGE) {
                    // If variation within the block is low, assume this is a block with only light or only
                    // dark pixels. In that case we do not want to use the average, as it would divide this
                    // low contrast area into black and white pixels, essentially creating data out of noise.
                    average = min / 2;
                    // Only blocks with both an upper and a left neighbour can be corrected; blocks
                    // in the first row or column keep min / 2.
                    if (blockY > 0 && blockX > 0) {
                        // Correct the assumption for blocks that have neighbors by comparing the pixels
                        // in this block to the averages of the neighboring blocks.
                        // The (min < bp) is arbitrary but works better than other heuristics that were tried.
                        int averageNeighborBlackPoint = (averages[blockY - 1][blockX] + (2 * averages[blockY][blockX - 1]) +
                                averages[blockY - 1][blockX - 1]) / 4;
                        if (min < averageNeighborBlackPoint) {
                            average = averageNeighborBlackPoint;
                        }
                    }
                }
                // middleAverage restarts for each block row, so it is this row's running sum up to
                // blockX. Adding the cell above makes blackPoints[y][x] the total of all averages
                // in rows 0..y and columns 0..x.
                middleAverage += average;
                // The raw per-block value is kept apart from the running sums because later flat
                // blocks need their neighbours' plain averages.
                averages[blockY][blockX] = average;
                if (blockY == 0 && blockX == 0) {
                    blackPoints[blockY][blockX] = average;
                } else if (blockY == 0) {
                    blackPoints[blockY][blockX] = middleAverage;
                } else {
                    blackPoints[blockY][blockX] = blackPoints[blockY - 1][blockX] + middleAverage;
                }
            }
        }
        return blackPoints;
    }

    private static int[] computeBlockStats(int xOffset, int yOffset, int width, byte[] luminances) {
        int sum = 0;
        // min starts at 255 and max at 0, so the first pixel sets both.
        int min = 0xFF;
        int max = 0;

        int offset = yOffset * width + xOffset;
        for (int yy = 0; yy < BLOCK_SIZE; yy++, offset += width) {
            for (int xx = 0; xx < BLOCK_SIZE; xx++) {
                int pixel = luminances[offset + xx] & 0xFF;
                sum += pixel;
                // still looking for good contrast
                if (pixel < min) {
                    min = pixel;
                }
                if (pixel > max) {
                    max = pixel;
                }
            }
            // short-circuit min/max tests once dynamic range is met
            if (max - min > MIN_DYNAMIC_RANGE) {
                // finish the rest of the rows quickly
                for (yy++, offset += width; yy < BLOCK_SIZE; yy++, offset += width) {
                    // Once the range exceeds the limit the block is known to have contrast. The
                    // remaining rows only add to sum, and min and max stop updating;
                    // calculateThresholds then uses neither value beyond the range test.
                    for (int xx = 0; xx < BLOCK_SIZE; xx++) {
                        sum += luminances[offset + xx] & 0xFF;
                    }
                }
                break;
            }
        }
        // Returns {sum, min, max}; for an all-white 8x8 block that is {16320, 255, 255}.
        return new int[] {sum, min, max};
    }
}
