/*
 * Wraps a base search-item comparator and breaks its ties by conversationId, so items tied on the
 * base ordering still get a fixed order.
 */
package com.bytedance.trae.kmp.home.tasks

private class TaskSearchItemIdComparator(private val base: Comparator<TaskSearchItem>) :
    Comparator<TaskSearchItem> {
    override fun compare(
        left: TaskSearchItem,
        right: TaskSearchItem,
    ): Int {
        val order = base.compare(left, right)
        return if (order == 0) {
            compareValues(left.conversationId, right.conversationId)
        } else {
            order
        }
    }
}
