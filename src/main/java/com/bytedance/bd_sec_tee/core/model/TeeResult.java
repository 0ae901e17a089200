/*
 * Wraps the outcome of one TEE step in an immutable value: stage, optional payload, error code and
 * message, elapsed time, tag alias, result kind, retry count and key source. Instances come only
 * from the static factories. Each okWith overload fixes errorCode to 0 and the message to empty,
 * and each failWith overload fixes data to null. Overloads that omit retryCount or keySource pass
 * 0 and null. TeeMonitor counts errorCode 0 as success and groups timings by ResultType.
 */
package com.bytedance.bd_sec_tee.core.model;

import com.bytedance.bd_sec_tee.core.TeeProvider;

/**
 * 结果包装类：统一返回值
 */
public class TeeResult<T> {
    // ========== 成员变量 ==========
    public final TeeProvider.TeeStage stage;
    public final T data;
    /**
     * Zero marks success. okWith always writes 0, but failWith passes through whatever code the
     * caller gives, so a failWith built with 0 would be counted as a success by TeeMonitor.
     */
    public final int errorCode;
    public final String errorMsg;
    public final long elapsedMs;
    public final String tagAlias;
    public final ResultType result;
    /**
     * Defaults to 0 in every overload that does not take it; TeeMonitor reports the highest value
     * per phase.
     */
    public final int retryCount; // 重试次数

    // 密钥来源
    public final KeySource keySource;

    /**
     * Labels where a key came from. Its source string is what TeeMonitor writes to the "source"
     * field, and a null keySource leaves that field out.
     */
    public enum KeySource {
        // 构造方法时提供的 "source" 值
        MEMORY("memory"),EXTERNAL("external"),DISK("disk"),ANDROID_KEYSTORE("android_keystore"),

        SYSTAM_AGAIN("api_again"),
        SYSTAM_SELF("api_self"),
        SYSTAM_SEPRATED("api_seprated"),
        SYSTAM("api");

        // 存储字符串值的字段
        public final String source;

        // 构造方法
        KeySource(String source) {
            this.source = source;
        }
    }

    /**
     * Each kind carries a fixed numeric code from 0 to 11, in declaration order.
     */
    public enum ResultType {
        KEYPAIR_SUCCESS(0),
        KEYPAIR_ERROR(1),
        KEYPAIR_NEW(2),

        PUB_COMPARE_NOT_EQUAL(3),
        PUB_COMPARE_EQUAL(4),

        SECRET_DERIVE_SUCCESS(5),
        SECRET_DERIVE_FAIL(6),


        SIGN_NEW(7),
        SIGN_EQUAL(8),
        SIGN_NOT_EQUAL(9),

        VERIFY_SUCCESS(10),
        VERIFY_FAIL(11);

        // 存储整型值的字段
        public final int code;

        // 构造方法
        ResultType(int code) {
            this.code = code;
        }
    }

    /**
     * All fields are set only here. A null errorMsg becomes "", so the field is never null.
     */
    private TeeResult(TeeProvider.TeeStage stage, T data, int errorCode, String errorMsg, long elapsedMs
            , String tagAlias, ResultType result, int retryCount,KeySource keySource
    ) {
        this.stage = stage;
        this.data = data;
        this.errorCode = errorCode;
        this.errorMsg = errorMsg != null ? errorMsg : "";
        this.elapsedMs = elapsedMs;
        this.tagAlias = tagAlias;
        this.result = result;
        this.retryCount = retryCount;
        this.keySource = keySource;
    }

    // ========== 工厂方法：成功（扩展elapsedMs+tagAlias，命名okWith） ==========
    public static <T> TeeResult<T> okWith(TeeProvider.TeeStage stage, T data, long elapsedMs
            , String tagAlias, ResultType result) {
        // Shortest success form: it records no retries and no key source.
        return new TeeResult<>(stage, data, 0, "", elapsedMs, tagAlias, result, 0, null);
    }

    public static <T> TeeResult<T> okWith(TeeProvider.TeeStage stage, T data, long elapsedMs
            , String tagAlias, ResultType result, int retryCount) {
        // Success with a retry count but no key source; TeeMonitor reads the count only for
        // keypair, sign and secret-derive results.
        return new TeeResult<>(stage, data, 0, "", elapsedMs, tagAlias, result, retryCount, null);
    }

    public static <T> TeeResult<T> okWith(TeeProvider.TeeStage stage, T data, long elapsedMs
            , String tagAlias, ResultType result, KeySource keySource) {
        return new TeeResult<>(stage, data, 0, "", elapsedMs, tagAlias, result, 0,keySource);
    }

    public static <T> TeeResult<T> okWith(TeeProvider.TeeStage stage, T data, long elapsedMs
            , String tagAlias, ResultType result, int retryCount, KeySource keySource) {
        // Full success form. A KEYPAIR_SUCCESS or KEYPAIR_NEW result built here is what supplies
        // TeeMonitor's "source" value.
        return new TeeResult<>(stage, data, 0, "", elapsedMs, tagAlias, result, retryCount,keySource);
    }


    // ========== 工厂方法：失败（扩展elapsedMs+tagAlias，命名failWith） ==========
    public static <T> TeeResult<T> failWith(TeeProvider.TeeStage stage, int errorCode, String errorMsg
            , long elapsedMs, String tagAlias, ResultType result
    ) {
        // Failure forms leave data null whatever the step produced; the message still passes
        // through the null-to-empty rule.
        return new TeeResult<>(stage, null, errorCode, errorMsg, elapsedMs, tagAlias,  result, 0, null);
    }


    public static <T> TeeResult<T> failWith(TeeProvider.TeeStage stage, int errorCode, String errorMsg
            , long elapsedMs, String tagAlias, ResultType result, int retryCount
    ) {
        return new TeeResult<>(stage, null, errorCode, errorMsg, elapsedMs, tagAlias,  result, retryCount, null);
    }

    public static <T> TeeResult<T> failWith(TeeProvider.TeeStage stage, int errorCode, String errorMsg
            , long elapsedMs, String tagAlias, ResultType result, KeySource keySource
    ) {
        return new TeeResult<>(stage, null, errorCode, errorMsg, elapsedMs, tagAlias,  result, 0,keySource);
    }


    public static <T> TeeResult<T> failWith(TeeProvider.TeeStage stage, int errorCode, String errorMsg
            , long elapsedMs, String tagAlias,  ResultType result, int retryCount, KeySource keySource
    ) {
        // Full failure form, carrying both retry count and key source.
        return new TeeResult<>(stage, null, errorCode, errorMsg, elapsedMs, tagAlias,  result, retryCount,keySource);
    }


    @Override
    public String toString() {
        // keySource is printed by enum name, not by its source string: DISK prints as DISK, not
        // "disk". A null data or tagAlias prints as null.
        return "TeeResult{" +
                "stage=" + stage +
                ", data=" + data +
                ", errorCode=" + errorCode +
                ", errorMsg='" + errorMsg + '\'' +
                ", elapsedMs=" + elapsedMs +
                ", tagAlias='" + tagAlias + '\'' +
                ", result=" + result +
                ", retryCount=" + retryCount +
                ", keySource='" + keySource + '\'' +
                '}';
    }
}
