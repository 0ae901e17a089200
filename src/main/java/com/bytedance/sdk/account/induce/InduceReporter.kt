/*
 * Builds and sends the "login_guide_freq_stat" event each time a login prompt is shown.
 * reportShowLogin reads the frequency_control and frequency_reset blocks from the scene config.
 * getReportParams combines those with the current period's show timestamps and the
 * InducePersistentRecord, then the result is sent through AccountMonitorUtil and logged. A null
 * config, list or record still produces an event, with defaults of -1, 0 or REASON_INITIAL.
 */
package com.bytedance.sdk.account.induce

import com.bytedance.sdk.account.log.AccountLog
import com.bytedance.sdk.account.monitor.AccountMonitorUtil
import org.json.JSONObject

internal object InduceReporter {

    private const val TAG = "InduceReporter"

    fun reportShowLogin(
        scene: String,
        sceneConfig: JSONObject?,
        showTimes: List<Long>?,
        persistentRecord: InducePersistentRecord?
    ) {
        val freqControlBlock = sceneConfig?.optJSONObject("frequency_control")
        val freqResetBlock = sceneConfig?.optJSONObject("frequency_reset")
        val freqResetDuration = freqResetBlock?.optInt("frequency_update_cycle") ?: -1
        val freqResetType = freqResetBlock?.optString("cycle_type") ?: ""
        // The period length is written as the duration plus the first letter of the cycle type.
        // Example: 7 and "day" give "7d", and an empty type gives "7". A missing block gives "-1".
        val freqResetPeriodRepresentation = "$freqResetDuration" + (if (freqResetType.isNotEmpty()) freqResetType.substring(0, 1) else "")
        val reportParams = getReportParams(scene, persistentRecord, showTimes, freqControlBlock, freqResetPeriodRepresentation)

        AccountMonitorUtil.onEventV3("login_guide_freq_stat", reportParams)
        AccountLog.i(TAG, "Induce report show login, params: ${reportParams.toString(2)}")
    }

    /**
     * The period number is 1-based, and the history count adds the current period's shows.
     * Example: record (2, 5, "auto") with 3 shows gives period_ord 3, period_show_cnt 3,
     * hist_show_cnt 8.
     */
    private fun getReportParams(
        scene: String,
        persistentRecord: InducePersistentRecord?,
        showTimes: List<Long>?,
        freqControlBlock: JSONObject?,
        freqResetPeriodRepresentation: String
    ): JSONObject = JSONObject(mapOf(
        "login_guide_method" to scene,
        "period_ord" to (persistentRecord?.periodNum ?: 0) + 1,
        "period_show_cnt" to (showTimes?.size ?: 0),
        "period_show_limit" to (freqControlBlock?.optInt("max_time_in_range") ?: -1),
        "hist_show_cnt" to (persistentRecord?.totalTimesShown ?: 0) + (showTimes?.size ?: 0),
        "period_len" to freqResetPeriodRepresentation,
        "period_trigger" to (persistentRecord?.lastResetReason ?: InducePersistentRecord.REASON_INITIAL)
    ))
}
