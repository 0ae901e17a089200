package com.bytedance.trae.im.model

/** The scheduled task (automation) a conversation's run belongs to, as the chat hands it to the automation detail. */
data class ScheduledTaskProduct(
    val scheduledTaskId: String? = null,
    val name: String? = null,
    val promptTemplate: String? = null,
    val agentMode: String? = null,
    val cronExpression: String? = null,
    val timezone: String? = null,
    val repoUrl: String? = null,
)
