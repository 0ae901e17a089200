/*
 * Gson shape of an ASR credential response. Every field is nullable with a null default, so a
 * missing JSON key yields null and callers must check each field.
 */
package com.bytedance.trae.conversation.voice.network

import com.google.gson.annotations.SerializedName

data class AsrCredentialData(
    @SerializedName("provider")
    val provider: String? = null,
    @SerializedName("token")
    val token: String? = null,
    @SerializedName("expires_at")
    val expiresAt: Long? = null,
    @SerializedName("app_key")
    val appKey: String? = null,
    @SerializedName("ws_url")
    val webSocketUrl: String? = null,
    @SerializedName("resource_id")
    val resourceId: String? = null,
    @SerializedName("request_config")
    val requestConfig: AsrRequestConfigData? = null,
)
