/*
 * Adds a tie-break to another comparator: when it reports equal, task items are ordered by their
 * conversation's pinnedAt, looked up through the repository, latest first.
 */
package com.bytedance.trae.kmp.home.tasks

import kotlin.comparisons.compareValues

internal class ConversationPinnedAtDescendingComparator<T>(
    private val previousComparator: Comparator<T>,
    private val repository: DefaultTaskDomainRepository,
) : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val baseResult = previousComparator.compare(a, b)
        if (baseResult != 0) return baseResult

        val left = a as TaskSearchItem
        val right = b as TaskSearchItem
        // Right is passed before left for descending order, and a missing conversation or pinnedAt
        // counts as empty, so it sorts last.
        val pinnedCompare = compareValues(
            repository.conversationById(right.conversationId)?.pinnedAt.orEmpty(),
            repository.conversationById(left.conversationId)?.pinnedAt.orEmpty(),
        )
        return pinnedCompare
    }
}
