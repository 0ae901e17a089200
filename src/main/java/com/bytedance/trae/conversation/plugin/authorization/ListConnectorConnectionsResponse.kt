/*
 * A missing Result key leaves result null, not an empty list.
 */
package com.bytedance.trae.conversation.plugin.authorization

import com.google.gson.annotations.SerializedName

internal data class ListConnectorConnectionsResponse(
    @SerializedName("Result") val result: List<ConnectorConnectionItem>? = null
)
