/*
 * Private request body naming one CLI by id, serialized under the key cli_id.
 */
package com.bytedance.trae.kmp.home.setting.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
private data class DeleteCliRequest(
    @SerialName("cli_id") val cliId: String,
)
