/*
 * Holds a task conversation's latest task as a serializable value. Every field defaults to null,
 * so decoding still succeeds when a key is absent, and the times stay unparsed strings.
 */
package com.bytedance.trae.kmp.home.tasks

import kotlinx.serialization.Serializable

@Serializable
data class TaskConversationLatestTask(
    val id: String? = null,
    val conversationId: String? = null,
    val cliTaskId: String? = null,
    val status: String? = null,
    val errCode: String? = null,
    val submitTime: String? = null,
    val runStartTime: String? = null,
    val createdAt: String? = null,
    val updatedAt: String? = null,
    val source: TaskConversationSource? = null,
)
