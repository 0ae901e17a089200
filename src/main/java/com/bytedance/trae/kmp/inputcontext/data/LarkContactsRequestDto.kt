/*
 * Serializable paged contacts query; each field defaults to null, and pageSize and pageToken are
 * serialized under snake_case keys.
 */
package com.bytedance.trae.kmp.inputcontext.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class LarkContactsRequestDto(
    val query: String? = null,
    @SerialName("page_size")
    val pageSize: Int? = null,
    @SerialName("page_token")
    val pageToken: String? = null,
)
