/*
 * Handle returned by DoubaoSessionWorker.schedule, used to cancel the delayed task.
 */
package com.bytedance.trae.conversation.voice.doubao

internal fun interface DoubaoSessionScheduledTask {
    fun cancel()
}
