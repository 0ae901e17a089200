/*
 * Logs each transcription event as one JSON string at info level through FLogger, with null field
 * values written as JSON null.
 */
package com.bytedance.trae.conversation.voice

import com.bytedance.trae.utils.logger.FLogger
import org.json.JSONObject

internal object FLoggerVoiceTranscriptionLogSink : VoiceTranscriptionLogSink {
    private const val LOG_TAG = "VoiceTranscription"

    override fun log(event: String, fields: Map<String, Any?>) {
        val json = JSONObject().put("event", event)
        fields.forEach { (key, value) ->
            json.put(key, value ?: JSONObject.NULL)
        }
        FLogger.i(LOG_TAG, json.toString())
    }
}
