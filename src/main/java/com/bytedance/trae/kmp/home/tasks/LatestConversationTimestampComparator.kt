/*
 * Orders conversations by last activity, ascending, using update time or else creation time.
 */
package com.bytedance.trae.kmp.home.tasks

private class LatestConversationTimestampComparator : Comparator<TaskConversation> {
    override fun compare(
        left: TaskConversation,
        right: TaskConversation,
    ): Int {
        // A conversation with neither timestamp gets Long.MIN_VALUE, so it sorts first.
        val leftTimestamp =
            left.updatedAt.timestampMillisOrNull()
                ?: left.createdAt.timestampMillisOrNull()
                ?: Long.MIN_VALUE
        val rightTimestamp =
            right.updatedAt.timestampMillisOrNull()
                ?: right.createdAt.timestampMillisOrNull()
                ?: Long.MIN_VALUE
        // Ascending, for example 1000 sorts before 2000.
        return compareValues(leftTimestamp, rightTimestamp)
    }
}
