package com.bytedance.trae.kmp.home.automation.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 自动化执行记录 DTO
 */
@Serializable
internal data class AutomationExecutionDto(
    @SerialName("execution_id")
    val executionId: String = "",
    @SerialName("scheduled_at")
    val scheduledAt: String = "",
    @SerialName("created_at")
    val createdAt: String = "",
    val status: String = "",
    @SerialName("chat_session_id")
    val chatSessionId: String? = null,
    @SerialName("chat_session_status")
    val chatSessionStatus: Int? = null,
    @SerialName("chat_session_deleted")
    val chatSessionDeleted: Boolean = false,
    @SerialName("fail_reason")
    val failReason: String? = null,
    @SerialName("fail_detail")
    val failDetail: String? = null,
    @SerialName("retry_count")
    val retryCount: Int = 0,
    @SerialName("next_retry_at")
    val nextRetryAt: String? = null
)
