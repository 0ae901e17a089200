/*
 * Display model for one automation task, with a computed flag for whether code-specific fields are
 * shown.
 */
package com.bytedance.trae.kmp.home.automation.viewmodel

import com.bytedance.trae.kmp.home.automation.data.AutomationCronSchedule
import com.bytedance.trae.kmp.home.automation.data.AutomationPromptPresentation
import com.bytedance.trae.kmp.home.automation.data.AutomationTaskMode

data class AutomationDetailTaskUiItem(
    val id: String,
    val name: String,
    val mode: AutomationTaskMode,
    val prompt: AutomationPromptPresentation,
    val enabled: Boolean,
    val schedule: AutomationCronSchedule,
    val modelName: String?,
    val modelDisplayName: String?,
    val repositoryName: String?,
    val branch: String?,
) {
    /**
     * Recomputed on each read: it needs Code mode and a non-blank repository or branch, so Code
     * mode with branch "main" and no repository gives true, while other modes always give false.
     */
    val showCodeFields: Boolean
        get() = mode == AutomationTaskMode.Code && (!repositoryName.isNullOrBlank() || !branch.isNullOrBlank())
}
