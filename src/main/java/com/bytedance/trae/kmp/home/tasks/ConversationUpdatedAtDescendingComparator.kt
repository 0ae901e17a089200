/*
 * Adds a tie-break to another comparator: items it finds equal are ordered by
 * conversationUpdatedAt, newest first.
 */
package com.bytedance.trae.kmp.home.tasks

import kotlin.comparisons.compareValues

internal class ConversationUpdatedAtDescendingComparator<T>(
    private val previousComparator: Comparator<T>,
) : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val baseResult = previousComparator.compare(a, b)
        if (baseResult != 0) return baseResult

        val left = a as TaskSearchItem
        val right = b as TaskSearchItem
        // Swapping left and right gives descending order, and a null value counts as empty.
        return compareValues(right.conversationUpdatedAt.orEmpty(), left.conversationUpdatedAt.orEmpty())
    }
}
