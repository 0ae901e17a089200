package com.bytedance.trae.conversation.chat.share

const val LOCAL_CONVERSATION_SHARE_ENV = "local"

private const val CLOUD_IDE_AUTH_SCHEME = "Cloud-IDE-JWT"

private const val TAG = "ConversationShareApi"

fun buildConversationShareAuthorizationHeaders(ideToken: String): Map<String, String> {
    val normalizedToken = ideToken.trim()
    // A blank token yields no header at all, never an empty authorization value.
    if (normalizedToken.isEmpty()) {
        return emptyMap()
    }
    return mapOf("authorization" to "$CLOUD_IDE_AUTH_SCHEME $normalizedToken")
}

fun buildConversationSharePresignHeaders(ideToken: String): Map<String, String> {
    return buildMap {
        put("X-Trae-Client-Type", "lite")
        // The client type is always sent, and auth is added only for a non-blank token.
        putAll(buildConversationShareAuthorizationHeaders(ideToken))
    }
}
