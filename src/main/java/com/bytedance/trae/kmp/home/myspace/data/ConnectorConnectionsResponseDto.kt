/*
 * Reads the Result array into connection entries; a missing Result yields an empty list.
 */
package com.bytedance.trae.kmp.home.myspace.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class ConnectorConnectionsResponseDto(
    @SerialName("Result")
    val result: List<ConnectorConnectionDto> = emptyList(),
)
