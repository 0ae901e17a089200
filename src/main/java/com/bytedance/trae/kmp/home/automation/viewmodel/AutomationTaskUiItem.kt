/*
 * Holds one automation task as an immutable row value; copy() can change enabled, pending or
 * togglePending without altering the original item.
 */
package com.bytedance.trae.kmp.home.automation.viewmodel

import com.bytedance.trae.kmp.home.automation.data.AutomationCronSchedule
import com.bytedance.trae.kmp.home.automation.data.AutomationPromptPresentation
import com.bytedance.trae.kmp.home.automation.data.AutomationTaskMode

internal data class AutomationTaskUiItem(
    val id: String,
    val name: String,
    val mode: AutomationTaskMode,
    val prompt: AutomationPromptPresentation,
    val enabled: Boolean,
    val schedule: AutomationCronSchedule,
    val pending: Boolean,
    val togglePending: Boolean,
)
