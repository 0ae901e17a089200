/*
 * Holds one automation execution record as an immutable value, keeping timestamps as plain strings
 * and failure and retry details optional.
 */
package com.bytedance.trae.kmp.home.automation.data

/**
 * The chat session fields have no defaults, so callers must pass them explicitly, even when null.
 */
data class AutomationExecution(
    val id: String,
    val scheduledAt: String,
    val createdAt: String,
    val status: String,
    val latestTaskStatus: String? = null,
    val chatSessionId: String?,
    val chatSessionStatus: Int?,
    val chatSessionDeleted: Boolean,
    val failReason: String? = null,
    val failDetail: AutomationExecutionFailDetail? = null,
    val retryCount: Int = 0,
    val nextRetryAt: String? = null,
)
