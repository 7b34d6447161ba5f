// Stand-in for com.huawei.hms.mlsdk.card.icr.MLIcrAnalyzer of Huawei HMS ML Kit card recognition (not served by any
// registry). The ID-card OCR model cannot be had, so every analysis fails with "no card found" through the task.
package com.huawei.hms.mlsdk.card.icr;

import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.Tasks;
import com.huawei.hms.mlsdk.common.MLFrame;

import java.io.IOException;

public class MLIcrAnalyzer {
    private final MLIcrAnalyzerSetting setting;
    private boolean stopped;

    public MLIcrAnalyzer(MLIcrAnalyzerSetting setting) {
        this.setting = setting;
    }

    public Task<MLIdCard> asyncAnalyseFrame(MLFrame frame) {
        String reason = stopped ? "analyzer stopped" : "no ID card found on the " + setting.getSideType() + " side";
        return Tasks.fromException(new Exception(reason + ": the ID-card recognition model is not available"));
    }

    public void stop() throws IOException {
        stopped = true;
    }
}
