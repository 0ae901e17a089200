package com.bytedance.trae.conversation.voice.doubao

/**
 * Runs the recorder's capture task. close() is called at most once, when the recorder is released.
 */
interface PcmAudioWorker {
    /**
     * The recorder treats a throw here as a failed start and closes the source.
     */
    fun execute(task: () -> Unit)

    fun close()
}
