/*
 * Serializes a required provider list under the JSON key Providers for a request.
 */
package com.bytedance.trae.kmp.home.myspace.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class ConnectorConnectionsRequestDto(
    @SerialName("Providers")
    val providers: List<String>,
)
