/*
 * Reports token-blocker events to TTTokenMonitor: a request starting to wait, a request being
 * released (with a reason and an optional refresh result), a bypass, and a local freshness miss.
 * Each reporter starts a JSON object with link, path and token state, adds its own fields, and
 * sends it with TTTokenMonitor.onTokenEvent. Exceptions raised while building or sending are
 * caught and logged, not thrown to the caller. A bypass is logged for every non-null reason but
 * sent as an event only for a few reasons. The string constants name the events, links, release
 * reasons and bypass reasons that callers pass in.
 */
package com.ss.android.token.blocker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.sdk.account.api.response.UpdateTokenResponse;
import com.bytedance.sdk.account.log.AccountLog;
import com.ss.android.token.TTTokenMonitor;
import com.ss.android.token.refresh.TokenRefreshResult;

import org.json.JSONObject;

public final class StandardTokenBlockerMonitor {

    /**
     * Event names passed as the first argument to onTokenEvent.
     */
    public static final String EVENT_WAIT = "passport_token_request_blocker_wait";
    public static final String EVENT_RELEASE = "passport_token_request_blocker_release";
    public static final String EVENT_BYPASS = "passport_token_request_blocker_bypass";

    public static final String LINK_TTNET_INTERCEPTOR = "ttnet_interceptor";

    /**
     * Values for the release_reason field of EVENT_RELEASE.
     */
    public static final String RELEASE_REFRESH_SUCCESS = "refresh_success";
    public static final String RELEASE_TIMEOUT = "timeout";
    public static final String RELEASE_TOKEN_CHANGED = "token_changed";
    public static final String RELEASE_SESSION_EXPIRED = "session_expired";
    public static final String RELEASE_UNAVAILABLE = "unavailable";
    public static final String RELEASE_INTERRUPTED = "interrupted";
    public static final String RELEASE_DISABLED = "disabled";
    public static final String RELEASE_ERROR = "error";

    /**
     * Values for the reason field of EVENT_BYPASS; token_fresh is also written as
     * wait_skipped_reason in local-miss events.
     */
    public static final String REASON_MAIN_THREAD = "main_thread";
    public static final String REASON_COMPONENT_MISSING = "component_missing";
    public static final String REASON_CONFIG_LOAD_FAILED = "config_load_failed";
    public static final String REASON_NOT_LOGIN = "not_login";
    public static final String REASON_TOKEN_MISSING = "token_missing";
    public static final String REASON_SHARE_TOKEN_NOT_ALLOWED = "share_token_not_allowed";
    public static final String REASON_TOKEN_FRESH = "token_fresh";
    public static final String REASON_BEAT_DISABLED = "beat_disabled";
    public static final String REASON_TOKEN_BEAT_DONE = "token_beat_done";
    public static final String REASON_BLOCKER_DISABLED = "blocker_disabled";
    public static final String REASON_NOT_MATCH = "not_match";
    public static final String REASON_CONFIG_DISABLED = "config_disabled";
    public static final String REASON_SUBPROCESS_UNAVAILABLE = "subprocess_unavailable";

    private StandardTokenBlockerMonitor() {
    }

    public static void monitorWait(String link,
                                   String path,
                                   int tokenState,
                                   int queueSize,
                                   long timeoutMs,
                                   boolean isMainThread) {
        try {
            JSONObject params = base(link, path, tokenState);
            params.put("queue_size", queueSize);
            params.put("timeout_ms", timeoutMs);
            // Booleans are sent as 1 or 0 rather than as JSON true or false.
            params.put("is_main_thread", isMainThread ? 1 : 0);
            TTTokenMonitor.onTokenEvent(EVENT_WAIT, params);
        } catch (Throwable e) {
            AccountLog.e("TokenBlocker", "monitor wait error", e);
        }
    }

    public static void monitorRelease(String link,
                                      String path,
                                      int tokenState,
                                      String releaseReason,
                                      long waitDurationMs,
                                      long timeoutMs,
                                      int queueSize) {
        // Overload without a refresh result, so no refresh_status or error fields are added.
        monitorRelease(link, path, tokenState, releaseReason, waitDurationMs, timeoutMs, queueSize, null);
    }

    public static void monitorRelease(String link,
                                      String path,
                                      int tokenState,
                                      String releaseReason,
                                      long waitDurationMs,
                                      long timeoutMs,
                                      int queueSize,
                                      @Nullable TokenRefreshResult result) {
        try {
            JSONObject params = base(link, path, tokenState);
            params.put("release_reason", releaseReason);
            params.put("wait_duration_ms", waitDurationMs);
            params.put("timeout_ms", timeoutMs);
            params.put("queue_size", queueSize);
            appendRefreshResult(params, result);
            TTTokenMonitor.onTokenEvent(EVENT_RELEASE, params);
        } catch (Throwable e) {
            AccountLog.e("TokenBlocker", "monitor release error", e);
        }
    }

    public static void monitorBypass(String link, String reason, String path, int tokenState) {
        // A null reason returns before anything is logged or reported.
        if (reason == null) {
            return;
        }
        // This log line runs for every non-null reason, before the report filter and outside the
        // try block.
        AccountLog.i("TokenBlocker", "bypass path=" + path + ", reason=" + reason + ", tokenState=" + tokenState);
        if (!shouldReportBypass(reason)) {
            return;
        }
        try {
            JSONObject params = base(link, path, tokenState);
            params.put("reason", reason);
            TTTokenMonitor.onTokenEvent(EVENT_BYPASS, params);
        } catch (Throwable e) {
            AccountLog.e("TokenBlocker", "monitor bypass error", e);
        }
    }

    // Only these bypass reasons are reported as events; all others are just logged.
    private static boolean shouldReportBypass(@NonNull String reason) {
        return REASON_MAIN_THREAD.equals(reason)
                || REASON_TOKEN_MISSING.equals(reason)
                || REASON_COMPONENT_MISSING.equals(reason);
    }

    @NonNull
    private static JSONObject base(String link, String path, int tokenState) throws Exception {
        JSONObject params = new JSONObject();
        params.put("link", link);
        params.put("path", path);
        params.put("token_state", tokenState);
        return params;
    }

    private static void appendRefreshResult(@NonNull JSONObject params,
                                            @Nullable TokenRefreshResult result) throws Exception {
        if (result == null) {
            return;
        }
        TokenRefreshResult.Status status = result.getStatus();
        params.put("refresh_status", status.name());
        // FAILURE adds the result's error code, name and log id, plus server response details when
        // a response exists. UNAVAILABLE adds error_code 0 and an error name. Any other status
        // adds only refresh_status.
        if (status == TokenRefreshResult.Status.FAILURE) {
            params.put("error_code", result.getErrorCode());
            putIfNotEmpty(params, "error_name", result.getErrorName());
            putIfNotEmpty(params, "log_id", result.getLogId());
            UpdateTokenResponse response = result.getResponse();
            if (response != null) {
                params.put("detail_error_code", response.mDetailErrorCode);
                putIfNotEmpty(params, "error_msg", response.errorMsg);
                putIfNotEmpty(params, "detail_error_msg", response.mDetailErrorMsg);
            }
        } else if (status == TokenRefreshResult.Status.UNAVAILABLE) {
            params.put("error_code", 0);
            String errorName = result.getErrorName();
            // For example, UNAVAILABLE with a null or "" error name sends error_name
            // "UNAVAILABLE".
            params.put("error_name", errorName == null || errorName.length() <= 0 ? status.name() : errorName);
        }
    }

    private static void putIfNotEmpty(@NonNull JSONObject params,
                                      @NonNull String key,
                                      @Nullable String value) throws Exception {
        // Null and empty values are skipped, so the payload leaves the key out rather than sending
        // "".
        if (value == null || value.length() <= 0) {
            return;
        }
        params.put(key, value);
    }

    /**
     * Further link values, beside LINK_TTNET_INTERCEPTOR, used as the link field.
     */
    public static final String LINK_TOKEN_BEAT = "token_beat";

    public static final String LINK_ADD_HEADER = "add_header";

    public static final String EVENT_LOCAL_MISS = "passport_token_request_blocker_local_miss";

    public static void monitorLocalFreshnessMiss(String link, String path, int tokenState,
            int errorCode, String logId, boolean isMainProcess) {
        // Passes a null trigger path. JSONObject.put with a null value removes the key, so
        // trigger_path is absent from this event.
        monitorLocalFreshnessMiss(link, path, null, tokenState, errorCode, logId, isMainProcess);
    }

    public static void monitorLocalFreshnessMiss(String link, String path, @Nullable String triggerPath,
            int tokenState, int errorCode, String logId, boolean isMainProcess) {
        try {
            JSONObject params = base(link, path, tokenState);
            params.put("trigger_path", triggerPath);
            params.put("error_code", errorCode);
            // A null logId is likewise left out of the payload.
            params.put("log_id", logId);
            // Fixed to token_fresh in every local-miss event.
            params.put("wait_skipped_reason", REASON_TOKEN_FRESH);
            params.put("is_main_process", isMainProcess ? 1 : 0);
            TTTokenMonitor.onTokenEvent(EVENT_LOCAL_MISS, params);
        } catch (Throwable e) {
            AccountLog.e("TokenBlocker", "monitor local_miss error", e);
        }
    }
}
