/*
 * Gson maps the capitalized JSON keys of the OAuth start reply; any absent field stays null.
 */
package com.bytedance.trae.conversation.plugin.authorization

import com.google.gson.annotations.SerializedName

internal data class ConnectorOAuthStartResponse(
    @SerializedName("AuthorizeUrl") val authorizeUrl: String? = null,
    @SerializedName("AuthType") val authType: String? = null,
    @SerializedName("Flow") val flow: String? = null,
    @SerializedName("Metadata") val metadata: ConnectorOAuthMetadata? = null
)
