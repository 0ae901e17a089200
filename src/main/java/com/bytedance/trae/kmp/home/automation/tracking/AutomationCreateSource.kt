/*
 * Lists where a task creation started; each value is sent as src.
 */
package com.bytedance.trae.kmp.home.automation.tracking

enum class AutomationCreateSource(val value: String) {
    Chat("chat"),
    Template("template"),
    Manual("manual"),
}
