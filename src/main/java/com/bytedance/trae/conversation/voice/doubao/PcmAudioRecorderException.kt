/*
 * Recorder failure, an IllegalStateException with an optional cause.
 */
package com.bytedance.trae.conversation.voice.doubao

class PcmAudioRecorderException(
    message: String,
    cause: Throwable? = null,
) : IllegalStateException(message, cause)
