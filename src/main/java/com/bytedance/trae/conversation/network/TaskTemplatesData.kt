/*
 * Gson model holding the template list, which is empty when constructed without arguments.
 */
package com.bytedance.trae.conversation.network

import com.google.gson.annotations.SerializedName

data class TaskTemplatesData(
    @SerializedName("templates")
    val templates: List<TaskTemplate> = emptyList()
)
