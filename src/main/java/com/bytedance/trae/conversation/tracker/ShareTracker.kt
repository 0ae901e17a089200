/*
 * Builds a JSON payload for each stage of the conversation share funnel and sends it through
 * IApplog, logging the event name and payload first in debug builds. Every im_ event starts from
 * commonParams. All events of one share flow therefore carry the same share_trace_id, conversation
 * id and path from the caller's ShareTrackingContext, and can be joined on them. The entry click
 * and share action methods each send two events, a plain one and an im_ one with its own field
 * names. The object holds no state and enforces no call order.
 */
package com.bytedance.trae.conversation.tracker

import android.util.Log
import com.bytedance.trae.applog.api.IApplog
import com.bytedance.trae.common.apphost.AppHost
import org.json.JSONObject

/**
 * Tracks conversation share funnel events and reports them through IApplog.
 */
object ShareTracker {

    private const val TAG = "ShareTracker"

    /**
     * Events without the im_ prefix are sent without the common context fields.
     */
    private const val EVENT_SHARE_ENTRY_CLICK = "share_entry_click"
    private const val EVENT_SHARE_ACTION = "share_action"
    private const val EVENT_IM_SHARE_ENTRY_CLICK = "im_share_entry_click"
    private const val EVENT_IM_SHARE_ACTION = "im_share_action"
    private const val EVENT_IM_SHARE_CREATE_RESULT = "im_share_create_result"
    private const val EVENT_IM_SHARE_RESOURCE_RESULT = "im_share_resource_result"
    private const val EVENT_IM_SHARE_DURATION = "im_share_duration"
    private const val EVENT_IM_SHARE_SAVE_RESULT = "im_share_save_result"

    /**
     * Sends share_entry_click with an empty payload, then im_share_entry_click with the context
     * fields, result, trigger message and turn count; block_reason is added only when a block
     * reason is given.
     */
    fun trackShareEntryClick(
        result: ShareEntryResult,
        triggerMessageId: String,
        totalTurns: Int,
        context: ShareTrackingContext,
        blockReason: ShareBlockReason? = null
    ) {
        reportEvent(EVENT_SHARE_ENTRY_CLICK, JSONObject())
        reportEvent(
            EVENT_IM_SHARE_ENTRY_CLICK,
            commonParams(context).apply {
                put("result", result.value)
                put("trigger_message_id", triggerMessageId)
                put("total_turns", totalTurns)
                putIfNotNull("block_reason", blockReason?.value)
            }
        )
    }

    /**
     * Reports the same selection twice under different keys: share_action uses
     * selected_query_count and total_query_count, while im_share_action uses selected_turns and
     * adds message_count but leaves out the total shareable turns.
     */
    fun trackShareAction(
        shareType: ShareActionType,
        shareId: String,
        selectedTurns: Int,
        totalShareableTurns: Int,
        isSelectAll: Boolean,
        messageCount: Int,
        context: ShareTrackingContext,
        systemShareActivityType: String? = null
    ) {
        reportEvent(
            EVENT_SHARE_ACTION,
            JSONObject().apply {
                put("share_type", shareType.value)
                put("share_id", shareId)
                put("selected_query_count", selectedTurns)
                put("total_query_count", totalShareableTurns)
                put("is_select_all", isSelectAll)
            }
        )
        reportEvent(
            EVENT_IM_SHARE_ACTION,
            commonParams(context).apply {
                put("share_type", shareType.value)
                put("share_id", shareId)
                put("selected_turns", selectedTurns)
                put("is_select_all", isSelectAll)
                put("message_count", messageCount)
                putIfNotNull("system_share_activity_type", systemShareActivityType)
            }
        )
    }

    /**
     * Only the im_ event is sent here; each optional argument left null is omitted from the
     * payload rather than written as a JSON null.
     */
    fun trackShareCreateResult(
        success: Boolean,
        action: ShareActionType,
        cacheHit: Boolean,
        resourceCount: Int,
        hubResourceCount: Int,
        localAttachmentCount: Int,
        auditTriggered: Boolean,
        context: ShareTrackingContext,
        shareId: String? = null,
        errorStage: String? = null,
        errorType: String? = null,
        errorCode: String? = null,
        auditResult: String? = null,
        auditPollCount: Int? = null
    ) {
        reportEvent(
            EVENT_IM_SHARE_CREATE_RESULT,
            commonParams(context).apply {
                put("success", success)
                put("action", action.value)
                put("cache_hit", cacheHit)
                put("resource_count", resourceCount)
                put("hub_resource_count", hubResourceCount)
                put("local_attachment_count", localAttachmentCount)
                put("audit_triggered", auditTriggered)
                putIfNotNull("share_id", shareId)
                putIfNotNull("error_stage", errorStage)
                putIfNotNull("error_type", errorType)
                putIfNotNull("error_code", errorCode)
                putIfNotNull("audit_result", auditResult)
                putIfNotNull("audit_poll_count", auditPollCount)
            }
        )
    }

    fun trackShareResourceResult(
        success: Boolean,
        durationMs: Long,
        hubArtifactCount: Int,
        localAttachmentCount: Int,
        context: ShareTrackingContext,
        hubSuccess: Boolean? = null,
        localSuccess: Boolean? = null,
        errorType: String? = null
    ) {
        reportEvent(
            EVENT_IM_SHARE_RESOURCE_RESULT,
            commonParams(context).apply {
                put("success", success)
                // Negative durations are clamped, so a duration of -15 is sent as 0.
                put("duration_ms", durationMs.coerceAtLeast(0L))
                put("hub_artifact_count", hubArtifactCount)
                put("local_attachment_count", localAttachmentCount)
                putIfNotNull("hub_success", hubSuccess)
                putIfNotNull("local_success", localSuccess)
                putIfNotNull("error_type", errorType)
            }
        )
    }

    fun trackShareDuration(
        metrics: ShareDurationMetrics,
        success: Boolean,
        context: ShareTrackingContext,
        errorStage: String? = null
    ) {
        reportEvent(
            EVENT_IM_SHARE_DURATION,
            commonParams(context).apply {
                // Metric keys are copied after commonParams, so a metric key with the same name
                // would replace a common field; success and error_stage are written last and win
                // over any metric key of that name.
                val durationParams = metrics.durationParams()
                durationParams.keys().forEach { key ->
                    put(key, durationParams.get(key))
                }
                put("success", success)
                putIfNotNull("error_stage", errorStage)
            }
        )
    }

    fun trackShareSaveResult(
        scene: ShareSaveScene,
        permissionStatus: SharePermissionStatus,
        saveSuccess: Boolean,
        context: ShareTrackingContext,
        failureReason: ShareSaveFailureReason? = null
    ) {
        reportEvent(
            EVENT_IM_SHARE_SAVE_RESULT,
            commonParams(context).apply {
                put("scene", scene.value)
                put("permission_status", permissionStatus.value)
                put("save_success", saveSuccess)
                putIfNotNull("failure_reason", failureReason?.value)
            }
        )
    }

    /**
     * Only local and local_ide pass through unchanged; null or any other value, such as cloud,
     * maps to remote.
     */
    fun conversationPath(environment: String?): String = when (environment) {
        "local" -> "local"
        "local_ide" -> "local_ide"
        else -> "remote"
    }

    /**
     * A new object is built per call, so fields added for one event never leak into another;
     * timestamp is the wall-clock time when the payload is built, not a time passed by the caller.
     */
    private fun commonParams(context: ShareTrackingContext): JSONObject {
        return JSONObject().apply {
            put("share_trace_id", context.shareTraceId)
            put("conversation_id", context.conversationId)
            put("conversation_path", context.conversationPath)
            put("timestamp", System.currentTimeMillis())
        }
    }

    private fun reportEvent(event: String, params: JSONObject) {
        // The full payload, including ids, is logged only in debug builds; the event is sent
        // either way.
        if (AppHost.isDebug()) {
            Log.d(TAG, "reportEvent: $event, params: $params")
        }
        IApplog.reportEvent(event, params)
    }
}
