/*
 * Pairs a list of project items with whether obtaining them succeeded.
 */
package com.bytedance.trae.conversation.environment

import com.bytedance.trae.conversation.network.ProjectItem

internal data class IdeProjectsResult(
    val projects: List<ProjectItem>,
    val isSuccess: Boolean,
)
