/*
 * One page of task search results, with keywords to highlight and a flag for whether more pages
 * follow.
 */
package com.bytedance.trae.kmp.home.tasks

data class TaskSearchPage(
    val items: List<TaskSearchItem>,
    val highlightKeywords: List<String>,
    val hasMore: Boolean,
)
