/*
 * Gson shape of the request settings nested in credential data. The request field stays a raw
 * JsonObject, so its contents are not typed here.
 */
package com.bytedance.trae.conversation.voice.network

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

data class AsrRequestConfigData(
    @SerializedName("schema_version")
    val schemaVersion: Int? = null,
    @SerializedName("revision")
    val revision: String? = null,
    @SerializedName("client_cache_seconds")
    val clientCacheSeconds: Long? = null,
    @SerializedName("request")
    val request: JsonObject? = null,
)
