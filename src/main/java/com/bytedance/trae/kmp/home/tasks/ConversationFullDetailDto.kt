/*
 * Holds a deserialized conversation detail payload; every field defaults to null, so JSON missing
 * any key still decodes.
 */
package com.bytedance.trae.kmp.home.tasks

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class ConversationFullDetailDto(
    val conversation: ConversationDto? = null,
    @SerialName("cli_available") val cliAvailable: Boolean? = null,
    @SerialName("cli_product_type") val cliProductType: String? = null
)
