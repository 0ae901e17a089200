/*
 * Lets callers choose which thread runs listener callbacks, since each task is handed over rather
 * than run directly.
 */
package com.bytedance.trae.conversation.voice.doubao

internal fun interface DoubaoListenerDispatcher {
    fun dispatch(task: () -> Unit)
}
