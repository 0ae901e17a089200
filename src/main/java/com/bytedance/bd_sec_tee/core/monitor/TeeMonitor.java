/*
 * Collects TeeResult events per method name and folds them into one JSON report for a monitoring
 * event. Callers add results with recordMethodStage, read the summary with getMethodParams and
 * drop the list with clearMethodStages. The map is concurrent and each list is locked on itself
 * for both appends and reads, so recording and reporting can run on different threads. The report
 * holds overall success, the last error, per-phase durations and attempt counts, the collapsed
 * stage path and a type code taken from the method name.
 */
package com.bytedance.bd_sec_tee.core.monitor;

import com.bytedance.bd_sec_tee.core.model.TeeResult;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class TeeMonitor {

    /**
     * Keyed by method name. Each list keeps results in arrival order, and the report depends on
     * that order for the last error, the last key source and the stage path.
     */
    private final ConcurrentHashMap<String, ArrayList<TeeResult<?>>> methodStageEvents =
            new ConcurrentHashMap<String, ArrayList<TeeResult<?>>>();

    /**
     * Adds a stage only when it differs from the last entry, so repeats collapse but later returns
     * are kept: stages A, A, B, A give A, B, A.
     */
    private static void appendHistory(ArrayList<String> history, String stageValue) {
        if (history == null || stageValue == null) return;
        if (history.isEmpty() || !stageValue.equals(history.get(history.size() - 1))) {
            history.add(stageValue);
        }
    }

    /**
     * Ignores a null name or result. Creates the list lazily; if two threads race, putIfAbsent
     * keeps the first list and the other thread switches to it, so no event lands in a discarded
     * list.
     */
    public void recordMethodStage(String methodName, TeeResult<?> result) {
        if (methodName == null || result == null) return;
        ArrayList<TeeResult<?>> events = methodStageEvents.get(methodName);
        if (events == null) {
            events = new ArrayList<TeeResult<?>>();
            ArrayList<TeeResult<?>> existing = methodStageEvents.putIfAbsent(methodName, events);
            if (existing != null) events = existing;
        }
        // ArrayList is not thread-safe, and getMethodParams iterates the list under this same
        // lock.
        synchronized (events) {
            events.add(result);
        }
    }

    /**
     * Removes the whole list; the next record for that name starts a new one.
     */
    public void clearMethodStages(String methodName) {
        if (methodName == null) return;
        methodStageEvents.remove(methodName);
    }

    /**
     * Returns only tag and scene when nothing was recorded for the method. Any exception is
     * swallowed, and the keys put so far are returned. putOpt skips null values, so a null tag or
     * scene leaves its key out.
     */
    public JSONObject getMethodParams(String scene, String tag, String methodName) {
        JSONObject params = new JSONObject();
        try {
            params.putOpt("tag", tag);
            params.putOpt("scene", scene);
            ArrayList<TeeResult<?>> events = methodStageEvents.get(methodName);
            if (events == null) {
                return params;
            }

            // success starts at 1 and is ANDed with each event, so one non-zero errorCode makes
            // the result 0. errorCode stays -1 and errorMsg stays empty when every event
            // succeeded.
            int success = 1;
            int errorCode = -1;
            String errorMsg = "";
            String source = null;

            long exchangeDuration = 0L;
            long signDuration = 0L;
            long createDuration = 0L;

            int exchangeAttemptCount = 0;
            int signAttemptCount = 0;
            int createAttemptCount = 0;

            boolean hasExchange = false;
            boolean hasSign = false;
            boolean hasCreate = false;

            ArrayList<String> history = new ArrayList<String>();

            synchronized (events) {
                for (TeeResult<?> teeResult : events) {
                    if (teeResult == null || teeResult.stage == null) continue;
                    long elapsed = teeResult.elapsedMs;

                    success &= (teeResult.errorCode == 0) ? 1 : 0;
                    appendHistory(history, teeResult.stage.value);

                    // Later failures overwrite earlier ones, so the report carries the last
                    // failure in list order.
                    if (teeResult.errorCode != 0) {
                        errorCode = teeResult.errorCode;
                        errorMsg = teeResult.errorMsg;
                    }

                    // Results not listed here still affect success, error and history_stages.
                    switch (teeResult.result) {
                        case KEYPAIR_SUCCESS:
                        case KEYPAIR_NEW:
                            // Create and load times add up across events, but the attempt count
                            // takes the highest retryCount instead of a total: retries 1 then 2
                            // report 2.
                            createDuration += elapsed;
                            createAttemptCount = Math.max(createAttemptCount, teeResult.retryCount);
                            hasCreate = true;
                            if (teeResult.keySource != null) {
                                // The last non-null source among keypair events wins.
                                source = teeResult.keySource.source;
                            }
                            break;
                        case SIGN_NEW:
                        case SIGN_EQUAL:
                            signDuration += elapsed;
                            signAttemptCount = Math.max(signAttemptCount, teeResult.retryCount);
                            hasSign = true;
                            break;
                        case SECRET_DERIVE_SUCCESS:
                        case SECRET_DERIVE_FAIL:
                            // 协商耗时取最长的一次
                            exchangeDuration = Math.max(exchangeDuration, elapsed);
                            exchangeAttemptCount = Math.max(exchangeAttemptCount, teeResult.retryCount);
                            hasExchange = true;
                            break;
                        default:
                            break;
                    }
                }
            }

            // -1 marks a phase that never occurred, which keeps it distinct from a real 0 ms. The
            // load and create keys carry the same value and count.
            params.putOpt("load_duration", hasCreate ? createDuration : -1L);         // create/load 耗时
            params.putOpt("create_duration", hasCreate ? createDuration : -1L);
            params.putOpt("create_attempt_count", createAttemptCount);
            params.putOpt("load_attempt_count", createAttemptCount);
            // putOpt leaves the key out when no keypair event had a source.
            params.putOpt("source", source);

            params.putOpt("sign_duration", hasSign ? signDuration : -1L);
            params.putOpt("sign_attempt_count", signAttemptCount);

            params.putOpt("exchange_duration", hasExchange ? exchangeDuration : -1L);// 协商 耗时
            params.putOpt("exchange_attempt_count", exchangeAttemptCount);        // 协商 尝试次数

            // No event feeds the verify figures, so they are always written as -1 and 0.
            params.putOpt("verify_sign_duration", -1L);
            params.putOpt("verify_sign_attempt_count", 0);


            params.putOpt("result", success == 1 ? 1 : 0);
            // Adds all three phase totals; a phase that never occurred adds 0 here, not -1. For
            // example, create 30 + sign 20 + longest exchange 40 gives 90 ms.
            params.putOpt("total_duration", createDuration + signDuration + exchangeDuration);
            params.putOpt("error_code", errorCode);
            params.putOpt("error_msg", errorMsg);

            // Joins the collapsed stages with commas; the last one is also written as "stage", or
            // "" if there are none.
            StringBuilder historyStages = new StringBuilder();
            for (int i = 0; i < history.size(); i++) {
                if (i > 0) historyStages.append(',');
                historyStages.append(history.get(i));
            }
            params.putOpt("history_stages", historyStages.toString());
            params.putOpt("stage", history.isEmpty() ? "" : history.get(history.size() - 1));
            // Maps the three known method names to 0, 1 and 2, and any other name to -1.
            params.putOpt(
                    "tee_type",
                    methodName == null ? -1
                            : ("comparePublicKeyWithLocal".equals(methodName) ? 0
                            : "secretDerivationAndSign".equals(methodName) ? 1
                            : "compareSignWithLocal".equals(methodName) ? 2
                            : -1)
            );
            params.putOpt("params_for_special", "uc_login");
        } catch (Exception ignore) {
        }
        return params;
    }

    /**
     * Fixed event name under which these params are reported.
     */
    public String getEventName() {
        return "tee_result_monitor";
    }
}
