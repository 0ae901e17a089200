/*
 * Holds a task preset with no enabled flag or timestamps; omitted fields default to Work mode, an
 * empty prompt and cron, and null optional settings.
 */
package com.bytedance.trae.kmp.home.automation.data

data class AutomationTemplate(
    val id: String,
    val name: String,
    val description: String?,
    val iconUrl: String?,
    val prompt: String = "",
    val mode: AutomationTaskMode = AutomationTaskMode.Work,
    val cron: String = "",
    val timezone: String? = null,
    val modelName: String? = null,
    val customModel: AutomationCustomModel? = null,
    val repoUrl: String? = null,
    val ref: String? = null,
)
