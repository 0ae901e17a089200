/*
 * Recovers the cloud repository source of a chat session by fetching that session remotely. The
 * fetch function is a constructor parameter that defaults to
 * IChatSessionApi.getChatSessionRawCall. recover trims the id and calls the fetch at most once. A
 * successful business response with a non-blank repo URL maps to Recovered, with provider, URL and
 * branch taken from the session source. Every other outcome becomes Unavailable, including a blank
 * id, a non-success result or a missing URL.
 */
package com.bytedance.trae.conversation.environment

import com.bytedance.trae.im.service.ChatSessionResponse
import com.bytedance.trae.im.service.IChatSessionApi
import com.bytedance.trae.network.response.HttpDataResult

internal class RemoteChatSessionCodeCloudSourceRecovery(
    private val getChatSession: suspend (String) -> HttpDataResult<ChatSessionResponse> = { chatSessionId ->
        IChatSessionApi.getChatSessionRawCall(chatSessionId)
    }
) : CodeCloudSourceRecovery {
    override suspend fun recover(
        request: CodeSourceRecoveryRequest
    ): CodeCloudSourceRecoveryResult {
        // A blank id returns Unavailable without any network call.
        val chatSessionId = request.chatSessionId.trim().takeIf { it.isNotBlank() }
            ?: return CodeCloudSourceRecoveryResult.Unavailable
        return when (val response = getChatSession(chatSessionId)) {
            is HttpDataResult.Success -> if (response.bizResp.isSuccess) {
                val source = response.bizResp.data?.source
                // The URL alone decides success; a source with only a type or ref is still
                // Unavailable.
                val repoUrl = source?.repoUrl?.trim()?.takeIf { it.isNotBlank() }
                if (repoUrl != null) {
                    CodeCloudSourceRecoveryResult.Recovered(
                        CodeCloudSourcePreference(
                            provider = source?.type?.trim()?.takeIf { it.isNotBlank() },
                            repoUrl = repoUrl,
                            branch = source?.ref?.trim()?.takeIf { it.isNotBlank() }
                        )
                    )
                } else {
                    CodeCloudSourceRecoveryResult.Unavailable
                }
            } else {
                CodeCloudSourceRecoveryResult.Unavailable
            }
            else -> CodeCloudSourceRecoveryResult.Unavailable
        }
    }
}
