/*
 * Holds the data of an automation run response; chatSessionId is read from the chat_session_id
 * key.
 */
package com.bytedance.trae.kmp.home.automation.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Defaults to null, so a missing key still decodes.
 */
@Serializable
data class AutomationRunDataDto(
    @SerialName("chat_session_id")
    val chatSessionId: String? = null
)
