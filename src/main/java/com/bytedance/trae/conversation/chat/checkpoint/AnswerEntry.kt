/*
 * Holds one answer as chosen option strings plus optional free-text input.
 */
package com.bytedance.trae.conversation.chat.checkpoint

data class AnswerEntry(
    val selectedOptions: List<String> = emptyList(),
    val customInput: String? = null,
)
