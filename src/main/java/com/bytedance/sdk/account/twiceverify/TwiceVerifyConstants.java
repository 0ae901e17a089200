/*
 * Header names and result codes used by the twice-verify flow.
 */
package com.bytedance.sdk.account.twiceverify;

public class TwiceVerifyConstants {

    public static final String X_TT_VERIFY_PASSPORT_DECISION = "x-tt-verify-passport-decision";
    public static final String X_TT_PASSPORT_MFA_RETRY_TAG = "x-tt-passport-mfa-retry-tag";
    public static final String X_TT_PASSPORT_MFA_RETRY_PARAMS = "x-tt-passport-mfa-retry-params";

    /**
     * Only SUCCESS (0) means the flow completed. Codes 1 to 5 each mark a separate failure kind
     * that callers can tell apart.
     */
    public static class ErrorCode {
        public static final int SUCCESS = 0;
        public static final int ERROR_JSB_RESULT = 1;//错误的jsbResult，不应该出现
        public static final int ERROR_OPEN_WEB_PAGE = 2;//打开页面出错
        public static final int ERROR_SHOW_DIALOG = 3;//出错的自定义弹框
        public static final int ERROR_USER_CANCEL_DIALOG = 4;//用户取消
        public static final int ERROR_UNKNOWN = 5;//未知错误
    }
}
