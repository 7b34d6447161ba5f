package com.huawei.hms.mlplugin.card.icr.cn;

import com.huawei.hms.ml.common.utils.KeepOriginal;
import com.huawei.hms.mlsdk.card.MLCardAnalyzerFactory;
import com.huawei.hms.mlsdk.card.icr.MLIcrAnalyzer;
import com.huawei.hms.mlsdk.card.icr.MLIcrAnalyzerSetting;

/**
 * Factory of card recognize Capture
 */
@KeepOriginal
public class MLCnIcrCaptureFactory {
    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static final MLCnIcrCaptureFactory INSTANCE = new MLCnIcrCaptureFactory();

    public static MLCnIcrCaptureFactory getInstance() {
        return INSTANCE;
    }

    /**
     * The capture is a singleton; the config applies to its next capture.
     */
    public MLCnIcrCapture getIcrCapture(MLCnIcrCaptureConfig config) {
        // Each call returns the same capture and overwrites its config, so the last caller's
        // config wins.
        MLCnIcrCapture capture = MLCnIcrCapture.getInstance();
        capture.setIcrCaptureConfig(config);
        return capture;
    }

    /**
     * An analyzer for the side the capture is configured for.
     */
    public static MLIcrAnalyzer getDetector() {
        // Reads the side when called. Set the config first, or the analyzer is built for whichever
        // side the singleton held before.
        String sideType = MLCnIcrCapture.getInstance().isFront() ? "FRONT" : "BACK";
        MLIcrAnalyzerSetting setting = new MLIcrAnalyzerSetting.Factory().setSideType(sideType).create();
        return MLCardAnalyzerFactory.getInstance().getIcrAnalyzer(setting);
    }
}
