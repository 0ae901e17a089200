package com.bytedance.trae.im.model

/** An agent reply: the task it answers and its text, in the order the server streamed it. */
data class ParsedTaskContent(
    val taskId: String? = null,
    val steps: List<String> = emptyList(),
) {
    val messages: List<String> get() = steps

    val text: String get() = steps.joinToString("")
}
