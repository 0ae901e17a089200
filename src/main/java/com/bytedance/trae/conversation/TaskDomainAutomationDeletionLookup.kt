/*
 * Single-method callback that answers whether the task with the given id is deleted.
 */
package com.bytedance.trae.conversation

fun interface TaskDomainAutomationDeletionLookup {
    fun isDeleted(taskId: String): Boolean
}
