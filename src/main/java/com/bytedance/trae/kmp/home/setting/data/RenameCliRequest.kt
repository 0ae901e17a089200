package com.bytedance.trae.kmp.home.setting.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Both fields are required, and cliId is written under the key cli_id.
 */
@Serializable
data class RenameCliRequest(
    @SerialName("cli_id") val cliId: String,
    val name: String
)
