/*
 * Holds optional values for updating an automation, without the Serializable annotation that the
 * trigger DTO carries.
 */
package com.bytedance.trae.kmp.home.automation.data

/**
 * Every field except modelTouched and originalPromptTemplate defaults to null.
 */
data class AutomationUpdateRequest(
    val name: String? = null,
    val prompt: String? = null,
    val cron: String? = null,
    val repoUrl: String? = null,
    val ref: String? = null,
    val modelName: String? = null,
    val customModel: AutomationCustomModel? = null,
    val modelTouched: Boolean = false,
    val originalPromptTemplate: String = "",
    val promptTemplate: String? = null
)
