/*
 * Assembles the parameter map for a task-creation result event, putting the required fields first
 * and the optional ones only when present.
 */
package com.bytedance.trae.conversation.tracker

internal object TaskCreateResultEventFactory {
    fun params(
        deviceType: String,
        useFastRequest: Boolean,
        isSuccess: Int,
        mode: String,
        failReason: String?,
        source: String?,
        showcaseAttribution: ShowcaseAttribution?,
    ): Map<String, Any> {
        return buildMap {
            put("device_type", deviceType)
            put("is_success", isSuccess)
            put("mode", mode)
            put("use_fast_request", useFastRequest)
            // fail_reason is omitted when null, and source is omitted when null, empty or
            // whitespace-only.
            failReason?.let { put("fail_reason", it) }
            source?.takeIf { it.isNotBlank() }?.let { put("source", it) }
            // Attribution keys go in last and replace any same-named key above.
            showcaseAttribution?.let { putAll(it.eventParams()) }
        }
    }
}
