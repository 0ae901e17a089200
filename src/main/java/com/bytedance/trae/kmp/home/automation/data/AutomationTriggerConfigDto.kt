/*
 * Serializable cron expression and timezone, each optional and null by default.
 */
package com.bytedance.trae.kmp.home.automation.data

import kotlinx.serialization.Serializable

@Serializable
data class AutomationTriggerConfigDto(
    val cron: String? = null,
    val timezone: String? = null
)
