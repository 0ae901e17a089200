/*
 * Wraps a base conversation comparator, breaking its ties by id so equally ranked conversations
 * sort repeatably.
 */
package com.bytedance.trae.kmp.home.tasks

private class LatestConversationIdComparator(private val base: Comparator<TaskConversation>) :
    Comparator<TaskConversation> {
    override fun compare(
        left: TaskConversation,
        right: TaskConversation,
    ): Int {
        val baseComparison = base.compare(left, right)
        // Ids matter only when base returns zero.
        return if (baseComparison == 0) {
            compareValues(left.id, right.id)
        } else {
            baseComparison
        }
    }
}
