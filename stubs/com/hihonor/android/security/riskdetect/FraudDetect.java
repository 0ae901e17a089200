// Stand-in for the Honor device SDK's risk detection: no Honor security service runs on this host, so every detection
// answers "not supported" with no result.
package com.hihonor.android.security.riskdetect;

public class FraudDetect {
    public static final int ERROR_NOT_SUPPORTED = -1;

    public FraudDetect(AuthRequest request) {
    }

    public FraudRiskResult getDetectResult() {
        return new FraudRiskResult(ERROR_NOT_SUPPORTED, null);
    }

    public static class FraudRiskResult {
        private final int errorCode;
        private final String resultInfo;

        public FraudRiskResult(int errorCode, String resultInfo) {
            this.errorCode = errorCode;
            this.resultInfo = resultInfo;
        }

        public int getErrorCode() { return errorCode; }

        public String getResultInfo() { return resultInfo; }
    }
}
