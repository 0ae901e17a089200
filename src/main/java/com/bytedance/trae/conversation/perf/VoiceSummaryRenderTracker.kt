/*
 * Keeps one callback per task id until that task's render is reported, then removes and runs it; a
 * second start for the same id replaces the first.
 */
package com.bytedance.trae.conversation.perf

import java.util.concurrent.ConcurrentHashMap

/** Waits for a voice-summary task's reply to render, then runs its report once. */
object VoiceSummaryRenderTracker {
    private val pending = ConcurrentHashMap<String, () -> Unit>()

    fun start(taskId: String, onRendered: () -> Unit) {
        pending[taskId] = onRendered
    }

    fun onRendered(taskId: String) {
        pending.remove(taskId)?.invoke()
    }
}
