/*
 * JSON shape of one CLI entry.
 */
package com.bytedance.trae.kmp.home.setting.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Each field defaults to an empty string, so decoding still succeeds when any key is missing from
 * the JSON.
 */
@Serializable
data class CliDto(
    val id: String = "",
    val name: String = "",
    val status: String = "",
    val type: String = "",
    @SerialName("ide_version")
    val ideVersion: String = "",
    @SerialName("registered_at")
    val registeredAt: String = "",
)
