/*
 * Reports task-creation errors through ApmService and, when settings allow it for the business
 * code, uploads the last hour of ALog. report sends a metric object (code, device type, mode,
 * upload flag, source) and a category object (conversation and task ids), with missing values as
 * empty strings. ALog uploads are limited to once per id through a shared set locked on itself, so
 * concurrent reports for one id trigger one upload. Every failure is swallowed, so callers never
 * see an exception.
 */
package com.bytedance.trae.conversation.tracker

import com.bytedance.trae.conversation.settings.ReportAlogSettingsService
import com.bytedance.trae.platform.service.ApmService
import com.bytedance.trae.utils.logger.FLogger
import org.json.JSONObject

object CreateTaskMonitor {
    private const val EVENT = "create_task_error_monitor"
    private const val ALOG_SCENE = "create_task"
    private const val ALOG_UPLOAD_WINDOW_SECONDS = 3600L
    private const val MAX_UPLOADED_TASK_IDS = 100
    /**
     * Insertion-ordered set, so first() is the oldest id still remembered.
     */
    private val alogUploadedConversationIds = mutableSetOf<String>()

    fun report(
        bizCode: Long,
        conversationId: String? = null,
        taskId: String? = null,
        deviceType: String? = null,
        mode: String? = null,
        targetSource: String? = null,
    ) {
        try {
            val uploadAlog = ReportAlogSettingsService.shouldUploadAlog(ALOG_SCENE, bizCode)
            val metric = JSONObject().apply {
                put("biz_code", bizCode.toString())
                put("device_type", deviceType ?: "")
                put("mode", mode ?: "")
                put("upload_alog", uploadAlog)
                put("source", targetSource ?: "")
            }
            val extra = JSONObject()
            val category = JSONObject().apply {
                put("conversation_id", conversationId ?: "")
                put("task_id", taskId ?: "")
            }

            ApmService.monitorEventForSlardar(EVENT, metric, extra, category)

            if (uploadAlog) {
                // Conversation id is preferred over task id; if both are null the method returns
                // with no upload, though upload_alog was already sent as true.
                val uploadKey = conversationId ?: taskId ?: return
                // Upload ALog only once per id, remembering a bounded number of the most recent ids
                val shouldUpload = synchronized(alogUploadedConversationIds) {
                    if (alogUploadedConversationIds.add(uploadKey)) {
                        if (alogUploadedConversationIds.size > MAX_UPLOADED_TASK_IDS) {
                            // For example, adding the 101st id makes the size 101, so the oldest
                            // id is evicted; that id could trigger an upload again later.
                            alogUploadedConversationIds.remove(alogUploadedConversationIds.first())
                        }
                        true
                    } else {
                        false
                    }
                }
                if (shouldUpload) {
                    uploadALog(bizCode)
                }
            }
        } catch (_: Throwable) {
        }
    }

    private fun uploadALog(bizCode: Long) {
        try {
            // The window ends now and starts 3600 seconds earlier, e.g. now 1000000 gives start
            // 996400.
            val nowSeconds = System.currentTimeMillis() / 1000L
            FLogger.uploadALog(
                "create_task_$bizCode",
                nowSeconds - ALOG_UPLOAD_WINDOW_SECONDS,
                nowSeconds,
                null,
            )
        } catch (_: Throwable) {
        }
    }
}
