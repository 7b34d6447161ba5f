// Stand-in for com.huawei.hms.mlsdk.card.icr.MLIcrAnalyzer of Huawei HMS ML Kit card recognition (not served by any
// registry). The ID-card OCR model cannot be had: the card it "reads" is the one a test names with setNextResult
// (sideType 1 front, 2 back). That card is read from every frame of its side until the analyzer that read it
// stops (the capture screen closes); with none set, or for the other side, the analysis fails with "no card found".
package com.huawei.hms.mlsdk.card.icr;

import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.Tasks;
import com.huawei.hms.mlsdk.common.MLFrame;

import java.io.IOException;

public class MLIcrAnalyzer {
    private static MLIdCard nextResult;

    private final MLIcrAnalyzerSetting setting;
    private boolean stopped;
    private boolean read;

    public MLIcrAnalyzer(MLIcrAnalyzerSetting setting) {
        this.setting = setting;
    }

    public static synchronized void setNextResult(MLIdCard card) {
        nextResult = card;
    }

    public Task<MLIdCard> asyncAnalyseFrame(MLFrame frame) {
        MLIdCard card;
        synchronized (MLIcrAnalyzer.class) {
            card = nextResult;
        }
        int side = "BACK".equals(setting.getSideType()) ? 2 : 1;
        if (!stopped && card != null && card.getSideType() == side) {
            read = true;
            return Tasks.fromResult(card);
        }
        String reason = stopped ? "analyzer stopped" : "no ID card found on the " + setting.getSideType() + " side";
        return Tasks.fromException(new Exception(reason + ": the ID-card recognition model is not available"));
    }

    public void stop() throws IOException {
        stopped = true;
        if (read) {
            setNextResult(null);
        }
    }
}
