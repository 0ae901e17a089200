package com.bytedance.trae.im.model

/** An agent reply: the task it answers, its text in the order the server streamed it, and its tool calls. */
data class ParsedTaskContent(
    val taskId: String? = null,
    val steps: List<String> = emptyList(),
    val toolCalls: List<ParsedToolCallInfo> = emptyList(),
    /** The user message this reply answers. */
    val userMessageId: String? = null,
    /** The reply's plan items (its tool calls with their run and result). */
    val planItems: List<ParsedPlanItem> = emptyList(),
) {
    val messages: List<String> get() = steps

    val text: String get() = steps.joinToString("")
}
