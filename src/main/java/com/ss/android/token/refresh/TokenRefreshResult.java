/*
 * Carries the outcome of one token refresh wait: a Status, the optional response, error details
 * and wait statistics. Static factories build each status with zero wait info. Because instances
 * are never modified after construction, withWaitInfo returns a copy that adds the waiter count
 * and wait time.
 */
package com.ss.android.token.refresh;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.sdk.account.api.response.UpdateTokenResponse;

/**
 * Immutable result of waiting for a beat token refresh.
 */
public final class TokenRefreshResult {

    /**
     * Reason strings that unavailable(String) stores in errorName.
     */
    public static final String UNAVAILABLE_CONFIG_DISABLED = "config_disabled";
    public static final String UNAVAILABLE_BEATING_DISABLED = "beating_disabled";
    public static final String UNAVAILABLE_PROCESS_UNAVAILABLE = "process_unavailable";
    public static final String UNAVAILABLE_TOKEN_MANAGER_NOT_INITED = "token_manager_not_inited";
    public static final String UNAVAILABLE_NOT_LOGIN = "not_login";
    public static final String UNAVAILABLE_TOKEN_URL_EMPTY = "token_url_empty";
    public static final String UNAVAILABLE_STARTER_EXCEPTION = "starter_exception";
    public static final String UNAVAILABLE_START_FAILED = "start_failed";

    /**
     * In the coordinator, TIMEOUT and INTERRUPTED are built by a waiter whose wait ended without a
     * result, INVALIDATED by a token change, and UNAVAILABLE when the refresh could not be
     * started.
     */
    public enum Status {
        SUCCESS,
        FAILURE,
        TIMEOUT,
        INVALIDATED,
        INTERRUPTED,
        UNAVAILABLE
    }

    private final Status status;
    private final UpdateTokenResponse response;
    /**
     * Zero unless the status is FAILURE.
     */
    private final int errorCode;
    /**
     * For FAILURE, the error name from the request or response; for UNAVAILABLE, the reason passed
     * in, which may be null.
     */
    @Nullable
    private final String errorName;
    @Nullable
    private final String logId;
    /**
     * Both wait fields stay 0 until withWaitInfo sets them.
     */
    private final int queueSize;
    private final long waitDurationMs;

    private TokenRefreshResult(@NonNull Status status,
                               @Nullable UpdateTokenResponse response,
                               int errorCode,
                               @Nullable String errorName,
                               @Nullable String logId,
                               int queueSize,
                               long waitDurationMs) {
        this.status = status;
        this.response = response;
        this.errorCode = errorCode;
        this.errorName = errorName;
        this.logId = logId;
        this.queueSize = queueSize;
        this.waitDurationMs = waitDurationMs;
    }

    /**
     * Same as success(null), but callable only from this package.
     */
    @NonNull
    static TokenRefreshResult success() {
        return success(null);
    }

    @NonNull
    public static TokenRefreshResult success(@Nullable UpdateTokenResponse response) {
        return new TokenRefreshResult(Status.SUCCESS, response, 0, null, null, 0, 0L);
    }

    @NonNull
    static TokenRefreshResult failure(int errorCode, @Nullable String errorName,
                                      @Nullable String logId) {
        return new TokenRefreshResult(Status.FAILURE, null, errorCode, errorName, logId, 0, 0L);
    }

    @NonNull
    public static TokenRefreshResult failure(@Nullable UpdateTokenResponse response,
                                             int requestErrorCode) {
        // errorName and logId are copied from the response when it is present and otherwise left
        // null; the code is always the requestErrorCode passed in.
        return new TokenRefreshResult(
                Status.FAILURE,
                response,
                requestErrorCode,
                response != null ? response.errorName : null,
                response != null ? response.logId : null,
                0,
                0L);
    }

    @NonNull
    public static TokenRefreshResult timeout() {
        return new TokenRefreshResult(Status.TIMEOUT, null, 0, null, null, 0, 0L);
    }

    @NonNull
    static TokenRefreshResult invalidated() {
        return new TokenRefreshResult(Status.INVALIDATED, null, 0, null, null, 0, 0L);
    }

    @NonNull
    static TokenRefreshResult interrupted() {
        return new TokenRefreshResult(Status.INTERRUPTED, null, 0, null, null, 0, 0L);
    }

    @NonNull
    public static TokenRefreshResult unavailable() {
        // No reason is given, so getErrorName returns null.
        return unavailable(null);
    }

    @NonNull
    public static TokenRefreshResult unavailable(@Nullable String reason) {
        return new TokenRefreshResult(Status.UNAVAILABLE, null, 0, reason, null, 0, 0L);
    }

    @NonNull
    public TokenRefreshResult withWaitInfo(int queueSize, long waitDurationMs) {
        // Negative inputs are clamped to zero, so withWaitInfo(-1, 30) yields queueSize 0 and
        // waitDurationMs 30; every other field is carried over unchanged.
        return new TokenRefreshResult(status, response, errorCode, errorName, logId,
                Math.max(0, queueSize), Math.max(0L, waitDurationMs));
    }

    @NonNull
    public Status getStatus() {
        return status;
    }

    @Nullable
    public UpdateTokenResponse getResponse() {
        return response;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Nullable
    public String getErrorName() {
        return errorName;
    }

    @Nullable
    public String getLogId() {
        return logId;
    }

    public int getQueueSize() {
        return queueSize;
    }

    public long getWaitDurationMs() {
        return waitDurationMs;
    }
}
