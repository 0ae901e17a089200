/*
 * Thrown when an append would push the prebuffer past its byte limit; it carries both sizes.
 */
package com.bytedance.trae.conversation.voice.doubao

class PcmAudioPrebufferOverflowException(
    val maxSizeBytes: Int,
    val attemptedSizeBytes: Int,
) : IllegalStateException(
    "PCM prebuffer overflow: attempted=$attemptedSizeBytes bytes, max=$maxSizeBytes bytes",
)
