/*
 * Supplies the account SDK's monitoring hooks: common and override event parameters, forwarding of
 * events to the configured monitor, and reports of unreachable branches. Events that arrive before
 * TTAccountInit has a monitor are buffered under a lock. Once a monitor appears, they are flushed
 * in arrival order ahead of the next event.
 */
package com.bytedance.sdk.account.monitor

import com.bytedance.sdk.account.trace.TraceManager
import com.bytedance.sdk.account.utils.IEnsureManager
import com.bytedance.sdk.account.utils.isNotNullOrEmpty
import com.bytedance.sdk.account.utils.shallowCopy
import com.ss.android.account.TTAccountInit
import com.ss.android.token.TokenUtils
import org.json.JSONObject

class AccountSdkMonitorServiceImpl : IAccountSdkMonitorService {

    /**
     * Both key spellings carry the same fixed value. trace_id is added only when TraceManager
     * returns a non-null, non-empty id, so consumers must handle its absence.
     */
    override fun getMonitorCommonParams(event: String): Map<String, Any?> {
        val traceId: String? = TraceManager.getTraceId()
        val params = mutableMapOf<String, Any?>(
            "passport-sdk-version" to 60653,
            "passport_sdk_version" to 60653,
        )
        params["process_name"] = TokenUtils.getsCurProcessNameLazy(TTAccountInit.getConfigMayNull()?.getApplicationContext())
        if (traceId.isNotNullOrEmpty()) {
            params["trace_id"] = traceId
        }

        return params
    }

    override fun getOverrideCommonParams(event: String) =
        mapOf("params_for_special" to "uc_login")

    override fun isDebug() = false

    private val delayReportMonitorPairs =
        mutableListOf<Pair<String, JSONObject>>()

    private val lock = Any()

    /**
     * Returns false when the event was only buffered, and true once it and any earlier buffered
     * events have reached the monitor.
     */
    override fun onEvent(event: String, params: JSONObject?): Boolean {
        var monitor = TTAccountInit.getConfigMayNull()?.monitor
        if (monitor == null) {
            synchronized(lock) {
                monitor = TTAccountInit.getConfigMayNull()?.monitor
                if (monitor == null) {
                    // No monitor configured yet: keep a copy of the event to report later
                    delayReportMonitorPairs.add(event to (params?.shallowCopy() ?: JSONObject()))
                    return false
                }
            }
        }
        val currentMonitor = monitor ?: return false
        // Buffered events are sent before the current one so the monitor sees them in their
        // original order. The list is cleared under the same lock that appends to it.
        if (delayReportMonitorPairs.isNotEmpty()) {
            synchronized(lock) {
                if (delayReportMonitorPairs.isNotEmpty()) {
                    delayReportMonitorPairs.forEach { pair ->
                        currentMonitor.onEvent(pair.first, pair.second)
                    }
                    delayReportMonitorPairs.clear()
                }
            }
        }
        currentMonitor.onEvent(event, params)
        return true
    }

    /**
     * A null data map is passed on as empty. Returning false tells the caller that no ensure
     * manager is configured and nothing was reported.
     */
    override fun ensureNotReachHere(tr: Throwable, message: String, data: Map<String, String>?): Boolean {
        val manager: IEnsureManager? = TTAccountInit.getExtraConfig()?.ensureManager
        if (manager != null) {
            manager.ensureNotReachHere(tr, message, data.orEmpty())
            return true
        }
        return false
    }
}
