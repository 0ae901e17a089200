/*
 * Normalizes conversation, remote session and cloud repository values into request scopes,
 * treating null and blank strings alike as absent. Repository fields apply only to project files
 * in code mode. They come from the live remote session when one exists, else from the selected
 * repository. Remote session IDs pass only for project files and library sources. Session-bound
 * values survive only when the conversation matches the current one.
 */
@file:JvmName("InputContextConversationScopeKt")

package com.bytedance.trae.conversation.inputcontext

fun resolveInputContextRepositoryScope(
    source: ContextSource,
    isCodeMode: Boolean,
    remoteSessionId: String?,
    currentCloudRepositoryUrl: String?,
    currentCloudRepositoryRef: String?,
    selectedCodeRepositoryUrl: String?,
    selectedCodeRepositoryRef: String?,
): InputContextRepositoryScope {
    // Any other source, or project files outside code mode, yields both fields null.
    if (source != ContextSource.PROJECT_FILES || !isCodeMode) {
        return InputContextRepositoryScope(null, null)
    }

    val hasRemoteSession = !remoteSessionId.isNullOrBlank()
    // The session decides the origin for URL and ref together: session "s1" with a blank current
    // URL gives null, never the selected URL.
    val cloudUrl =
        if (hasRemoteSession) {
            currentCloudRepositoryUrl?.takeIf(String::isNotBlank)
        } else {
            selectedCodeRepositoryUrl?.takeIf(String::isNotBlank)
        }
    val cloudRef =
        if (hasRemoteSession) {
            currentCloudRepositoryRef?.takeIf(String::isNotBlank)
        } else {
            selectedCodeRepositoryRef?.takeIf(String::isNotBlank)
        }
    return InputContextRepositoryScope(cloudUrl, cloudRef)
}

/**
 * 仅 PROJECT_FILES 与 LIBRARY 数据源透传非空白的远端会话 ID，其余情况返回 null。
 */
fun remoteSessionIdForInputContextSource(source: ContextSource, remoteSessionId: String?): String? {
    val normalizedRemoteSessionId = remoteSessionId?.takeIf(String::isNotBlank) ?: return null
    return normalizedRemoteSessionId.takeIf {
        source == ContextSource.PROJECT_FILES || source == ContextSource.LIBRARY
    }
}

fun resolveInputContextConversationScope(
    currentConversationId: String?,
    conversationId: String?,
    cliConversationId: String?,
    cloudRepositoryUrl: String?,
    cloudRepositoryRef: String?,
): InputContextConversationScope {
    val normalizedCurrentConversationId = currentConversationId?.takeIf(String::isNotBlank)
    // A null or blank current ID never matches, nulling every session-bound field; the non-blank
    // current ID is still kept.
    val isCurrentSession = normalizedCurrentConversationId != null &&
            conversationId == normalizedCurrentConversationId
    return InputContextConversationScope(
        conversationId = normalizedCurrentConversationId,
        remoteSessionId = cliConversationId?.takeIf(String::isNotBlank)?.takeIf { isCurrentSession },
        cloudRepositoryUrl = cloudRepositoryUrl?.takeIf(String::isNotBlank)?.takeIf { isCurrentSession },
        cloudRepositoryRef = cloudRepositoryRef?.takeIf(String::isNotBlank)?.takeIf { isCurrentSession },
    )
}
