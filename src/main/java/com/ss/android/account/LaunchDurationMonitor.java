/*
 * Collects SDK start-up timings in static state guarded by one lock and reports them as a single
 * monitor event. onInitStart resets everything and stamps the start time, recordStageDuration adds
 * per-stage durations, onInitFinish stamps the end, and reportLaunchInfo builds and sends the JSON
 * payload. A report goes out only after both start and finish are recorded, and at most once until
 * the next onInitStart.
 */
package com.ss.android.account;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;

import com.bytedance.sdk.account.log.AccountLog;
import com.bytedance.sdk.account.monitor.AccountMonitorUtil;
import com.ss.android.token.TokenUtils;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Launch 耗时监控管理类，用于上报初始化阶段各个特定阶段的耗时
 */
public final class LaunchDurationMonitor {

    /**
     * 单次启动阶段耗时报告事件名
     */
    public static final String EVENT_PASSPORT_LAUNCH_INFO = "passport_launch_info";

    /**
     * 启动后延迟上报的时长
     */
    public static final long DELAY_REPORT_LAUNCH_INFO_MS = 8000L;

    /**
     * 初始化阶段，添加 TokenInterceptor 拦截器耗时
     */
    public static final String STAGE_ADD_TOKEN_INTERCEPTOR = "duration_add_token_interceptor";

    /**
     * 初始化阶段，account badge 启动耗时
     */
    public static final String STAGE_ACCOUNT_BADGER_ON_SDK_INIT = "duration_account_badger_on_sdk_init";

    /**
     * 初始化阶段，identity token 初始化耗时
     */
    public static final String STAGE_IDENTITY_TOKEN_INITIALIZE = "duration_identity_token_initialize";

    /**
     * 初始化阶段，第三方依赖初始化耗时
     */
    public static final String STAGE_THIRD_DEPEND_INIT = "duration_third_depend_init";

    private static final String KEY_IS_MAIN_PROCESS = "is_main_process";

    private static final String KEY_IS_MAIN_THREAD = "is_main_thread";

    private static final String KEY_DURATION_TOTAL = "duration_total";

    /**
     * Makes the multi-field reset in onInitStart and the check-then-mark in reportLaunchInfo
     * atomic, which the volatile fields alone would not.
     */
    private static final Object LOCK = new Object();

    /**
     * 记录启动各阶段耗时的 map
     */
    private static final Map<String, Long> STAGE_DURATION_MAP = new LinkedHashMap<>();

    private static volatile boolean sIsMainProcess = true;

    private static volatile boolean sIsMainThread = true;

    /**
     * SDK 初始化开始时间
     */
    private static volatile long sInitStartTimeNanos;

    /**
     * SDK 初始化结束时间
     */
    private static volatile long sInitFinishTimeNanos;

    /**
     * 是否已经上报过了，避免重复上报
     */
    private static volatile boolean sReported;

    private LaunchDurationMonitor() {

    }

    /**
     * 记录 SDK 初始化开始
     */
    public static void onInitStart(Context context) {
        synchronized (LOCK) {
            sIsMainProcess = TokenUtils.isMainProcess(context);
            // Compares the caller's looper with the main looper; a thread without a looper gets
            // false.
            sIsMainThread = Looper.myLooper() == Looper.getMainLooper();
            sInitStartTimeNanos = SystemClock.elapsedRealtimeNanos();
            // Clearing the finish time blocks a report until onInitFinish runs again, and clearing
            // the flag lets the new cycle report.
            sInitFinishTimeNanos = 0L;
            sReported = false;
            STAGE_DURATION_MAP.clear();
        }
    }

    /**
     * 记录 SDK 初始化完成
     */
    public static void onInitFinish() {
        synchronized (LOCK) {
            sInitFinishTimeNanos = SystemClock.elapsedRealtimeNanos();
        }
    }

    /**
     * 记录某阶段耗时
     */
    public static void recordStageDuration(String stage, long stageDuration) {
        // Null stages and negative durations are ignored; a repeated stage name overwrites its
        // value but keeps its first position in the linked map.
        if (stage == null || stageDuration < 0) {
            return;
        }
        synchronized (LOCK) {
            STAGE_DURATION_MAP.put(stage, stageDuration);
        }
    }

    /**
     * 上报 Launch 耗时信息
     */
    public static void reportLaunchInfo() {
        try {
            JSONObject extraJSON;
            synchronized (LOCK) {
                // Skips when already reported, when onInitStart never ran (start is 0), or when
                // finish is still 0 from the last reset.
                if (sReported || sInitStartTimeNanos <= 0 || sInitFinishTimeNanos < sInitStartTimeNanos) {
                    return;
                }
                extraJSON = new JSONObject();
                extraJSON.put(KEY_IS_MAIN_PROCESS, sIsMainProcess ? 1 : 0);
                extraJSON.put(KEY_IS_MAIN_THREAD, sIsMainThread ? 1 : 0);
                // Nanoseconds divided by 1000 give microseconds, e.g. 12,500,000 ns becomes 12500;
                // stage values are divided the same way.
                extraJSON.put(KEY_DURATION_TOTAL, (sInitFinishTimeNanos - sInitStartTimeNanos) / 1000L);
                for (Map.Entry<String, Long> entry : STAGE_DURATION_MAP.entrySet()) {
                    Long durationNanos = entry.getValue();
                    if (durationNanos != null && durationNanos >= 0) {
                        extraJSON.put(entry.getKey(), durationNanos / 1000L);
                    }
                }
                // Marked inside the lock, so two concurrent callers cannot both pass the check; if
                // building the JSON throws first, the flag stays false and a later call can retry.
                sReported = true;
            }
            AccountLog.i("LaunchDurationMonitor", "reportLaunchInfo, params=" + extraJSON);
            // Sent outside the lock so the monitor call does not hold up threads recording stages.
            AccountMonitorUtil.onEventV3(EVENT_PASSPORT_LAUNCH_INFO, extraJSON);
        } catch (Throwable e) {
            // Any failure, including from the send, is logged and swallowed, so reporting never
            // throws to the caller.
            AccountLog.w("LaunchDurationMonitor","reportLaunchInfo failed",e);
        }
    }
}
