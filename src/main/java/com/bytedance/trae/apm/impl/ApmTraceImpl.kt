/*
 * Tags live in a concurrent map so any thread can add them. Each report merges the tags present at
 * that moment into its category before forwarding the event.
 */
package com.bytedance.trae.apm.impl

import com.bytedance.trae.apm.api.IApmTrace
import com.bytedance.trae.platform.service.ApmService
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap

/** Launch-trace tags and events: each event goes to the app's monitoring with the tags set so far. */
class ApmTraceImpl : IApmTrace {
    private val perfTags = ConcurrentHashMap<String, String>()

    override fun addPerfTag(key: String, value: String) {
        perfTags[key] = value
    }

    override fun reportApmEvent(eventName: String, category: JSONObject, metric: JSONObject, extra: JSONObject?) {
        // Copying through the JSON text leaves the caller's object unchanged. A tag whose key
        // matches a category key overwrites that value in the copy.
        val tagged = JSONObject(category.toString())
        perfTags.forEach { (key, value) -> tagged.put(key, value) }
        ApmService.monitorEventForSlardar(eventName, tagged, metric, extra)
    }
}
