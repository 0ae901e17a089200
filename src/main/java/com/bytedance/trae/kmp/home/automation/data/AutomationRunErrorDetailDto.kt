/*
 * Serializable form of the automation run error detail, with the same four nullable fields; only
 * blockReason takes a different key, block_reason.
 */
package com.bytedance.trae.kmp.home.automation.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so keys missing from the payload decode without error.
 */
@Serializable
data class AutomationRunErrorDetailDto(
    val reason: String? = null,
    val limit: Int? = null,
    val running: Int? = null,
    @SerialName("block_reason")
    val blockReason: Int? = null
)
