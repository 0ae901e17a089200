/*
 * Lambda-friendly callback that receives a millisecond duration for one internal stage.
 */
package com.bytedance.trae.conversation.voice

fun interface VoiceTranscriptionInternalStageListener {
    fun onStageDuration(stage: VoiceTranscriptionInternalStage, durationMs: Long)
}
