/*
 * Turns a raw JSON string into ModelFeatures, returning null instead of throwing for null, blank
 * or malformed input.
 */
package com.bytedance.trae.conversation.network

import com.google.gson.Gson

object ModelFeaturesParser {
    private val gson = Gson()

    fun parse(rawFeatures: String?): ModelFeatures? {
        // Null or blank text returns null here, before Gson sees it.
        if (rawFeatures.isNullOrBlank()) {
            return null
        }
        // runCatching turns any parse exception into null, so the text "{" gives null rather than
        // an error.
        return runCatching {
            gson.fromJson(rawFeatures, ModelFeatures::class.java)
        }.getOrNull()
    }
}
