/*
 * An agent reply built from streamed text steps and plan items.
 */
package com.bytedance.trae.im.model

/** An agent reply: the task it answers, its text in the order the server streamed it, and its plan items. */
data class ParsedTaskContent(
    val taskId: String? = null,
    val steps: List<String> = emptyList(),
    val planItems: List<ParsedPlanItem> = emptyList(),
    /** The user message this reply answers. */
    val userMessageId: String? = null,
) {
    val messages: List<String> get() = steps

    /**
     * Joins with no separator, so steps ["Hel", "lo"] give "Hello", and no steps give "".
     */
    val text: String get() = steps.joinToString("")
}
