/*
 * A DoubaoSessionScheduledTask that is already inert, so cancel does nothing.
 */
package com.bytedance.trae.conversation.voice.doubao

internal object CancelledDoubaoSessionTask : DoubaoSessionScheduledTask {
    override fun cancel() = Unit
}
