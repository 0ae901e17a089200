package com.bytedance.trae.kmp.home.tasks

import kotlinx.serialization.Serializable

/**
 * One page of the conversation list; a payload with no conversations key decodes to an empty list.
 */
@Serializable
internal data class ConversationListDto(
    val conversations: List<ConversationDto> = emptyList(),
)
