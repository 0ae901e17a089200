/*
 * Writes a timestamped log line when a user message starts.
 */
package com.bytedance.trae.im.track

import com.bytedance.trae.utils.logger.FLogger

/** Marks the start of a user message in a conversation, for the agent's latency logs. */
object AgentMonitor {
    fun onUserMessageStart(conversationId: String?) {
        // Uses wall-clock milliseconds; a null conversation id is logged as an empty string.
        FLogger.i("AgentMonitor", "user message start conversation=${conversationId.orEmpty()} at=${System.currentTimeMillis()}")
    }
}
