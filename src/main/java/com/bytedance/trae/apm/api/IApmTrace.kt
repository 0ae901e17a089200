/*
 * The companion implements the interface itself, so callers write IApmTrace.addPerfTag(...) and
 * the call is forwarded to the registered implementation. If none was registered by the first
 * call, every call does nothing for the rest of the process.
 */
package com.bytedance.trae.apm.api

import com.ss.android.ugc.aweme.framework.services.ServiceManager
import org.json.JSONObject

/** Launch-trace tags and events for performance monitoring. */
interface IApmTrace {

    fun addPerfTag(key: String, value: String)

    fun reportApmEvent(eventName: String, category: JSONObject, metric: JSONObject, extra: JSONObject?)

    companion object : IApmTrace {
        // Looked up once and cached, even when null; later registration is ignored.
        private val impl: IApmTrace? by lazy {
            ServiceManager.get().getService(IApmTrace::class.java)
        }

        override fun addPerfTag(key: String, value: String) {
            impl?.addPerfTag(key, value)
        }

        override fun reportApmEvent(eventName: String, category: JSONObject, metric: JSONObject, extra: JSONObject?) {
            impl?.reportApmEvent(eventName, category, metric, extra)
        }
    }
}
