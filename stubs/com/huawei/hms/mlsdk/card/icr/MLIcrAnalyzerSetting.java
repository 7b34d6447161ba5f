// Stand-in for com.huawei.hms.mlsdk.card.icr.MLIcrAnalyzerSetting of Huawei HMS ML Kit card recognition (not served by
// any registry).
package com.huawei.hms.mlsdk.card.icr;

public class MLIcrAnalyzerSetting {
    private final String sideType;

    private MLIcrAnalyzerSetting(String sideType) {
        this.sideType = sideType;
    }

    public String getSideType() {
        return sideType;
    }

    public static class Factory {
        private String sideType = "FRONT";

        public Factory setSideType(String sideType) {
            this.sideType = sideType;
            return this;
        }

        public MLIcrAnalyzerSetting create() {
            return new MLIcrAnalyzerSetting(sideType);
        }
    }
}
