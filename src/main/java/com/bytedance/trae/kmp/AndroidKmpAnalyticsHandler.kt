/*
 * Copies the parameter map into a JSONObject entry by entry and reports it as an analytics event
 * through IApplog.
 */
package com.bytedance.trae.kmp

import com.bytedance.trae.applog.api.IApplog
import com.bytedance.trae.kmp.analytics.KmpAnalyticsHandler
import org.json.JSONObject

internal class AndroidKmpAnalyticsHandler : KmpAnalyticsHandler {
    override fun report(event: String, params: Map<String, Any?>) {
        val json = JSONObject()
        params.forEach { (name, value) ->
            json.put(name, value)
        }
        // Any exception thrown while reporting is swallowed here and never reaches the shared
        // caller.
        runCatching {
            IApplog.reportEvent(event, json)
        }
    }
}
