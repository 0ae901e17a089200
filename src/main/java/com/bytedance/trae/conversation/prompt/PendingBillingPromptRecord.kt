package com.bytedance.trae.conversation.prompt

/** 待处理的计费提示记录。 */
internal data class PendingBillingPromptRecord(
    val campaignVersion: Int,
    val payload: String,
    val preparedAtMillis: Long,
)
