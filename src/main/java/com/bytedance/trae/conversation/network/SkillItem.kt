package com.bytedance.trae.conversation.network

import com.google.gson.annotations.SerializedName

/**
 * 技能/插件项。
 */
data class SkillItem(
    @SerializedName("skill_id") val skillId: String = "",
    @SerializedName("name") val name: String,
    @SerializedName("dir_name") val dirName: String? = null,
    @SerializedName("folder_name") val folderName: String? = null,
    @SerializedName("description") val description: String? = null,
    @SerializedName("created_at") val createdAt: String? = null,
    @SerializedName("updated_at") val updatedAt: String? = null,
    @SerializedName("enabled") val enabled: Boolean = true,
    @SerializedName("scope") val scope: String? = null,
    @SerializedName("is_builtin") val isBuiltin: Boolean = false,
    @SerializedName("display_name") val apiDisplayName: String? = null,
    @Transient val displayName: String? = null,
    @Transient val pluginName: String? = null,
) {
    /** 用于展示的名称：展示名非空白则显示展示名，否则显示 name。 */
    val visibleName: String
        get() = displayName?.takeIf { it.isNotBlank() } ?: name
}
