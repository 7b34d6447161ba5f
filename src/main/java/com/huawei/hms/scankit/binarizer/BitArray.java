package com.huawei.hms.scankit.binarizer;

import java.util.Arrays;

/**
 * A row of bits, 32 to an int: bit i is bit (i & 31) of bits[i >> 5].
 */
public final class BitArray {
    private final int size;
    private final int[] bits;

    public BitArray(int size) {
        this.size = size;
        // Rounded up to whole ints: 33 bits need 2 ints, 32 bits need 1.
        this.bits = new int[(size + 31) / 32];
    }

    public int getSize() {
        return size;
    }

    public boolean get(int i) {
        // i >> 5 picks the int and i & 31 the bit: i = 37 is bit 5 of bits[1].
        return (bits[i >> 5] & (1 << (i & 0x1F))) != 0;
    }

    public void set(int i) {
        bits[i >> 5] |= 1 << (i & 0x1F);
    }

    public void clear() {
        Arrays.fill(bits, 0);
    }
}
