package com.bytedance.trae.conversation.chat.block

/** A Schedule tool call as its chat block shows it: one row per field, and how the user's answer ended, once it did. */
data class SchedulePresentation(
    val planId: String,
    val action: String,
    val rows: List<Row>,
    val terminalMessage: String?,
) {
    /** A label and its value; a structured prompt keeps its line breaks. */
    data class Row(val label: String, val value: String, val preserveNewlines: Boolean = false)
}
