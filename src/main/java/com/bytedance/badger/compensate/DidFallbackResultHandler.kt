/*
 * Handles the response of a did-fallback compensation report: it parses data.error_code from the
 * body, records success for empty-did cases in the bd_badger preferences, and logs failures.
 */
package com.bytedance.badger.compensate

import com.bytedance.badger.BadgerCore
import com.bytedance.badger.BadgerLog
import com.bytedance.badger.network.RequestBundle
import com.bytedance.badger.network.ResponseBundle
import com.bytedance.badger.network.RetryInfo
import com.bytedance.badger.report.CompensateReason
import org.json.JSONException
import org.json.JSONObject

internal class DidFallbackResultHandler(
        val isDidEmpty: Boolean,
        val task: PendingTask,
        val reason: String
) : Function6<Boolean, String, RequestBundle, ResponseBundle, RetryInfo, CompensateReason, Unit> {

    override fun invoke(flag: Boolean, logid: String, req: RequestBundle, res: ResponseBundle, retry: RetryInfo, type: CompensateReason) {
        // Nothing is done unless the request succeeded or a retry is still allowed.
        if (retry.shouldRetry() || flag) {
            // Stays -1 for an empty body, malformed JSON or a missing data object; a data object
            // without error_code gives 0.
            var code = -1
            if (res.body.isNotEmpty()) {
                try {
                    val data = JSONObject(res.body).optJSONObject("data")
                    if (data != null) {
                        code = data.optInt("error_code")
                    }
                } catch (e: JSONException) {
                    BadgerLog.error("did_fallback#", "Failed to parse compensation response", e)
                }
            }
            if (flag && code == 0) {
                // Persists a per-scene flag, for example badger_did_empty_compensated_5 for
                // sceneId 5, written asynchronously by apply.
                if (isDidEmpty) {
                    BadgerCore.instance.context.getSharedPreferences("bd_badger", 0).edit()
                            .putBoolean("badger_did_empty_compensated_${task.sceneId}", true).apply()
                }
                BadgerLog.info(
                        "did_fallback#",
                        "compensation success, sceneId=${task.sceneId}, reason=$reason"
                )
            } else {
                // A failure is logged only when a retry is still allowed; a true flag with a
                // non-zero code and no retry left stays silent.
                if (retry.shouldRetry()) {
                    BadgerLog.warn(
                            "did_fallback#",
                            "compensation failed, sceneId=${task.sceneId}, reason=$reason, responseCode=$code"
                    )
                }
            }
        }
    }
}
