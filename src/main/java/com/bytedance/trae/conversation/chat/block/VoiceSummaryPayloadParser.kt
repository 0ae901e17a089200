/*
 * Pulls the summary out of a finish tool's payload, which may be a plain string, a string holding
 * JSON, or a JSON object. A null payload, or one that cannot be used, gives an empty string.
 */
package com.bytedance.trae.conversation.chat.block

import com.google.gson.JsonElement
import com.google.gson.JsonParser

/** Reads the summary a finish tool was called with: plain text, or a JSON payload whose "summary" (or "text") holds it. */
object VoiceSummaryPayloadParser {
    fun extractSummaryText(payload: JsonElement?): String {
        if (payload == null || payload.isJsonNull) return ""
        val element = if (payload.isJsonPrimitive) {
            val raw = payload.asString
            val trimmed = raw.trim()
            // Text that does not start with a brace, or that fails to parse, is itself the summary
            // and is returned untrimmed.
            if (!trimmed.startsWith("{")) return raw
            runCatching { JsonParser.parseString(trimmed) }.getOrNull() ?: return raw
        } else {
            payload
        }
        if (!element.isJsonObject) return ""
        val obj = element.asJsonObject
        // The summary key wins. The text key is used only when summary is absent or is not a
        // primitive.
        return sequenceOf("summary", "text")
            .mapNotNull { key -> obj.get(key)?.takeIf { it.isJsonPrimitive }?.asString }
            .firstOrNull()
            .orEmpty()
    }
}
