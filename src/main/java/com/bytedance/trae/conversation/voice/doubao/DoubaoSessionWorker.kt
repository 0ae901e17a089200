/*
 * Runs session tasks at once or after a delay, returning a cancel handle for delayed ones; close
 * shuts the worker down.
 */
package com.bytedance.trae.conversation.voice.doubao

internal interface DoubaoSessionWorker {
    fun execute(task: () -> Unit)

    fun schedule(
        delayMs: Long,
        task: () -> Unit,
    ): DoubaoSessionScheduledTask

    fun close()
}
