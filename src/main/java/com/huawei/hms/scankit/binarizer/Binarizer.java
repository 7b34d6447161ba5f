/*
 * Base for turning a LuminanceSource into black bits: subclasses return one row as a BitArray or
 * the whole image as a BitMatrix, both declared to throw NotFoundException. createBinarizer gives
 * one for another source, while the source passed in here stays fixed.
 */
package com.huawei.hms.scankit.binarizer;

import com.huawei.hms.scankit.aiscan.common.LuminanceSource;
import com.huawei.hms.scankit.aiscan.common.NotFoundException;

/**
 * Turns a luminance source into black (set) and white bits.
 */
public abstract class Binarizer {
    private final LuminanceSource source;

    protected Binarizer(LuminanceSource source) {
        this.source = source;
    }

    public final LuminanceSource getLuminanceSource() {
        return source;
    }

    public abstract BitArray getBlackRow(int y, BitArray row) throws NotFoundException;

    public abstract BitMatrix getBlackMatrix() throws NotFoundException;

    public abstract Binarizer createBinarizer(LuminanceSource source);
}
