/*
 * Serializable request carrying the single enabled flag to set.
 */
package com.bytedance.trae.kmp.home.automation.data

import kotlinx.serialization.Serializable

@Serializable
data class AutomationToggleRequestDto(
    val enabled: Boolean
)
