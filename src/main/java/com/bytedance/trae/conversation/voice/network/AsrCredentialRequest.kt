/*
 * Request body carrying a force_refresh flag, serialized with Gson.
 */
package com.bytedance.trae.conversation.voice.network

import com.google.gson.annotations.SerializedName

data class AsrCredentialRequest(
    @SerializedName("force_refresh")
    val forceRefresh: Boolean,
)
