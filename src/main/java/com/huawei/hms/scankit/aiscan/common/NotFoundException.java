package com.huawei.hms.scankit.aiscan.common;

/**
 * Thrown when an image holds nothing to find; one shared instance without a stack trace.
 */
public final class NotFoundException extends Exception {
    private static final NotFoundException INSTANCE = new NotFoundException();

    private NotFoundException() {
        // Stack trace and suppression are off, so the shared instance carries no trace from any
        // thrower and costs little to throw.
        super(null, null, false, false);
    }

    public static NotFoundException getNotFoundInstance() {
        return INSTANCE;
    }
}
