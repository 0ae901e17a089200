package com.bytedance.trae.conversation.inputcontext

/**
 * 将会话级仓库与远端会话 ID 绑定到同一个会话快照。
 */
data class InputContextConversationScope(
    val conversationId: String?,
    val remoteSessionId: String?,
    val cloudRepositoryUrl: String?,
    val cloudRepositoryRef: String?,
)
