/*
 * Gson model for a project list whose Kotlin default is an empty list.
 */
package com.bytedance.trae.conversation.network

import com.google.gson.annotations.SerializedName

data class ListProjectsData(
    @SerializedName("projects") val projects: List<ProjectItem> = emptyList()
)
