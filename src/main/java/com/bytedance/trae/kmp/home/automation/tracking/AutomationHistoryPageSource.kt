/*
 * Lists where a history button event came from; each value is sent as page_src.
 */
package com.bytedance.trae.kmp.home.automation.tracking

enum class AutomationHistoryPageSource(val value: String) {
    TaskList("task_list"),
    Edit("edit"),
}
