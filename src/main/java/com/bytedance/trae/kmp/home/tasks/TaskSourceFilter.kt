/*
 * Closed set of task source filters: All, Cloud, or a single device identified by cliId.
 */
package com.bytedance.trae.kmp.home.tasks

/** 任务来源筛选。 */
sealed interface TaskSourceFilter {
    data object All : TaskSourceFilter

    data object Cloud : TaskSourceFilter

    /** 按 cliId 指定的设备筛选。 */
    data class Device(val cliId: String) : TaskSourceFilter
}
