// Stand-in for com.huawei.hms.ml.camera.CameraConfig of the Huawei HMS ML camera helper (not served by any registry).
package com.huawei.hms.ml.camera;

import android.graphics.Point;

public class CameraConfig {
    final Point expectSize;
    final int orientation;
    final boolean recordingHint;

    private CameraConfig(Point expectSize, int orientation, boolean recordingHint) {
        this.expectSize = expectSize;
        this.orientation = orientation;
        this.recordingHint = recordingHint;
    }

    public static class Factory {
        private Point expectSize = new Point(1920, 1080);
        private int orientation;
        private boolean recordingHint;

        public Factory setCameraExpectSize(Point expectSize) {
            this.expectSize = expectSize;
            return this;
        }

        public Factory setCameraOrientation(int orientation) {
            this.orientation = orientation;
            return this;
        }

        public Factory setRecordingHint(boolean recordingHint) {
            this.recordingHint = recordingHint;
            return this;
        }

        public CameraConfig create() {
            return new CameraConfig(expectSize, orientation, recordingHint);
        }
    }
}
