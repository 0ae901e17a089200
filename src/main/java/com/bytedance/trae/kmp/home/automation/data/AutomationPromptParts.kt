package com.bytedance.trae.kmp.home.automation.data

import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray

/**
 * Encodes and edits automation prompt content, a JSON array of [AutomationMessagePart].
 */
internal object AutomationPromptParts {

    private val json: Json = Json { encodeDefaults = true }

    fun singleText(content: String): String {
        return json.encodeToString(
            listOf(AutomationMessagePart("text", AutomationTextPartData(content))),
        )
    }

    /**
     * Replaces every `type=text` part in an existing `content` JSON array with one
     * text part carrying [content], keeping the other parts. Appends that text part
     * when [original] carries none, and returns a fresh single-text content when
     * [original] is not a JSON array.
     */
    fun replaceText(original: String, content: String): String {
        // Unparseable input or non-array JSON, such as an object, yields a fresh single-text
        // content.
        val array = runCatching { json.parseToJsonElement(original) }.getOrNull() as? JsonArray
            ?: return singleText(content)
        var replaced = false
        val out = buildJsonArray {
            for (part in array) {
                // Non-object parts and missing or non-primitive types count as non-text and are
                // kept.
                val type = (part as? JsonObject)?.get("type")?.let { it as? JsonPrimitive }?.content
                if (type == "text") {
                    // Only the first text part is replaced in place; later ones are dropped, so
                    // [text, image, text] becomes [new, image].
                    if (!replaced) {
                        add((json.parseToJsonElement(singleText(content)) as JsonArray)[0])
                        replaced = true
                    }
                } else {
                    add(part)
                }
            }
            if (!replaced) add((json.parseToJsonElement(singleText(content)) as JsonArray)[0])
        }
        return out.toString()
    }

}
