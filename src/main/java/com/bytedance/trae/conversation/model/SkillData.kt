package com.bytedance.trae.conversation.model

import com.google.gson.annotations.SerializedName

/**
 * 技能项数据类
 */
data class SkillData(
    @SerializedName("id") val id: String? = null,
    @SerializedName("command") val command: String? = null,
    @SerializedName("command_type") val commandType: String? = null,
    @SerializedName("content") val content: String? = null,
    @SerializedName("file_path") val filePath: String? = null,
    @SerializedName("parameters") val parameters: Map<String, Any>? = null
)
