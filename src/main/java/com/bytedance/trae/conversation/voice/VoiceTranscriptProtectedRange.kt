/*
 * Validated non-empty range; separatorEnd defaults to end and can only lie at or past it.
 */
package com.bytedance.trae.conversation.voice

data class VoiceTranscriptProtectedRange(
    val start: Int,
    val end: Int,
    val separatorEnd: Int = end,
) {
    init {
        require(start >= 0 && end > start)
        require(separatorEnd >= end)
    }
}
