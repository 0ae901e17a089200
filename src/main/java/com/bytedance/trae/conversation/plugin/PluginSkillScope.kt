/*
 * Holds a nullable cliId and workspace folder as one scope that compares by value.
 */
package com.bytedance.trae.conversation.plugin

data class PluginSkillScope(
    val cliId: String?,
    val workspaceFolder: String?,
)
