/*
 * Holds one project entry that Gson maps from the snake_case JSON keys named on each field.
 */
package com.bytedance.trae.conversation.network

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-arg constructor, and Gson leaves keys
 * missing from the JSON as empty strings.
 */
data class ProjectItem(
    @SerializedName("project_id")
    val projectId: String = "",
    @SerializedName("folder_path")
    val folderPath: String = "",
    @SerializedName("name")
    val name: String = "",
    @SerializedName("workspace_type")
    val workspaceType: String = "",
)
