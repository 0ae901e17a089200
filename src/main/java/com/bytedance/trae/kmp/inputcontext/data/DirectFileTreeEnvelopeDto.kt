/*
 * Serializable envelope for a direct file tree response; every field defaults to null, so missing
 * keys still decode.
 */
package com.bytedance.trae.kmp.inputcontext.data

import kotlinx.serialization.Serializable

@Serializable
internal data class DirectFileTreeEnvelopeDto(
    val success: Boolean? = null,
    val error: FileTreeErrorDto? = null,
    val code: Int? = null,
    val message: String? = null,
    val data: DirectFileTreeDataDto? = null,
)
