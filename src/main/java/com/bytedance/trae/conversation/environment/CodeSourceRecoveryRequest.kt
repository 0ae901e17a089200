/*
 * Serializable data value carrying a single chat session id.
 */
package com.bytedance.trae.conversation.environment

import java.io.Serializable

data class CodeSourceRecoveryRequest(
    val chatSessionId: String
) : Serializable
