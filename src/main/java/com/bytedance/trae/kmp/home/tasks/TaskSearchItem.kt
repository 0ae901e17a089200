/*
 * Carries a required conversation id and title; every other field, timestamps included, is a
 * nullable string defaulting to null.
 */
package com.bytedance.trae.kmp.home.tasks

data class TaskSearchItem(
    val conversationId: String,
    val conversationTitle: String,
    val cliId: String? = null,
    val messageId: String? = null,
    val messageRole: String? = null,
    val replyToMessageId: String? = null,
    val messageContent: String? = null,
    val messageCreatedAt: String? = null,
    val messageCreatedAtMs: String? = null,
    val conversationUpdatedAt: String? = null,
)
