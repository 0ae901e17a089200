/*
 * Counts of tracking tasks in total and split by IDE, local and remote CLI type.
 */
package com.bytedance.trae.home.solo.task

data class TaskListTrackingTaskCounts(
    val total: Int = 0,
    val ide: Int = 0,
    val local: Int = 0,
    val remote: Int = 0
)
