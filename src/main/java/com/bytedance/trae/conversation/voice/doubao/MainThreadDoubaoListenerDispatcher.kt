/*
 * Posts each listener task to the Android main looper, so callbacks run on the main thread in
 * posting order and never inline in the caller.
 */
package com.bytedance.trae.conversation.voice.doubao

import android.os.Handler
import android.os.Looper

internal class MainThreadDoubaoListenerDispatcher : DoubaoListenerDispatcher {
    private val handler = Handler(Looper.getMainLooper())

    override fun dispatch(task: () -> Unit) {
        handler.post { task() }
    }
}
