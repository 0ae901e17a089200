package com.bytedance.trae.kmp.home.automation.data

import kotlinx.serialization.Serializable

/**
 * Private to this file, so no other file can construct or name it.
 */
@Serializable
private data class AutomationMessagePart(
    val type: String,
    val data: AutomationTextPartData
)
