/*
 * Serializable trigger settings with an optional cron and timezone, both null by default.
 */
package com.bytedance.trae.kmp.home.tasks

import kotlinx.serialization.Serializable

@Serializable
internal data class DefinitionTriggerConfigDto(
    val cron: String? = null,
    val timezone: String? = null,
)
