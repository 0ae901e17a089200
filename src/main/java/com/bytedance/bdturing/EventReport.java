/*
 * Each public method formats one event as text and passes it to report. report logs it through
 * LogUtil.i under the tag EventReport and appends the request's type, or -1 when there is no
 * request.
 */
package com.bytedance.bdturing;

import com.bytedance.bdturing.verify.request.AbstractRequest;

/**
 * Verification events of the screen, written to the log with the request type they belong to.
 */
public class EventReport {

    /**
     * getName supplies the text written into the close event, so CLOSE_REASON_BACK logs
     * reason=back_close.
     */
    public enum CloseType {
        CLOSE_REASON_APP("app_close"),
        CLOSE_REASON_BACK("back_close"),
        CLOSE_REASON_PAGE_LOAD_FAILED("page_load_failed");

        private final String name;

        CloseType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    private static void report(String event, AbstractRequest request, String detail) {
        // For example, statisticVerifyResult(0, null) logs "turing_verify_result type=-1 code=0".
        LogUtil.i("EventReport", event + " type=" + (request == null ? -1 : request.getType()) + " " + detail);
    }

    public static void verifyActivityOnCreate(String page, AbstractRequest request) {
        report("turing_verify_activity_create", request, page);
    }

    public static void turingVerifyActivityOnDestroy(long duration, String page, AbstractRequest request) {
        // The detail is the page followed by the duration, as in "main duration=1200".
        report("turing_verify_activity_destroy", request, page + " duration=" + duration);
    }

    public static void statisticOrientation(int orientation, AbstractRequest request) {
        report("turing_verify_orientation", request, "orientation=" + orientation);
    }

    public static void statisticOrientationChange(int orientation, AbstractRequest request) {
        report("turing_verify_orientation_change", request, "orientation=" + orientation);
    }

    public static void turingH5LoadResult(int result, long duration, AbstractRequest request) {
        report("turing_verify_h5_load", request, "result=" + result + " duration=" + duration);
    }

    public static void statisticVerifyResult(int code, AbstractRequest request) {
        report("turing_verify_result", request, "code=" + code);
    }

    public static void statisticDialogBackground(AbstractRequest request) {
        // An empty detail leaves a trailing space after the type.
        report("turing_verify_background", request, "");
    }

    public static void statisticCloseReason(CloseType reason, AbstractRequest request) {
        report("turing_verify_close", request, "reason=" + reason.getName());
    }
}
