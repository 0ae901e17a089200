/*
 * Serializable envelope for an optional error detail; a missing field decodes as null.
 */
package com.bytedance.trae.kmp.home.automation.data

import kotlinx.serialization.Serializable

@Serializable
data class AutomationRunErrorEnvelopeDto(
    val error: AutomationRunErrorDetailDto? = null,
)
