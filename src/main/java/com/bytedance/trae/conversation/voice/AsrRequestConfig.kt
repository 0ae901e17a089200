/*
 * Versioned request settings with their own expiry and a raw JSON request.
 */
package com.bytedance.trae.conversation.voice

import com.google.gson.JsonObject

data class AsrRequestConfig(
    val schemaVersion: Int,
    val revision: String,
    val expiresAt: Long,
    val request: JsonObject
)
