/*
 * Turns profiler checkpoints into monitoring events. The base profiler calls sendReport, which
 * packs the caller's key-value pairs, the level and the checkpoint timing into one JSON object. It
 * then hands that object to AccountMonitorUtil.onEventV3 under a name built from the tag and the
 * record name.
 */
package com.ss.android

import com.bytedance.sdk.account.log.AccountLog
import com.bytedance.sdk.account.log.util.BaseProfiler
import com.bytedance.sdk.account.log.util.EventTimeDiff
import com.bytedance.sdk.account.monitor.AccountMonitorUtil
import kotlin.Pair
import org.json.JSONException
import org.json.JSONObject

class AccountProfiler(private val tag: String) : BaseProfiler() {
  override fun getTag(): String = tag

  override fun sendReport(
    recordName: String,
    level: Int,
    checkpointName: String?,
    timeSinceLastCheckpoint: EventTimeDiff?,
    params: Array<out Pair<String, Any?>>
  ) {
    // Caller pairs go in first, so a param named event_level or checkpoint_name is overwritten by
    // the fixed fields below. A missing checkpoint gives an empty name and 0 for both times.
    // Example: tag "login" with recordName "start" gives the event Profiler_login_start.
    val jsonObject = JSONObject()
    try {
      for (param in params) {
        jsonObject.put(param.first, param.second)
      }
      jsonObject.put("event_level", level)
      jsonObject.put("checkpoint_name", checkpointName ?: "")
      jsonObject.put(
        "time_since_last_checkpoint_ms",
        timeSinceLastCheckpoint?.millis ?: 0L
      )
      jsonObject.put(
        "time_since_last_checkpoint_ns",
        timeSinceLastCheckpoint?.nanos ?: 0L
      )
      AccountMonitorUtil.onEventV3("Profiler_${tag}_$recordName", jsonObject)
    } catch (e: JSONException) {
      // If any put fails, the event is not sent and only this error log remains.
      AccountLog.e(TAG, "Error assembling report params", e)
    }
  }

  companion object {
    private const val TAG = "AccountProfiler"
  }
}
