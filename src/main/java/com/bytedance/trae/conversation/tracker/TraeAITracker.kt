package com.bytedance.trae.conversation.tracker

import com.bytedance.trae.applog.api.IApplog
import com.bytedance.trae.conversation.widget.ChatMode
import org.json.JSONObject

/** The conversation's analytics events. */
object TraeAITracker {
    fun trackTaskCreateResult(
        deviceType: String,
        useFastRequest: Boolean,
        success: Int,
        mode: String,
        message: String,
        targetSource: String,
        showcaseAttribution: ShowcaseAttribution?,
    ) {
        runCatching {
            IApplog.reportEvent("task_create_result", JSONObject().apply {
                put("device_type", deviceType)
                put("use_fast_request", useFastRequest)
                put("is_success", success)
                put("mode", mode)
                put("message", message)
                put("source", targetSource)
                showcaseAttribution?.eventParams()?.forEach { (key, value) -> put(key, value) }
            })
        }
    }

    fun trackQuerySuggestShow(
        sessionId: String,
        logId: String,
        count: Int,
        model: String,
        fromCache: Boolean,
        recommendScene: String,
        chatMode: ChatMode,
    ) {
        runCatching {
            IApplog.reportEvent("query_suggest_show", JSONObject().apply {
                put("session_id", sessionId)
                put("log_id", logId)
                put("count", count)
                put("model", model)
                put("from_cache", fromCache)
                put("recommend_scene", recommendScene)
                put("chat_mode", chatMode.value)
            })
        }
    }
}
