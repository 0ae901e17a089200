/*
 * Holds one globally installed deletion lookup, and each install replaces the previous one; a
 * blank id, or no installed lookup, reports not deleted.
 */
package com.bytedance.trae.conversation

object TaskDomainAutomationDeletionLookupRegistry {
    private var lookup: TaskDomainAutomationDeletionLookup? = null

    fun install(lookup: TaskDomainAutomationDeletionLookup) {
        this.lookup = lookup
    }

    fun isDeleted(taskId: String): Boolean {
        if (taskId.isBlank()) {
            return false
        }
        return lookup?.isDeleted(taskId) == true
    }
}
