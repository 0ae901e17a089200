package com.bytedance.trae.kmp.home.automation.data

import kotlinx.serialization.Serializable

/**
 * A serializable text part holding only its content.
 */
@Serializable
internal data class AutomationTextPartData(
    val content: String
)
