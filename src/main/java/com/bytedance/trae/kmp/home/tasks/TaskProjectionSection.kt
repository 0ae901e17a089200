/*
 * Immutable data for one projected task section: its identity and kind, optional project and
 * product details, count, expansion state and items. sortTimeMillis defaults to Long.MIN_VALUE,
 * the lowest Long value.
 */
package com.bytedance.trae.kmp.home.tasks

public data class TaskProjectionSection(
    val identity: String,
    val kind: TaskProjectionSectionKind,
    val groupToken: String? = null,
    val product: TaskProjectProduct? = null,
    val effectiveProjectPath: String? = null,
    val projectDisplayTitle: String? = null,
    val showProductTypeInTitle: Boolean = false,
    val taskCount: Int,
    val isExpanded: Boolean,
    val items: List<TaskListItem>,
    val representativeConversationId: String? = null,
    val canQuickCreate: Boolean = false,
    val sortTimeMillis: Long = Long.MIN_VALUE,
)
