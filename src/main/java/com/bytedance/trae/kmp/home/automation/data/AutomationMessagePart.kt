package com.bytedance.trae.kmp.home.automation.data

import kotlinx.serialization.Serializable

/**
 * The serialized form of one prompt part.
 */
@Serializable
internal data class AutomationMessagePart(
    val type: String,
    val data: AutomationTextPartData
)
