/*
 * Lists where a quick-create mode came from, each with the string reported for it.
 */
package com.bytedance.trae.conversation.tracker

enum class TaskListQuickCreateModeSource(val value: String) {
    AGENT_WINDOW_FORCED_CODE("agent_window_forced_code"),
    IDE_FORCED_CODE("ide_forced_code"),
    LAST_SELECTED_MODE("last_selected_mode"),
    DEFAULT_WORK("default_work"),
    TARGET_MODE("target_mode"),
}
