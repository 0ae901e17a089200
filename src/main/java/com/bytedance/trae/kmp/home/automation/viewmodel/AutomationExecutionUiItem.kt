/*
 * Holds the display-ready values for one automation execution entry, with nullable session and
 * failure fields and isCurrent defaulting to false.
 */
package com.bytedance.trae.kmp.home.automation.viewmodel

data class AutomationExecutionUiItem(
    val id: String,
    val displayDate: String,
    val badge: AutomationExecutionBadge,
    val chatSessionId: String?,
    val openableSessionId: String?,
    val failurePresentation: AutomationExecutionFailurePresentation?,
    val executionTime: String,
    val isCurrent: Boolean = false,
)
