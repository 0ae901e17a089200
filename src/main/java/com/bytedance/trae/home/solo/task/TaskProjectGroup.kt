/*
 * Immutable data for one task project group, whose type, kind, product, project title, title flag
 * and token drive the title and quick-create launch resolvers.
 */
package com.bytedance.trae.home.solo.task

import com.bytedance.trae.kmp.home.tasks.TaskProjectProduct
import com.bytedance.trae.kmp.home.tasks.TaskProjectionSectionKind

data class TaskProjectGroup(
    val type: TaskProjectGroupType,
    val groupToken: String,
    val semanticKind: TaskProjectionSectionKind,
    val product: TaskProjectProduct?,
    val effectiveProjectPath: String?,
    val projectTitle: String?,
    val taskCount: Int,
    val isExpanded: Boolean,
    val canQuickCreate: Boolean,
    val representativeConversationId: String?,
    val showProductTypeInTitle: Boolean,
)
