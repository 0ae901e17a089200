/*
 * Holds a non-empty span, keyed by a non-blank string.
 */
package com.bytedance.trae.conversation.inputcontext

data class InputContextReferenceRange(
    val stableKey: String,
    val start: Int,
    val end: Int,
    val separatorEnd: Int = end,
) {
    init {
        require(stableKey.isNotBlank())
        require(start >= 0 && end > start)
        // The separator may add at most one character past end.
        require(separatorEnd in end..end + 1)
    }
}
