/*
 * Destination for diagnostics events; a thrown JSONException or any other failure is swallowed by
 * the emitter.
 */
package com.bytedance.trae.conversation.voice

import org.json.JSONException

internal interface VoiceTranscriptionLogSink {
    @Throws(JSONException::class)
    fun log(event: String, fields: Map<String, Any?>)
}
