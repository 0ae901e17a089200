/*
 * Validated offset pair; an empty range such as start 3, end 3 passes.
 */
package com.bytedance.trae.conversation.voice

data class VoiceTranscriptInsertionRange(
    val start: Int,
    val end: Int,
) {
    init {
        require(start >= 0 && end >= start)
    }
}
