/*
 * Turns a query string into parts and pulls the words out of a part. Both functions are stateless
 * and return null instead of throwing.
 */
package com.bytedance.trae.im.model

import com.google.gson.Gson
import com.google.gson.JsonParser

/** Reads a query as the input sends it: the JSON list of its parts. */
object MessagePartNormalizer {
    /**
     * One Gson instance, reused to read every element of the list.
     */
    private val gson = Gson()

    /** The parts of a JSON list; null for text that is no JSON list. */
    fun parseQuery(raw: String): List<MessagePart>? = runCatching {
        // Any parse failure, or valid JSON that is not an array, is caught and gives null; "[]"
        // gives an empty list.
        JsonParser.parseString(raw).asJsonArray.map { gson.fromJson(it, MessagePart::class.java) }
    }.getOrNull()

    /** A text part's words: its text, else the "content" its data carries. */
    fun extractText(part: MessagePart): String? =
        part.text ?: part.data?.get("content")?.takeIf { it.isJsonPrimitive }?.asString
}
