/*
 * Gson request body carrying a CLI id, path, action and mode under snake_case keys.
 */
package com.bytedance.trae.conversation.network

import com.google.gson.annotations.SerializedName

data class AuthorizationResultRequest(
    @SerializedName("cli_id") val cliId: String,
    @SerializedName("path") val path: String,
    @SerializedName("action") val action: String,
    @SerializedName("mode") val mode: String
)
