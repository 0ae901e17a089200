package com.bytedance.trae.kmp.home.tasks

/**
 * Orders conversations by updatedAt, falling back to createdAt. A conversation with neither
 * timestamp gets Long.MIN_VALUE and sorts first in ascending order.
 */
private class LatestConversationTimestampComparator : Comparator<TaskConversation> {
    override fun compare(
        left: TaskConversation,
        right: TaskConversation,
    ): Int {
        val leftTimestamp =
            timestampMillisOrNull(left.updatedAt)
                ?: timestampMillisOrNull(left.createdAt)
                ?: Long.MIN_VALUE
        val rightTimestamp =
            timestampMillisOrNull(right.updatedAt)
                ?: timestampMillisOrNull(right.createdAt)
                ?: Long.MIN_VALUE
        return compareValues(leftTimestamp, rightTimestamp)
    }
}
