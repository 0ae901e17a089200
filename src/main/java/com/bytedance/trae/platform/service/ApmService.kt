/*
 * Formats each monitoring call into one info log line.
 */
package com.bytedance.trae.platform.service

import com.bytedance.trae.utils.logger.FLogger
import org.json.JSONObject

/** The app's monitoring events. No APM backend is present, so each event goes to the app log. */
object ApmService {
    private const val TAG = "ApmService"

    fun monitorEventForSlardar(
        serviceName: String,
        category: JSONObject?,
        metric: JSONObject?,
        extra: JSONObject?,
    ) {
        // Null JSON arguments print as "null" in the line.
        FLogger.i(TAG, "event=$serviceName category=$category metric=$metric extra=$extra")
    }
}
