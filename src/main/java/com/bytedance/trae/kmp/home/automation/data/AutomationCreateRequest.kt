/*
 * Immutable holder for the fields needed to create an automation. customModel, repoUrl, ref and
 * promptTemplate default to null when omitted.
 */
package com.bytedance.trae.kmp.home.automation.data

data class AutomationCreateRequest(
    val name: String,
    val prompt: String,
    val mode: AutomationTaskMode,
    val cron: String,
    val modelName: String?,
    val customModel: AutomationCustomModel? = null,
    val repoUrl: String? = null,
    val ref: String? = null,
    val promptTemplate: String? = null,
)
