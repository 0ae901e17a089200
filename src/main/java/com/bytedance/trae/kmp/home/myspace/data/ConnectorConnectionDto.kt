/*
 * Maps a JSON entry's Provider and Status keys; each is null when missing.
 */
package com.bytedance.trae.kmp.home.myspace.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class ConnectorConnectionDto(
    @SerialName("Provider")
    val provider: String? = null,
    @SerialName("Status")
    val status: String? = null,
)
