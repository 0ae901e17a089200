package com.bytedance.trae.kmp.artifacts.html

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Asks for a token that opens the session's preview host. */
@Serializable
internal data class IssueSessionTokenRequest(
    @SerialName("chat_session_id")
    val chatSessionId: String,
)
