package com.huawei.hms.mlplugin.card.icr.cn;

import com.huawei.hms.ml.common.utils.KeepOriginal;

/**
 * Definition of card recognize config
 */
@KeepOriginal
public class MLCnIcrCaptureConfig {
    /**
     * Automatic orientation
     */
    @KeepOriginal
    public static final int ORIENTATION_AUTO = 0;

    /**
     * Horizontal orientation
     */
    @KeepOriginal
    public static final int ORIENTATION_LANDSCAPE = 1;

    /**
     * Vertical orientation
     */
    @KeepOriginal
    public static final int ORIENTATION_PORTRAIT = 2;

    /**
     * The device orientation for icr screen.
     */
    private final int orientation;

    /**
     * The type of IDCard, front or back.
     */
    private final boolean isFront;

    public final int getOrientation() {
        return this.orientation;
    }

    public final boolean isFront() {
        return this.isFront;
    }

    private MLCnIcrCaptureConfig(boolean isFront, int orientation) {
        this.isFront = isFront;
        this.orientation = orientation;
    }

    /**
     * This constructor always yields landscape orientation.
     */
    private MLCnIcrCaptureConfig(boolean isFront) {
        this.isFront = isFront;
        this.orientation = MLCnIcrCaptureConfig.ORIENTATION_LANDSCAPE;
    }

    /**
     * Factory of MLCnIcrCaptureConfig
     */
    @KeepOriginal
    public static class Factory {
        /**
         * The Factory defaults to landscape orientation and the front side of the card.
         */
        private int orientation = ORIENTATION_LANDSCAPE;
        private boolean isFront = true;

        public MLCnIcrCaptureConfig create() {
            return new MLCnIcrCaptureConfig(isFront, orientation);
        }

        /**
         * Set setFront
         *
         * @param isFront the boolean value of isFront
         * @return the Factory
         */
        public Factory setFront(boolean isFront) {
            this.isFront = isFront;
            return this;
        }

        /**
         * Set orientation
         *
         * @param orientation the orientation
         * @return the Factory
         */
        public Factory setOrientation(int orientation) {
            // No validation here. CaptureActivity treats any value other than ORIENTATION_PORTRAIT
            // as landscape.
            this.orientation = orientation;
            return this;
        }
    }
}
