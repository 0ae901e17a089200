package com.bytedance.trae.im.model

import com.google.gson.annotations.SerializedName

/** The scheduled task (automation) a conversation's Schedule tool created or updated, as the chat hands it to the automation detail. */
data class ScheduledTaskProduct(
    @SerializedName("scheduled_task_id") val scheduledTaskId: String? = null,
    @SerializedName("name") val name: String? = null,
    @SerializedName("prompt_template") val promptTemplate: String? = null,
    @SerializedName("agent_mode") val agentMode: String? = null,
    @SerializedName("cron_expression") val cronExpression: String? = null,
    @SerializedName("timezone") val timezone: String? = null,
    @SerializedName("repo_url") val repoUrl: String? = null,
)
