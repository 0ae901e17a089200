/*
 * Holds the caller-supplied labels and value texts for schedule rows and status messages;
 * `weekdayNames` is passed unchanged to the cron formatter.
 */
package com.bytedance.trae.conversation.chat.block

data class SchedulePresentationText(
    val taskTitle: String,
    val taskDetails: String,
    val taskType: String,
    val runFrequency: String,
    val executionEnv: String,
    val runtimeEnv: String,
    val model: String,
    val work: String,
    val code: String,
    val local: String,
    val cloud: String,
    val confirmedCreate: String,
    val confirmedUpdate: String,
    val canceledCreate: String,
    val canceledUpdate: String,
    val editing: String,
    val daily: String,
    val weekdayNames: List<String>
)
