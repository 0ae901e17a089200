/*
 * Gson bodies for the connector OAuth calls; each field is read from or written to the capitalized
 * JSON key named in its @SerializedName, and a key missing from a response reads as null.
 */
package com.bytedance.trae.conversation.plugin.authorization

import com.google.gson.annotations.SerializedName

internal data class ConnectorOAuthStartRequest(@SerializedName("Provider") val provider: String)

/** What the provider's authorize page left behind; the flow reads only the authorize URL. */
internal class ConnectorOAuthMetadata

internal data class ConnectorOAuthPollRequest(@SerializedName("Provider") val provider: String)

/** "pending" until the user grants or refuses on the provider's page. */
internal data class ConnectorOAuthPollResponse(@SerializedName("Status") val status: String? = null)

/**
 * Asks for the connection state of several providers in one request.
 */
internal data class ListConnectorConnectionsRequest(@SerializedName("Providers") val providers: List<String>)

internal data class ConnectorConnectionItem(
    @SerializedName("Provider") val provider: String? = null,
    @SerializedName("Status") val status: String? = null,
)
